/*
 * Parses numbers from strings without throwing: null, empty or malformed input returns the
 * caller's default.
 */
package com.sina.weibo.player.utils;

import android.text.TextUtils;

public class ParseUtils {

    public static int parseIntOrDefault(String value, int defaultValue) {

        try {

            if (!TextUtils.isEmpty(value)) {
                // parseInt rejects surrounding spaces, so " 12" returns the default, whereas
                // parseFloat below trims them.
                return Integer.parseInt(value);
            }

        } catch (NumberFormatException ex) {
            //ignore
        }

        return defaultValue;
    }

    public static float parseFloatOrDefault(String floatStr, float defaultValue) {

        try {

            if (!TextUtils.isEmpty(floatStr)) {
                return Float.parseFloat(floatStr);
            }

        } catch (NumberFormatException e) {
            //ignore
        }

        return defaultValue;
    }
}
