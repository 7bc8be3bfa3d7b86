// Stand-in for com.github.mikephil.charting.animation.Easing of the MPAndroidChart library (not
// served by any registry). Written from this project's calls only; it is not the library's code.
package com.github.mikephil.charting.animation;

/**
 * Easing curves of chart animations.
 */
public final class Easing {

    private Easing() {
    }

    /**
     * Only two of the library's easing options exist in this stub.
     */
    public enum EasingOption {
        Linear,
        EaseInOutElastic
    }
}
