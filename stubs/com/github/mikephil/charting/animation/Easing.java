// Stand-in for MPAndroidChart (not served): the easing curves an animation can follow.
package com.github.mikephil.charting.animation;

public class Easing {
    public enum EasingOption {
        Linear, EaseInOutQuart;

        /** Progress (0..1) of the animation at elapsed fraction t (0..1). */
        public float apply(float t) {
            if (this == Linear) {
                return t;
            }
            return t < 0.5f ? 8 * t * t * t * t : 1 - (float) Math.pow(-2 * t + 2, 4) / 2;
        }
    }
}
