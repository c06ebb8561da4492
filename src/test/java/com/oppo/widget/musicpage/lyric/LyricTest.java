/*
 * Tests LyricContainer's parsing of LRC text and how LyricView follows the played position. parse
 * builds a container straight from a string. The view test starts the widget through
 * WidgetTestBase and checks the highlighted line as time and seeks move.
 */
package com.oppo.widget.musicpage.lyric;

import android.content.Context;

import com.oppo.widget.musicpage.R;
import com.oppo.widget.musicpage.WidgetTestBase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LyricTest extends WidgetTestBase {

    private static LyricContainer parse(String lrc) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        return new LyricContainer(context, new BufferedReader(new StringReader(lrc)));
    }

    @Test
    public void highlightFollowsTheMusicAndASeek() throws Exception {
        start(SAMPLE);
        LyricView lyric = view(R.id.lrc_view);
        music.play();
        idle(4600);
        // After 4.6 s of play, the second line (index 1) is highlighted.
        assertEquals(1, field(lyric, "mCurLyricNodeIndex"));
        music.seek(13000);
        idle(400);
        // A seek to 13 s must move the highlight to index 3 within 400 ms.
        assertEquals(3, field(lyric, "mCurLyricNodeIndex"));

        music.next();
        idle(1500);
        // The next track has no lyric, so the view drops its container.
        assertNull(lyric.getLyricContainer());
    }

    @Test
    public void parsesTimeTagsInTimeOrder() throws Exception {
        LyricContainer lyric = parse("\uFEFF[ti:Title]\n[ar:Artist]\nno time here\n"
                + "[00:05.5]tenths\n[00:01.20][00:09.250]twice\n[01:02]minutes\n[00:03.00]\n");
        assertTrue(lyric.isLyricLoaded());
        assertEquals(5, lyric.size());
        int[] times = { 1200, 3000, 5500, 9250, 62000 };
        for (int i = 0; i < times.length; i++) {
            assertEquals(times[i], lyric.getLyricBeginTimeAtIndex(i));
        }
        assertEquals(Arrays.asList("twice"), lyric.getSplitedLyricTextListAtIndex(0));
        assertEquals(Arrays.asList(""), lyric.getSplitedLyricTextListAtIndex(1));
        assertEquals(Arrays.asList("twice"), lyric.getSplitedLyricTextListAtIndex(3));

        // The index is that of the last line starting at or before the time, or -1 before the
        // first line.
        assertEquals(-1, lyric.getLyricNodeIndexByTime(1000));
        assertEquals(0, lyric.getLyricNodeIndexByTime(1200));
        assertEquals(2, lyric.getLyricNodeIndexByTime(9000));
        assertEquals(4, lyric.getLyricNodeIndexByTime(100000));
        // A line's duration is the next line's start minus its own, 3000 - 1200 = 1800. The last
        // line gets 0.
        assertEquals(1800, lyric.getLyricDurationAtIndex(0));
        assertEquals(0, lyric.getLyricDurationAtIndex(4));

        // With no time tag at all, the lyric counts as not loaded.
        assertFalse(parse("[ti:Only tags]\nand untimed text\n").isLyricLoaded());
    }

    @Test
    public void splitsALongLineToTheViewWidth() throws Exception {
        String words = "a long line of lyric that cannot stand on one line of the lyric view at all";
        List<String> pieces = parse("[00:01.00]" + words).getSplitedLyricTextListAtIndex(0);
        assertTrue(pieces.size() > 1);
        // Joined again, the pieces give back the text, so splitting drops no characters.
        assertEquals(words, String.join("", pieces));
        Context context = RuntimeEnvironment.getApplication();
        // The usable width is the screen width less the lyric view's left margin on both sides.
        // Each piece, measured at lyric_text_size, must fit within it.
        float width = context.getResources().getDisplayMetrics().widthPixels
                - 2 * context.getResources().getDimension(R.dimen.lyricview_left_margin);
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setTextSize(context.getResources().getDimension(R.dimen.lyric_text_size));
        for (String piece : pieces) {
            assertTrue(paint.measureText(piece) <= width);
        }
    }
}
