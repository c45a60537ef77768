/*
 * Cubic easing curves: each maps current in 0..duration to start at 0 and start + end at duration,
 * so end acts as the total change rather than a target value.
 */
package com.weibo.planetvideo.composer.util;

/**
 * 三次方缓动函数
 */

public final class Easing {
    public static float easeOutCubic(float current, float start, float end, float duration) {
        current = current / duration - 1;
        return end * (current * current * current + 1) + start;
    }

    public static float easeInOutCubic(float current, float start, float end, float duration) {
        // current now runs 0..2; at the midpoint current is 1, which takes the second branch,
        // (1-2)³+2 = 1, giving start + end/2.
        current /= duration / 2;
        return end / 2 * (current < 1
                ? current * current * current
                : (current = current - 2) * current * current + 2)
                + start;
    }
}
