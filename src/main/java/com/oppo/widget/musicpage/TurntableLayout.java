/*
 * Lays out a turntable and draws a circular progress arc around it, with an image head that
 * rotates to the arc's end. init reads the turntable size and adds the head view. setProgress
 * stores a sweep angle in degrees. dispatchDraw lazily builds the arc geometry and paint, draws
 * the arc, updates the head's alpha and rotation, and then draws the children.
 */
package com.oppo.widget.musicpage;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class TurntableLayout extends LinearLayout {
    private Context mContext;

    public TurntableLayout(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public TurntableLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        init();
    }

    public TurntableLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The turntable size must be read before drawProgressHead, because the head's pivot is
     * computed from it.
     */
    private void init() {
        Resources res = mContext.getResources();
        mTurntableWidth = (int) res.getDimension(R.dimen.turntable_width);
        mTurntableHeight = (int) res.getDimension(R.dimen.turntable_height);
        drawProgressHead();
    }

    private int mTurntableWidth;
    private int mTurntableHeight;
    private float mTurntablePivotX;
    private float mTurntablePivotY;
    private float mTurntableRadius;
    private float mProgressWidth;

    private ImageView mProgressHead = null;
    private RectF mTurntableF = null;
    private int mProgressColor = 0xFF32CC89;
    /**
     * Canvas arcs measure 0 degrees at three o'clock and run clockwise, so the arc starts 62
     * degrees past that point.
     */
    private float mProgressStartAngle = 62.0f;
    private float mProgressHeadAngle = 4.0f;
    private float mProgressHeadFadeIn = 8.0f;
    private float mProgressHeadOffsetRotation = 30.0f;

    /**
     * Used directly as the arc's sweep in degrees. It is drawn on the next dispatchDraw; this
     * setter does not trigger a redraw itself.
     */
    private float mProgress = 0;
    private Paint mProgressPaint;

    public void setProgress(float progress) {
        mProgress = progress;
    }

    private void drawProgressHead() {
        Resources res = mContext.getResources();
        LayoutParams lp = new LayoutParams(
                (int) res.getDimension(R.dimen.progress_head_width),
                (int) res.getDimension(R.dimen.progress_head_height));
        mProgressHead = new ImageView(mContext);
        mProgressHead.setImageResource(R.drawable.progress_head);
        addView(mProgressHead, lp);
        mProgressHead.setTranslationX(res.getDimension(R.dimen.progress_head_marginLeft));
        mProgressHead.setTranslationY(res.getDimension(R.dimen.progress_head_marginTop) + 2);
        // The pivot is relative to the head view, which was shifted by its translation, so
        // subtracting that shift puts the rotation centre at the turntable's middle.
        mProgressHead.setPivotX(mTurntableWidth / 2 - mProgressHead.getTranslationX());
        mProgressHead.setPivotY(mTurntableHeight / 2 - mProgressHead.getTranslationY());
        mProgressHead.setImageAlpha(255);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {

        // Zero means not yet computed. Once set, the pivot is kept, so later size changes do not
        // move it. Before layout, the resource size is used instead.
        if (mTurntablePivotX == 0 || mTurntablePivotY == 0) {
            if (getWidth() > 0 && getHeight() > 0) {
                mTurntablePivotX = getWidth() / 2;
                mTurntablePivotY = getHeight() / 2;
            } else {
                mTurntablePivotX = mTurntableWidth / 2;
                mTurntablePivotY = mTurntableHeight / 2;
            }
        }

        if (0 == mTurntableRadius) {
            mTurntableRadius = mContext.getResources().getDimension(R.dimen.turntable_radius);
        }
        if (0 == mProgressWidth) {
            mProgressWidth = mContext.getResources().getDimension(R.dimen.turntable_progress);
        }
        // The stroke is centred on the oval, so growing the oval by half the stroke width puts the
        // stroke's inner edge exactly at the turntable radius.
        if (mTurntableF == null) {
            mTurntableF = new RectF(mTurntablePivotX - mTurntableRadius - mProgressWidth / 2,
                    mTurntablePivotY - mTurntableRadius - mProgressWidth / 2,
                    mTurntablePivotX + mTurntableRadius + mProgressWidth / 2,
                    mTurntablePivotY + mTurntableRadius + mProgressWidth / 2);
        }

        if (mProgressPaint == null) {
            mProgressPaint = new Paint();
            mProgressPaint.setStyle(Paint.Style.STROKE);
            mProgressPaint.setStrokeWidth(mProgressWidth);
            mProgressPaint.setColor(mProgressColor);
            mProgressPaint.setAntiAlias(true);
        }

        // Drawn before super.dispatchDraw, so the child views, including the progress head, appear
        // on top of the arc.
        drawProgress(mTurntableF, mProgressStartAngle, mProgress, false,
                mProgressPaint, canvas);

        super.dispatchDraw(canvas);
    }
    
    private void drawProgress(RectF oval, float startAngle, float sweepAngle, boolean useCenter, Paint paint, Canvas canvas) {

        if (mProgressHead != null) {
            canvas.drawArc(oval, startAngle, sweepAngle, useCenter, paint);
            // Below 4 degrees the head is hidden. From 4 to 8 degrees it fades in linearly, for
            // example sweep 6 gives 2 × 255 / 4 = 127. Above 8 degrees it is fully opaque.
            if(mProgressHeadAngle > sweepAngle) {
                mProgressHead.setImageAlpha(0x00);
            } else if(mProgressHeadFadeIn >= sweepAngle) {
                float fadedAngle = (sweepAngle - mProgressHeadAngle);
                float fadeInAngle = (mProgressHeadFadeIn - mProgressHeadAngle);
                int alpha = (int) (fadedAngle * 255 / fadeInAngle) % 256;
                mProgressHead.setImageAlpha(alpha);
            } else {
                mProgressHead.setImageAlpha(0xff);
            }
            // The head turns with the arc's end, offset by 30 degrees; for example sweep 90 gives
            // rotation 60.
            mProgressHead.setRotation((sweepAngle - mProgressHeadOffsetRotation)%360);
        }
    }

    

}
