/*
 * Converts a 0-to-1 float animation value into paired forward and backward fractions for
 * subclasses.
 */
package com.oppo.widget.musicpage;

import android.animation.ValueAnimator;

public abstract class MusicPageAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Float values, or this cast fails; for example 0.25 yields
        // forward 0.75 and backward 0.25.
        float radio = (Float) animation.getAnimatedValue();
        onAnimationUpdate(1.0f - radio, radio);
    }

    public abstract void onAnimationUpdate(float forward, float backward);
}
