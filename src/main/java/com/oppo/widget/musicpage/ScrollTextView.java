package com.oppo.widget.musicpage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The song name: a name too long for its line scrolls (marquee) while the frame shows. */
public class ScrollTextView extends TextView {
    private MusicPageFrame mFrame = null;

    public ScrollTextView(Context context) {
        super(context);
    }

    public ScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFrame(MusicPageFrame frame) {
        mFrame = frame;
    }

    @Override
    public void invalidate() {
        // A selected marquee TextView scrolls; each change and each marquee step tells whether it still may.
        setSelected(mFrame != null && mFrame.isShowing());
        super.invalidate();
    }
}
