/*
 * Reads a numeric Bundle value that may be stored as a boxed Number or as text. getInt narrows the
 * long from getLong. A null bundle, a missing key and unparsable text all give zero.
 */
package com.weibo.planetvideo.framework.utils;

import android.os.Bundle;

/**
 * Reads numbers from a bundle whether they were put as numbers or as text; 0 when absent.
 */
public class BundleUtils {

    public static long getLong(Bundle bundle, String key) {
        Object value = bundle != null ? bundle.get(key) : null;
        if (value instanceof Number) {
            // longValue truncates, so a Double stored as 4.7 gives 4.
            return ((Number) value).longValue();
        }
        try {
            // Text is trimmed first, so " 42 " gives 42, while "4.5" makes Long.parseLong fail and
            // gives 0, not 4.
            return value != null ? Long.parseLong(value.toString().trim()) : 0L;
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    public static int getInt(Bundle bundle, String key) {
        // The cast keeps only the low 32 bits, so a stored 4294967297 becomes 1.
        return (int) getLong(bundle, key);
    }

    public static double getDouble(Bundle bundle, String key) {
        Object value = bundle != null ? bundle.get(key) : null;
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            return value != null ? Double.parseDouble(value.toString().trim()) : 0d;
        } catch (NumberFormatException e) {
            return 0d;
        }
    }
}
