/*
 * Robolectric tests that drive the music page widget through touches, key events and clicks
 * against the music service. They check playback state, track names, stylus rotation, seek
 * position, lyric seeking, play-mode icons and the launch intent. Each test starts the SAMPLE
 * setup through the base class and advances time with idle(ms), so timed gestures such as long
 * presses, flings and slide animations can complete.
 */
package com.oppo.widget.musicpage;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.oppo.widget.musicpage.lyric.LyricContainer;
import com.oppo.widget.musicpage.lyric.LyricView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WidgetControlTest extends WidgetTestBase {
    /**
     * ViewGroup's flag bit set by requestDisallowInterceptTouchEvent, read back by reflection from
     * mGroupFlags.
     */
    private static final int FLAG_DISALLOW_INTERCEPT = 0x80000;

    private String songName() {
        return ((TextView) view(R.id.songname)).getText().toString();
    }

    @Test
    public void tapAlbumOrMediaKeyPlaysAndPauses() throws Exception {
        start(SAMPLE);
        touch(widget, MotionEvent.ACTION_DOWN, 160, 160);
        // The launcher is asked not to take the turntable's touches.
        assertTrue(((Integer) field(widget.getParent(), "mGroupFlags") & FLAG_DISALLOW_INTERCEPT) != 0);
        // Lifting after 100 ms makes this a tap; the long-press test holds for 1100 ms instead.
        idle(100);
        touch(widget, MotionEvent.ACTION_UP, 160, 160);
        idle(100);
        assertTrue(music.isPlaying());
        // One play from a tap is counted once as a user action by the launcher.
        assertEquals(1, launcher.getUserActionCount(MusicPageFrame.USER_ACTION_PLAY_MUSIC));

        touch(widget, MotionEvent.ACTION_DOWN, 160, 160);
        idle(100);
        touch(widget, MotionEvent.ACTION_UP, 160, 160);
        assertFalse(music.isPlaying());

        // Key code 504 toggles playback the same way the tap does.
        launcher.onKeyDown(504, new KeyEvent(KeyEvent.ACTION_DOWN, 504));
        assertTrue(music.isPlaying());
        launcher.onKeyDown(504, new KeyEvent(KeyEvent.ACTION_DOWN, 504));
        assertFalse(music.isPlaying());
    }

    @Test
    public void draggingTheStylusOntoTheRecordPlaysAndOffPauses() throws Exception {
        start(SAMPLE);
        idle(1000); // the stylus's greeting shake is over
        View stylus = view(R.id.stylus);
        // The head lies low in the stylus; the stylus pivots near its top.
        touch(stylus, MotionEvent.ACTION_DOWN, 30, 185);
        touch(stylus, MotionEvent.ACTION_MOVE, -20, 175);
        // The stylus is dropped on the record here, so playback starts and it rests at 15 degrees.
        idle(200);
        touch(stylus, MotionEvent.ACTION_UP, -20, 175);
        idle(400);
        assertTrue(music.isPlaying());
        assertEquals(15f, stylus.getRotation(), 0.01f);

        touch(stylus, MotionEvent.ACTION_DOWN, 30, 185);
        // Picking the stylus up off the record pauses at once, before it is moved.
        assertFalse(music.isPlaying());
        touch(stylus, MotionEvent.ACTION_MOVE, 80, 185);
        idle(200);
        touch(stylus, MotionEvent.ACTION_UP, 80, 185);
        idle(400);
        // Lifted off the record, it stays paused and swings back to 0 degrees.
        assertFalse(music.isPlaying());
        assertEquals(0f, stylus.getRotation(), 0.01f);
    }

    @Test
    public void swipeDownFlingUpAndBackFlingSwitchTracks() throws Exception {
        start(SAMPLE);
        // A slow swipe down on the record: the next track.
        touch(widget, MotionEvent.ACTION_DOWN, 160, 60);
        touch(widget, MotionEvent.ACTION_MOVE, 160, 120);
        // Moves of 4 px every 40 ms keep the speed at 100 px/s, so the gesture is read as a slow
        // swipe rather than a fling.
        for (int y = 124; y <= 160; y += 4) {
            idle(40);
            touch(widget, MotionEvent.ACTION_MOVE, 160, y);
        }
        touch(widget, MotionEvent.ACTION_UP, 160, 160);
        // 1500 ms lets the track change settle before the title is read.
        idle(1500);
        assertTrue(songName().startsWith("An Evening Song"));

        // A fling up: the previous one.
        drag(widget, 160, 160, 60, 4);
        idle(1500);
        assertEquals("Morning Turntable", songName());

        // A fling up on the page beside the widget's controls reaches the launcher: back.
        drag((View) widget.getParent(), 8, 440, 300, 4);
        idle(1500);
        assertEquals("Night Walk", songName());
    }

    @Test
    public void recordSlidesInWhenTheNextTrackStarts() throws Exception {
        start(SAMPLE);
        // Starting 1.5 s before the end lets the track finish well within the 2.5 s loop below.
        music.seek(music.duration() - 1500);
        music.play();
        int children = widget.getChildCount();
        boolean slid = false;
        // Sampling every 16 ms catches the extra child that exists only during the slide;
        // afterwards the count is back to the start value.
        for (int t = 0; t < 2500; t += 16) {
            idle(16);
            slid |= widget.getChildCount() == children + 1;
        }
        assertTrue(slid);
        assertEquals(children, widget.getChildCount());
        assertTrue(songName().startsWith("An Evening Song"));
    }

    @Test
    public void holdAndTurnTheRecordSeeks() throws Exception {
        start(SAMPLE);
        music.play();
        idle(2000);
        touch(widget, MotionEvent.ACTION_DOWN, 160, 60);
        // The 450 ms hold before the first move is part of the gesture that makes turning the
        // record seek.
        idle(450);
        touch(widget, MotionEvent.ACTION_MOVE, 162, 62);
        // A quarter turn clockwise: 90 degrees of 200 ms each.
        touch(widget, MotionEvent.ACTION_MOVE, 250, 160);
        TextView tips = view(R.id.progressTipsUp);
        assertEquals(View.VISIBLE, tips.getVisibility());
        // The tip shows the target time over the total, here 0'30".
        assertTrue(tips.getText().toString().endsWith(" / 0'30\""));
        touch(widget, MotionEvent.ACTION_UP, 250, 160);
        assertEquals(View.GONE, tips.getVisibility());
        // Expected 2000 ms played plus the 450 ms hold, plus 88 degrees at 200 ms = 17600 ms,
        // within 600 ms; 88 rather than 90 as the turn counts from the nudged point (162, 62).
        assertEquals(2450 + 88 * 200, music.position(), 600);
    }

    @Test
    public void draggingTheLyricsSeeksToTheCentredLine() throws Exception {
        start(SAMPLE);
        LyricView lyric = view(R.id.lrc_view);
        touch(lyric, MotionEvent.ACTION_DOWN, 100, 100);
        idle(150);
        // The first move at the same point follows the 150 ms hold; the second drags the lyrics up
        // 80 px, scrolling later lines into the centre.
        touch(lyric, MotionEvent.ACTION_MOVE, 100, 100);
        touch(lyric, MotionEvent.ACTION_MOVE, 100, 20);
        // Read before lifting, because the up event seeks to this line.
        int line = (Integer) field(lyric, "mCurLyricNodeIndex");
        touch(lyric, MotionEvent.ACTION_UP, 100, 20);
        LyricContainer lyrics = lyric.getLyricContainer();
        assertTrue(line > 0);
        assertEquals(lyrics.getLyricBeginTimeAtIndex(line), music.position());
    }

    @Test
    public void playModeButtonCyclesTheModes() throws Exception {
        start(SAMPLE);
        ImageView playMode = view(R.id.playmode);
        int[] icons = { R.drawable.repeat_single_icon, R.drawable.repeat_all_icon, R.drawable.shuffle_icon,
                R.drawable.repeat_off_icon };
        // Each click advances the mode by one modulo 4, wrapping from 3 to 0, and shows the next
        // icon in the order of icons.
        for (int i = 0; i < icons.length; i++) {
            playMode.performClick();
            assertEquals((i + 1) % 4, music.getPlayMode());
            assertTrue(shows(playMode, icons[i]));
        }
    }

    @Test
    public void longPressOnTheAlbumOpensTheMusicApp() throws Exception {
        start(SAMPLE);
        touch(widget, MotionEvent.ACTION_DOWN, 160, 160);
        // Holding 1100 ms makes this a long press, which opens the music app's main list activity
        // instead of toggling playback.
        idle(1100);
        touch(widget, MotionEvent.ACTION_UP, 160, 160);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals("com.oppo.music/com.oppo.music.MainListActivity", intent.getComponent().flattenToString());
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        idle(100);
        assertEquals(1, launcher.getUserActionCount(MusicPageFrame.USER_ACTION_ENTER_APP_FROM_MUSICPAGE));
        // The long press opened the app without starting playback.
        assertFalse(music.isPlaying());
    }
}
