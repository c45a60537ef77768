/*
 * Parses color strings such as "#FF0000" into ARGB ints. Empty or unparseable input returns the
 * given default, or 0 from `parseColor`.
 */
package com.weibo.planetvideo.framework.utils;

import android.graphics.Color;
import android.text.TextUtils;

public class ColorUtils {

    public static int parseColor(String color) {
        int defaultColor = 0;
        return parseColorOrDefault(color, defaultColor);
    }

    public static int parseColorOrDefault(String color, int defaultColor) {
        if (TextUtils.isEmpty(color)) {
            return defaultColor;
        }
        try {
            return Color.parseColor(color);
        } catch (Exception e) {
            return defaultColor;
        }
    }
}
