/*
 * Renders time-synced lyrics as a vertical list that scrolls so the current node, drawn with a
 * larger highlight paint, sits near the view's vertical center. A loader hands over a parsed
 * LyricContainer through onParserLyricOver. Playback time then arrives through onLyricUpdateIndex,
 * which picks the current node and either animates the Scroller toward it or jumps there.
 * computeScroll copies the animated offset into mCurrentScrollPos_Y for onDraw. A finger drag
 * moves that offset directly, shows elapsed and total time over a center line, and on release
 * seeks the player to the chosen node's start time.
 */
package com.oppo.widget.musicpage.lyric;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;

import com.oppo.widget.musicpage.MusicManager;
import com.oppo.widget.musicpage.MusicPageFrame;
import com.oppo.widget.musicpage.R;

import java.util.List;

public class LyricView extends View implements LyricLoader.LyricInfoUpdateListener {

    private static final boolean DEBUG = false;
    private final static String TAG = "LyricView";

    private final static boolean SHOW_BLACK = false;

    /**
     * Spacing unit for every layout step: onDraw, getTargetPosOfIndex and getIndexOfTargetPos all
     * advance by mLineHeight plus mLineBlack for each wrapped line.
     */
    private int mLineHeight = 40;       //每一行高度
    private int mLineBlack = 0;       //两行间的黑块 大小
    private int mPaddingTop = 30;       //显示歌词的上缩进
    private int mPaddingBottom = 30;    //显示歌词的下缩进

    private float mTextNormalSize = 23;      //普通字体大小
    private float mTextHighlightSize = 28;   //高亮字体大小
    private int mTextNormalColor = 0xFFFFFFFF; //普通字体颜色
    private int mTextHighlightColor = 0xFF0000FF;    //高亮字体颜色

    private int mViewWidth = 0;          //View的可见宽度
    private int mViewHeight = 0;         //View的可见高度

    /**
     * -1 means no node is highlighted. It is set from playback time, from a drag position, or from
     * updateProgressDone.
     */
    private int mCurLyricNodeIndex = -1;  //当前歌词节点的索引
    /**
     * Pixel offset into the lyric content that lines up with the view's vertical center; at 0 the
     * first baseline sits at mid-height. The Scroller animates it, drags change it directly, and
     * onDraw clamps it.
     */
    private int mCurrentScrollPos_Y = 0; //当前的歌词位置

    private Scroller mScroller = null;
    private Paint mNormalPaint = null;
    private Paint mHighlightPaint = null;
    private LyricContainer mLyricContainer = null;

    public final static int SHOW_CENTER = 0;
    public final static int SHOW_LEFT = 1;
    /**
     * The constructor switches this to SHOW_CENTER, so left alignment applies only after a call to
     * setShowTextAlign(SHOW_LEFT).
     */
    private int mShowAlign = SHOW_LEFT;

    private Paint mLinePaint = null;
    private Paint mProgressPaint = null;
    private Paint mTotalProgressPaint = null;
    /**
     * Last touch Y seen during a drag; each MOVE scrolls by the difference from it.
     */
    private int mOldY = -1;
    /**
     * True from the first MOVE that arrives more than 100 ms after DOWN until UP or CANCEL. While
     * it is set, playback updates are ignored and drawProgress draws its overlay.
     */
    private boolean mInDrag = false;

    private int mLineColor = 0x59ffffff;
    /**
     * -1 marks both sizes as not yet loaded; drawProgress reads them from resources on its first
     * call.
     */
    private int mLineStrokeWidth = -1;
    private int mProgressSize = -1;

    private long mTouchTime = -1;
    private float shadow_dx = 0;
    private float shadow_dy = 0;
    private float shadow_radius = 0;
    private int shadow_color = 0x88000000;
    private MusicPageFrame mMusicPageFrame = null;

    public void setMusicPageFrame(MusicPageFrame mpf) {
        mMusicPageFrame = mpf;
    }

    /**
     * After this, onDraw draws nothing and touches are not consumed until a new container is set.
     */
    public void recycle() {
        if (null != mMusicPageFrame) {
            mMusicPageFrame = null;
        }
        
        if (null != mLyricContainer) {
            mLyricContainer.recycle();
            mLyricContainer = null;
        }
    }

    public LyricView(Context context) {
        this(context, null);
    }

    public LyricView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LyricView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.LyricView, defStyle, 0);
        // XML attributes override the field defaults for line height and the two paddings, using
        // defStyle as the default style.
        mLineHeight = ta.getDimensionPixelSize(R.styleable.LyricView_lineHeight, mLineHeight);

        mPaddingTop = ta.getDimensionPixelSize(R.styleable.LyricView_paddingTop, mPaddingTop);

        mPaddingBottom = ta.getDimensionPixelSize(R.styleable.LyricView_paddingBottom, mPaddingBottom);
        ta.recycle();

        // The cast truncates, so a dimension of 2.7 px becomes a 2 px gap.
        mLineBlack = (int) context.getResources().getDimension(
                R.dimen.LINE_BLACK);

        Resources res = this.mContext.getResources();
        // shadow_value is a float, so dividing by 100 keeps the fraction: a configured 150 becomes
        // 1.5 px.
        float shadow_value = res.getInteger(R.integer.config_shadow_dx);
        shadow_dx = shadow_value / 100;
        shadow_value = res.getInteger(R.integer.config_shadow_dy);
        shadow_dy = shadow_value / 100;
        shadow_value = res.getInteger(R.integer.config_shadow_radius);
        shadow_radius = shadow_value / 100;

        mScroller = new Scroller(context, new AccelerateDecelerateInterpolator());

        mNormalPaint = new Paint();
        mNormalPaint.setAntiAlias(true);
        mNormalPaint.setTextAlign(Paint.Align.CENTER);
        mNormalPaint.setTypeface(Typeface.DEFAULT);

        mHighlightPaint = new TextPaint();
        mHighlightPaint.setAntiAlias(true);
        mHighlightPaint.setTextAlign(Paint.Align.CENTER);
        mHighlightPaint.setTypeface(Typeface.DEFAULT);

        // These calls replace the field defaults: alignment becomes centered, and colors, shadows
        // and text sizes come from resources.
        setShowTextAlign(SHOW_CENTER);
        setLyricColor();
        setLyricTextSize();
    }

    public void setHightColor(int hignColor) {
        this.setTextHighightColor(hignColor);
    }

    public void setLyricColor() {
        final Resources resources = getContext().getResources();
        final int textHighLightColor = resources
                .getColor(R.color.lyric_highlight_text_color);
        final int textNormalColor = resources
                .getColor(R.color.lyric_text_color);
        this.setTextHighightColor(textHighLightColor);
        this.setTextNormalColor(textNormalColor);
        // Both paints get the same shadow geometry and the fixed semi-transparent black from
        // shadow_color.
        this.setTextHightShadowAttr(shadow_radius, shadow_dx, shadow_dy, shadow_color);
        this.setTextNormalShadowAttr(shadow_radius, shadow_dx, shadow_dy, shadow_color);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Until the first layout both sizes are 0, and then no line passes onDraw's visibility
        // test.
        mViewWidth = w;
        mViewHeight = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     *  设置歌词大小和高亮大小
     */
    public void setLyricTextSize() {
       final Resources resources = getContext().getResources();
       mTextNormalSize = resources.getDimension(R.dimen.lyric_text_size);
       this.setTextNormalSize(mTextNormalSize);
       
       mTextHighlightSize = resources.getDimension(R.dimen.lyric_highlight_text_size);
       setTextHighlightSize(mTextHighlightSize);
    }
    
    /**
     * 设置非高亮的歌词的文字大小
     * @param textSize
     */
    public void setTextNormalSize(float textSize) {
        mTextNormalSize = textSize;
        mNormalPaint.setTextSize(mTextNormalSize);
    }

    /**
     * 设置高亮的当前歌词的文字大小
     * @param textSize
     */
    public void setTextHighlightSize(float textSize) {
        mTextHighlightSize = textSize;
        mHighlightPaint.setTextSize(mTextHighlightSize);
    }

    /**
     * 设置非高亮的歌词的文字颜色
     * @param color
     */
    public void setTextNormalColor(int color) {
        mTextNormalColor = color;
        mNormalPaint.setColor(mTextNormalColor);
    }

    /**
     * 设置高亮的歌词的文字颜色
     * @param color
     */
    public void setTextHighightColor(int color) {
        mTextHighlightColor = color;
        mHighlightPaint.setColor(mTextHighlightColor);
    }

    /**
     * 设置高亮歌词的文字阴影的效果和颜色
     * @param shadowRadius 阴影的大小
     * @param dx
     * @param dy
     * @param color 阴影的颜色
     */
    public void setTextHightShadowAttr(float shadowRadius, float dx, float dy,
            int color) {
        mHighlightPaint.setShadowLayer(shadowRadius, dx, dy, color);
    }

    /**
     * 设置默认模式下歌词的文字阴影的效果和颜色
     * @param shadowRadius 阴影的大小
     * @param dx
     * @param dy
     * @param color 阴影的颜色
     */
    public void setTextNormalShadowAttr(float shadowRadius, float dx, float dy,
            int color) {
        mNormalPaint.setShadowLayer(shadowRadius, dx, dy, color);
    }

    /* 歌词显示的左右显示的样式 */
    public void setShowTextAlign(int showAlign) {
        mShowAlign = showAlign;
        if (mShowAlign == SHOW_CENTER) {
            mNormalPaint.setTextAlign(Paint.Align.CENTER);
            mHighlightPaint.setTextAlign(Paint.Align.CENTER);
        } else if (mShowAlign == SHOW_LEFT) {
            mNormalPaint.setTextAlign(Paint.Align.LEFT);
            mHighlightPaint.setTextAlign(Paint.Align.LEFT);
        }
    }

    /* 歌词显示的缩进 */
    public void setPadTopLyric(int padTop) {
        // None of these layout setters request a redraw; the new value is used by the next onDraw
        // and by the next position lookup.
        mPaddingTop = padTop;
    }

    /* 歌词显示的缩进 */
    public void setPadBottomLyric(int padBottom) {
        mPaddingBottom = padBottom;
    }

    /* 歌词的每一行高度 */
    public void setLineHeightLyric(int lineHeight) {
        mLineHeight = lineHeight;
    }

    /* 设置一个歌词容器类 */
    public void setLyricContainer(LyricContainer lyricInfo) {
        // The same Context lock guards onDraw and the position helpers, so the container cannot be
        // swapped in the middle of one of them.
        synchronized (getContext()) {
            mLyricContainer = lyricInfo;
        }
    }

    /* 获取歌词容器类 */
    public LyricContainer getLyricContainer() {
        synchronized (getContext()) {
            return mLyricContainer;
        }
    }

    /* 停止Scroller的滚动动画 */
    public void forceStopScroll() {
        if (!mScroller.isFinished()) {
            // The offset stays at the last value computeScroll copied, because computeScroll stops
            // updating once the Scroller is finished.
            mScroller.forceFinished(true);
        }
    }
	
    /**从新设置LyricView*/
    public void reset(){
        // Clearing the container also makes onDraw draw nothing and onTouchEvent return false.
        mCurLyricNodeIndex = -1;
        mCurrentScrollPos_Y = 0;
        setLyricContainer(null);
    }
    
    @Override
    public void onReset() {
        reset();
    }

    @Override
    public void computeScroll() {
        // Each frame copies the Scroller's current Y and requests another draw, which calls this
        // again until the animation ends.
        if (mScroller.computeScrollOffset()) {
            mCurrentScrollPos_Y = mScroller.getCurrY();
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        synchronized (getContext()) {
            int center_X = mViewWidth >> 1;

            if (mShowAlign == SHOW_LEFT) {
                // In left mode the text is drawn from x = 0; otherwise its center goes at half the
                // width.
                center_X = 0;
            }

            if (null != mLyricContainer && mLyricContainer.isLyricLoaded()) {
                final int lyricNodeCount = mLyricContainer.size();
                //top fade edge
                mCurrentScrollPos_Y = Math.max(mCurrentScrollPos_Y, -(mLineHeight + mLineBlack));
                //bottom fade edge
                mCurrentScrollPos_Y = Math.min(mCurrentScrollPos_Y, getTargetPosOfIndex(lyricNodeCount - 1)+mLineBlack);
                if (lyricNodeCount > 0) {
                    final int nHalfLineHeight = mLineHeight >> 1;
                    // Layout position of the next baseline as if unscrolled, starting at
                    // mid-height; subtracting the scroll offset gives its on-screen Y.
                    int nExcursion_Y = mViewHeight >> 1;
                    int screenPos_Y = nExcursion_Y - mCurrentScrollPos_Y;
                    for (int i = 0; i < lyricNodeCount; i++) {
                        Paint paint;
                        if (mCurLyricNodeIndex == i) {
                            paint = mHighlightPaint;
                        } else {
                            paint = mNormalPaint;
                        }

                        final List<String> tmpList = mLyricContainer
                                .getSplitedLyricTextListAtIndex(i);
                        if (tmpList != null) {
                            for (int j = 0; j < tmpList.size(); j++) {
                                final String tmpString = tmpList.get(j);
                                if (tmpString != null) {
                                    // Lines are drawn only if the baseline is more than one line
                                    // below the top and more than half a line above the bottom.
                                    // For example, with a line height of 40 and a view height of
                                    // 400, baselines from 41 to 379 are drawn.
                                    if (screenPos_Y - mLineHeight > 0
                                            && screenPos_Y + nHalfLineHeight < mViewHeight) {
                                        canvas.drawText(tmpString, center_X,
                                                screenPos_Y, paint);
                                    }
                                }
                                // Every wrapped line advances by line height plus gap, so the gap
                                // also separates lines within one node.
                                if (j == tmpList.size() - 1) {
                                    nExcursion_Y += mLineHeight;
                                    nExcursion_Y += mLineBlack;
                                } else {
                                    nExcursion_Y += (mLineHeight + mLineBlack);
                                }
                                screenPos_Y = nExcursion_Y - mCurrentScrollPos_Y;
                            }
                        }
                        // Stop once the next baseline falls below the view, since every later node
                        // lies further down.
                        if (screenPos_Y + nHalfLineHeight > mViewHeight) {
                            break;
                        }
                        screenPos_Y = nExcursion_Y - mCurrentScrollPos_Y;
                    }
                    // Only draws while dragging.
                    drawProgress(canvas);
                }
            } else {
                MyLog.d(TAG, "onDraw mLyricContainer = " + mLyricContainer);
                if (mLyricContainer != null) {
                    MyLog.d(TAG, "onDraw mLyricContainer.isLyricLoaded = " + mLyricContainer.isLyricLoaded());
                }
                MyLog.d(TAG, "onDraw draw nothing");
            }
        }

    }

    @Override
    protected float getTopFadingEdgeStrength() {
        // Full strength, so the top and bottom fading edges, when enabled, fade completely.
        return 1.0f;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return 1.0f;
    }

    private void scrollToCurrentIndex() {
        MyLog.d(TAG, "scrollToCurrentIndex mCurLyricNodeIndex = "
                + mCurLyricNodeIndex);
        // Animates from the current offset to the node's target over 600 ms. Nothing happens when
        // no node is current or the index is out of range.
        if (mCurLyricNodeIndex >= 0) {
            final int tmpScrollPos_Y = getTargetPosOfIndex(mCurLyricNodeIndex);
            if (tmpScrollPos_Y != -1) {
                final int tmpScrollDistance = tmpScrollPos_Y
                        - mCurrentScrollPos_Y;
                int tmpDuration = 600;
                mScroller.startScroll(0, mCurrentScrollPos_Y, 0,
                        tmpScrollDistance, tmpDuration);
            }
        }
    }

    /**
     * Offset that centers a node's block: the full height of every earlier line plus half of this
     * node's lines. With line height 40, no gap, node 0 one line and node 1 two lines, index 1
     * gives 40 + 2*40/2 = 80. Returns -1 for an invalid index or no container.
     */
    private int getTargetPosOfIndex(int index) {
        synchronized (getContext()) {
            int result = -1;
            if (index >= 0 && null != mLyricContainer
                    && index < mLyricContainer.size()) {
                result = 0;
                for (int i = 0; i <= index; i++) {
                    List<String> list = mLyricContainer
                            .getSplitedLyricTextListAtIndex(i);
                    if (list != null) {
                        if (i == index) {
                            result += (list.size() * mLineHeight / 2);
                        } else {
                            result += (list.size() * (mLineHeight + mLineBlack));
                        }
                    }
                }
            }
            return result;
        }
    }

    /**
     * Rough inverse of getTargetPosOfIndex, used while dragging: it returns the last node whose
     * start position is not past targetPos. For example, with single-line nodes and line height
     * 40, no gap, node starts are 0, 20 and 60, so a target of 50 gives index 1. A target of 0 or
     * less gives 0.
     */
    private int getIndexOfTargetPos(int targetPos) {
        synchronized (getContext()) {
            int result = -1;
            if (targetPos > 0) {
                int count = mLyricContainer.size();
                int pos = 0;
                for (int i = 0; i < count; i++) {
                    if (pos > targetPos) {
                        break;
                    }
                    result = i;
                    List<String> list = mLyricContainer
                            .getSplitedLyricTextListAtIndex(i);
                    if (i == 0) {
                        pos += (list.size() * mLineHeight / 2);
                    } else {
                        pos += (list.size() * (mLineHeight + mLineBlack));
                    }
                }
            } else {
                result = 0;
            }
            return result;
        }
    }

    /**
     * Returns the node's begin time. It is used as the seek position when a drag is released and
     * as the elapsed time shown during a drag.
     */
    private int getProgressOfIndex(int index) {
        synchronized (getContext()) {
            int result = -1;
            if (index >= 0 && null != mLyricContainer
                    && index < mLyricContainer.size()) {
                result = mLyricContainer.getLyricBeginTimeAtIndex(index);
            }
            return result;
        }
    }


    private void startLyricViewScroll() {
        MyLog.d(TAG, " startLyricViewScroll ");
        LyricContainer lyricContainer = getLyricContainer();
        // The refresh request goes out only when lyrics are loaded and non-empty. A redraw is
        // posted either way.
        if (null != lyricContainer && lyricContainer.isLyricLoaded() 
                && lyricContainer.size() > 0) {
            MyLog.d(TAG, " startLyricViewScroll,refreshLyric ");
            refreshLyric();
        }
        postInvalidate();
    }

    /**
     * Both refresh helpers do nothing when no frame or music manager is attached.
     */
    private void refreshLyric() {
        if (null != mMusicPageFrame) {
            MusicManager manager = mMusicPageFrame.getMusicManager();
            if (manager != null) {
                manager.refreshLyric();
            }
        }
    }

    private void stopRefreshLyric() {
        if (null != mMusicPageFrame) {
            MusicManager manager = mMusicPageFrame.getMusicManager();
            if (manager != null) {
                manager.stopFreshLyric();
            }
        }
    }

    private void stopLyricViewScroll() {
        MyLog.d(TAG, " stopLyricViewScroll");
        stopRefreshLyric();
        postInvalidate();
    }
    
    /**
     * A non-empty container starts lyric refresh; an empty or missing one stops it.
     */
    private void updateLyricState() {
        MyLog.d(TAG, "updateLyricState-,getLyricContainer()="+getLyricContainer()
                + "\\getLyricContainer().size()"
                + (getLyricContainer() != null ? getLyricContainer().size() : -1));
        if (getLyricContainer() != null) {
            if (getLyricContainer().size() > 0) {
                startLyricViewScroll();
            } else {
                MyLog.d(TAG, "updateLyricState getLyricContainer().size() = " + getLyricContainer().size());
                stopLyricViewScroll();
            }
        } else {
            stopLyricViewScroll();
        }
    }

    @Override
    public boolean onParserLyricOver(LyricContainer lyricContainer) {
        MyLog.d(TAG, "onParserLyric container = " + lyricContainer);
        // Returns false after storing the container and updating the refresh state.
        setLyricContainer(lyricContainer);
        updateLyricState();
        return false;
    }

    @Override
    public int onLyricUpdateIndex(long currentTime) {
        MyLog.d(TAG, " onLyricUpdateIndex curTime = " + currentTime);
        synchronized (getContext()) {
            int result = -1;
            // While dragging, playback time must not move the highlight away from the finger's
            // choice.
            if (mLyricContainer != null && !mInDrag) {
                int tmpIndex = mLyricContainer
                        .getLyricNodeIndexByTime((int) currentTime);
                final int oldIndex = mCurLyricNodeIndex;
                mCurLyricNodeIndex = tmpIndex;
                MyLog.d(TAG, " onLyricUpdateIndex mCurLyricNodeIndex = "
                        + mCurLyricNodeIndex);
                {
                    if (mCurLyricNodeIndex != oldIndex) {
                        // small index changes scroll smoothly, larger ones jump directly
                        if (Math.abs(mCurLyricNodeIndex - oldIndex) <= 2) {
                            scrollToCurrentIndex();
                            result = mLyricContainer
                                    .getLyricDurationAtIndex(mCurLyricNodeIndex);
                        } else {
                            forceStopScroll();
                            mCurrentScrollPos_Y = getTargetPosOfIndex(mCurLyricNodeIndex);
                            result = 0;
                        }
                    } else {
                        // An unchanged index re-scrolls only at the first or last node, and only
                        // when no animation is running.
                        if (mCurLyricNodeIndex == 0
                                || mCurLyricNodeIndex == (mLyricContainer.size() - 1)) {
                            if (mScroller.isFinished()) {
                                scrollToCurrentIndex();
                                result = mLyricContainer
                                        .getLyricDurationAtIndex(mCurLyricNodeIndex);
                            }
                        }
                    }
                }
                // A playback update makes a hidden view visible again.
                if (getVisibility() != View.VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                // postInvalidate is used because it can request a redraw from outside the UI
                // thread.
                postInvalidate();
            }
            return result;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed while lyrics are loaded, so the view keeps receiving MOVE and
        // UP. Otherwise it returns false and lets touches pass through.
        boolean result = true;
        if (null != mLyricContainer && mLyricContainer.isLyricLoaded()) {
            int action = event.getAction();
            final int y = (int) event.getY();
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN: {
                    mTouchTime = System.currentTimeMillis();
                    break;
                }
                case MotionEvent.ACTION_MOVE:
                    if (!mInDrag) {
                        // A move within 100 ms of DOWN does not start a drag; the first later move
                        // stops any animation and anchors mOldY.
                        if (System.currentTimeMillis() - mTouchTime > 100) {
                            if (null != mScroller)
                                forceStopScroll();
                            mInDrag = true;
                            mOldY = y;
                        }
                    }
                    if (y != mOldY && mInDrag) {
                        // Moving the finger down by 30 px lowers the offset by 30, so the content
                        // follows the finger. The highlighted node is recomputed from the new
                        // offset.
                        mCurrentScrollPos_Y -= (y - mOldY);
                        mCurLyricNodeIndex = getIndexOfTargetPos(mCurrentScrollPos_Y);
                        mOldY = y;
                        invalidate();
                    }
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL: {
                    if (mInDrag) {
                        mInDrag = false;
                        // Seek to the chosen node's start, animate it to center, and then let the
                        // frame refresh its progress display.
                        mMusicPageFrame.getMusicManager().seekTo(getProgressOfIndex(mCurLyricNodeIndex));
                        scrollToCurrentIndex();
                        mMusicPageFrame.updateProgress(true);
                        invalidate();
                    }
                    break;
                }
            }
        } else {
            MyLog.d(TAG, "onTouchEvent mLyricContainer = " + mLyricContainer);
            if (mLyricContainer != null) {
                MyLog.d(TAG, "onTouchEvent mLyricContainer.isLyricLoaded = " + mLyricContainer.isLyricLoaded());
            }
            result = false;
        }
        return result;
    }
    
    /**
     * Formats as mm:ss after truncating to whole seconds; 125000 ms gives "02:05". Negative input
     * yields "00:00", and 100 minutes or more gives three minute digits.
     */
    private String msToTime(long ms) {
        int t = (int) (ms / 1000);
        int min = t / 60;
        int s = t % 60;
        min = Math.max(min, 0);
        s = Math.max(s, 0);
        String time = "";
        time += min < 10 ? "0" + min : ("" +min);
        time += ":";
        time += s < 10 ? "0" + s : ("" + s);
        return time;
    }  

    private void drawProgress(Canvas canvas) {
        if (!mInDrag) {
            return;
        }

        // Sizes and the three paints are created once, on the first drag draw. Their colors are
        // copied at that moment, so later color setters do not change them.
        if (-1 == mLineStrokeWidth || -1 == mProgressSize) {
            
            Resources res = mMusicPageFrame.getResources();
            mLineStrokeWidth = (int) res
                    .getDimension(R.dimen.line_strokeWidth);
            mProgressSize = (int) res.getDimension(R.dimen.progress_size);
        }
        int center_Y = mViewHeight >> 1;
        if (null == mLinePaint) {
            mLinePaint = new Paint();
            mLinePaint.setAntiAlias(true);
            mLinePaint.setColor(mLineColor);
            mLinePaint.setStrokeWidth(mLineStrokeWidth);
        }
        if (null == mProgressPaint) {
            mProgressPaint = new TextPaint();
            mProgressPaint.setAntiAlias(true);
            mProgressPaint.setTextAlign(Paint.Align.LEFT);
            mProgressPaint.setTypeface(Typeface.DEFAULT);
            mProgressPaint.setTextSize(mProgressSize);
            mProgressPaint.setColor(mTextHighlightColor);
            mProgressPaint.setShadowLayer(shadow_radius, shadow_dx, shadow_dy, shadow_color);
        }
        if (null == mTotalProgressPaint) {
            mTotalProgressPaint = new TextPaint();
            mTotalProgressPaint.setAntiAlias(true);
            mTotalProgressPaint.setTextAlign(Paint.Align.LEFT);
            mTotalProgressPaint.setTypeface(Typeface.DEFAULT);
            mTotalProgressPaint.setTextSize(mProgressSize);
            mTotalProgressPaint.setColor(mTextNormalColor);
            mTotalProgressPaint.setShadowLayer(shadow_radius, shadow_dx, shadow_dy, shadow_color);
        }

        MusicManager mm = mMusicPageFrame.getMusicManager();
        // Shows the dragged node's begin time rather than the player position, so the label
        // follows the finger.
        long position = mInDrag ? getProgressOfIndex(mCurLyricNodeIndex)
                : mm.getCurrentPosition();
        long duration = mm.getDuration();
        String progress = msToTime(position);
        String totalProgress = msToTime(duration);
        int progressWidth = (int) mProgressPaint.measureText(progress);
        int totalProgressWidth = (int) mTotalProgressPaint
                .measureText(totalProgress);
        // Elapsed time starts half its own width in from the left, and total time ends half its
        // width in from the right. For example, a 60 px label in a 720 px view starts at 720 - 90
        // = 630. Both baselines sit two stroke widths above the center line.
        int progressStartX = progressWidth * 1 / 2;
        int progressStartY = center_Y - (mLineStrokeWidth * 2);
        int totalProgressStartX = mViewWidth - (totalProgressWidth * 3 / 2);
        canvas.drawText(progress, progressStartX, progressStartY,
                mProgressPaint);
        canvas.drawText(totalProgress, totalProgressStartX, progressStartY,
                mTotalProgressPaint);
        canvas.drawLine(0, center_Y, mViewWidth, center_Y, mLinePaint);
    }

    public void updateProgressDone(int progress) {
        if (mLyricContainer != null) {
            // Maps a progress time to its node and smoothly scrolls there. It does nothing without
            // a container.
            mCurLyricNodeIndex = mLyricContainer
                    .getLyricNodeIndexByTime(progress);
            scrollToCurrentIndex();
        }
    }
}
