// Stand-in for MPAndroidChart's Easing (com.github.mikephil.charting.animation), passed to
// PieChart.animateY by PieChartActivity (Easing.EaseInOutQuad); not the real library. An easing curve.
package com.github.mikephil.charting.animation;

import android.animation.TimeInterpolator;

public class Easing {

    public interface EasingFunction extends TimeInterpolator {
        @Override
        float getInterpolation(float input);
    }

    /** Quadratic ease in (first half) and out (second half). */
    public static final EasingFunction EaseInOutQuad = new EasingFunction() {
        @Override
        public float getInterpolation(float input) {
            if (input < 0.5f) {
                return 2f * input * input;
            }
            float t = 1f - input;
            return 1f - 2f * t * t;
        }
    };
}
