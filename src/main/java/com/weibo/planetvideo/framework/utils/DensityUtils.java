/*
 * Converts dp to pixels using the context's display density.
 */
package com.weibo.planetvideo.framework.utils;

import android.content.Context;

/**
 * dp to px.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive results: 10 dp at density 2.75 is 27.5,
        // giving 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
