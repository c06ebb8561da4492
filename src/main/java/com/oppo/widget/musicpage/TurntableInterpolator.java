/*
 * Interpolator that maps 0 to 0 and 1 to 1 along a cosine arc.
 */
package com.oppo.widget.musicpage;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Interpolator;

public class TurntableInterpolator implements Interpolator {
    public TurntableInterpolator() {

    }

    public TurntableInterpolator(Context context, AttributeSet attrs) {
    }

    @Override
    public float getInterpolation(float input) {
        // Examples: input 0 gives 0, 0.5 gives 2/3, and 1 gives 1, with a flat slope at 1, so
        // motion slows into the end.
        return (float) (Math.cos((4.0f + 2.0f * input) * Math.PI / 3.0f) * 2.0 / 3.0) + 1.0f / 3.0f;
    }
}
