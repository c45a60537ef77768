package com.sina.weibo.camerakit.utils;

public class SizeUtils {
    /**
     * Rounds a video edge down to an even number, as the codecs need.
     */
    public static int normalizeSize(int size) {
        return size & ~1;
    }
}
