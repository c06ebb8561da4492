/*
 * Parses LRC text into lines timed in milliseconds, sorted by start time, and answers index and
 * time lookups for the lyric view. The constructor reads every line and makes one node per leading
 * time tag, so a line with three tags yields three nodes, and then sorts them. Wrapping the text
 * to the view width is computed on first request per node and cached. After recycle() drops the
 * nodes, size() is 0 and each lookup returns its empty value.
 */
package com.oppo.widget.musicpage.lyric;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Paint;

import com.oppo.widget.musicpage.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One track's lyric, parsed from an LRC file: its timed lines in time order. */
public class LyricContainer {
    private static final String TAG = "LyricContainer";
    /**
     * Matches "[mm:ss]" and "[mm:ss.x]" up to three fraction digits, with '.' or ':' before the
     * fraction; tags such as "[ar:name]" don't match, so such lines add no node.
     */
    private static final Pattern TIME_TAG = Pattern.compile("\\[(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?\\]");

    private static class LyricNode {
        int beginTime;
        String text;
        /**
         * Filled and cached by getSplitedLyricTextListAtIndex on first request.
         */
        List<String> splitedText;
    }

    private List<LyricNode> mNodes = new ArrayList<LyricNode>();
    private final Paint mPaint = new Paint();
    /**
     * Available width in pixels: screen width minus the lyric view's left and right margins.
     */
    private final float mLineWidth;

    /**
     * Reads the timed lines of an LRC file; the text of each is split to fit
     * the lyric view's width at the lyric text size.
     */
    public LyricContainer(Context context, BufferedReader reader) throws IOException {
        Resources res = context.getResources();
        mPaint.setTextSize(res.getDimension(R.dimen.lyric_text_size));
        mLineWidth = res.getDisplayMetrics().widthPixels
                - res.getDimension(R.dimen.lyricview_left_margin)
                - res.getDimension(R.dimen.lyricview_right_margin);
        String line;
        while ((line = reader.readLine()) != null) {
            // A byte-order mark U+FEFF can remain at the start after decoding and would keep the
            // first time tag from matching at index 0.
            parseLine(line.replace("\uFEFF", "").trim());
        }
        // Sorting is needed because one line can carry several times, e.g. a chorus tagged at 0:30
        // and 1:45 lands in two places; the sort is stable, so equal times keep file order.
        Collections.sort(mNodes, new Comparator<LyricNode>() {
            public int compare(LyricNode a, LyricNode b) {
                return a.beginTime - b.beginTime;
            }
        });
        MyLog.d(TAG, "lyric lines = " + mNodes.size());
    }

    // "[mm:ss.xx][mm:ss.xx]text": the text at each of its leading time tags.
    private void parseLine(String line) {
        List<Integer> times = new ArrayList<Integer>();
        Matcher m = TIME_TAG.matcher(line);
        int end = 0;
        // find(end) together with start()==end accepts only tags packed together at the start of
        // the line; a tag after the text stays part of the text.
        while (m.find(end) && m.start() == end) {
            int ms = 0;
            if (m.group(3) != null) {
                String fraction = m.group(3);
                // The fraction is scaled by its digit count: ".5", ".50" and ".500" all give 500
                // ms, while ".05" gives 50.
                ms = Integer.parseInt(fraction) * (fraction.length() == 1 ? 100 : fraction.length() == 2 ? 10 : 1);
            }
            // "[01:02.50]" gives (1*60+2)*1000+500 = 62500 ms; seconds aren't range-checked, so
            // "[00:75]" gives 75000.
            times.add((Integer.parseInt(m.group(1)) * 60 + Integer.parseInt(m.group(2))) * 1000 + ms);
            end = m.end();
        }
        // A line with only tags gets empty text and still makes nodes, i.e. blank lines at those
        // times.
        String text = line.substring(end).trim();
        for (int time : times) {
            LyricNode node = new LyricNode();
            node.beginTime = time;
            node.text = text;
            mNodes.add(node);
        }
    }

    public boolean isLyricLoaded() {
        return mNodes != null && !mNodes.isEmpty();
    }

    public int size() {
        return mNodes != null ? mNodes.size() : 0;
    }

    public int getLyricBeginTimeAtIndex(int index) {
        return index >= 0 && index < size() ? mNodes.get(index).beginTime : 0;
    }

    /**
     * Time until the next line starts; the last line has no successor and gets 0.
     */
    public int getLyricDurationAtIndex(int index) {
        return index >= 0 && index + 1 < size() ? mNodes.get(index + 1).beginTime - mNodes.get(index).beginTime : 0;
    }

    /** The index of the line being sung at that time, -1 before the first line. */
    public int getLyricNodeIndexByTime(int time) {
        int index = -1;
        for (int i = 0; i < size() && mNodes.get(i).beginTime <= time; i++) {
            index = i;
        }
        return index;
    }

    public List<String> getSplitedLyricTextListAtIndex(int index) {
        if (index < 0 || index >= size()) {
            return null;
        }
        LyricNode node = mNodes.get(index);
        if (node.splitedText == null) {
            List<String> pieces = new ArrayList<String>();
            String rest = node.text;
            while (rest.length() > 0) {
                // breakText counts the leading chars that fit in mLineWidth; forcing at least 1
                // keeps the loop moving when one char is wider than the line.
                int count = Math.max(1, mPaint.breakText(rest, true, mLineWidth, null));
                pieces.add(rest.substring(0, count));
                rest = rest.substring(count);
            }
            // Empty text still gives one empty piece, so a caller always gets a line to draw.
            if (pieces.isEmpty()) {
                pieces.add("");
            }
            node.splitedText = pieces;
        }
        return node.splitedText;
    }

    public void recycle() {
        mNodes = null;
    }
}
