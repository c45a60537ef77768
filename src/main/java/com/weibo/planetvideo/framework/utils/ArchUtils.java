/*
 * Reports x86-family hardware by checking whether the `os.arch` system property contains "x86" or
 * "i686".
 */
package com.weibo.planetvideo.framework.utils;

public class ArchUtils {
    private static String[] cachedStrings = null;
    public static Object[] defaultValues = new Object[] { "-1", -1, "-1" };

    public static boolean isX86() {
        String str = System.getProperty("os.arch");
        return str != null && (str.contains("x86") || str.contains("i686"));
    }
}
