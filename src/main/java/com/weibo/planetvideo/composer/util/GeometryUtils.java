/*
 * Helpers for axis-aligned rectangles held as flat x,y arrays: toCorners builds the eight-value
 * array that edgeLengths reads, and boundsOf turns any such point array back into an enclosing
 * RectF.
 */
package com.weibo.planetvideo.composer.util;

import android.graphics.RectF;

public class GeometryUtils {
    public static float[] toCorners(RectF rect) {
        // Corners run top-left, top-right, bottom-right, bottom-left, each as one x,y pair.
        return new float[] { rect.left, rect.top, rect.right, rect.top,
                rect.right, rect.bottom, rect.left, rect.bottom };
    }

    /**
     * Distances from corner 0 to 1 and from 1 to 2, which are width and height for toCorners
     * output; needs at least six values.
     */
    public static float[] edgeLengths(float[] corners) {
        return new float[] {(float) Math.sqrt(Math.pow(corners[0] - corners[2], 2) + Math.pow(corners[1] - corners[3], 2)),
                (float) Math.sqrt(Math.pow(corners[2] - corners[4], 2) + Math.pow(corners[3] - corners[5], 2))
        };
    }

    public static float[] centerPoint(RectF rect) {
        return new float[] { rect.centerX(), rect.centerY() };
    }

    public static RectF boundsOf(float[] cornersOrPoints) {
        RectF bounds = new RectF(
                Float.POSITIVE_INFINITY, Float.POSITIVE_INFINITY,
                Float.NEGATIVE_INFINITY, Float.NEGATIVE_INFINITY
        );

        // Starting at 1 and stepping by 2 reads each x,y pair, with top holding y and left holding
        // x; an odd trailing value is skipped. For (3,5),(1,8) the result is left 1, top 5, right
        // 3, bottom 8.
        for (int i = 1; i < cornersOrPoints.length; i += 2) {
            float top = cornersOrPoints[i];
            float left = cornersOrPoints[i - 1];
            bounds.left = left < bounds.left ? left : bounds.left;
            bounds.top = top < bounds.top ? top : bounds.top;
            bounds.right = left > bounds.right ? left : bounds.right;
            bounds.bottom = top > bounds.bottom ? top : bounds.bottom;
        }

        // With no pairs the infinite start values stay inverted, and sort swaps them into a rect
        // spanning negative to positive infinity.
        bounds.sort();
        return bounds;
    }
}
