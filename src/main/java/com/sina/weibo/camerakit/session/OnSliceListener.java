package com.sina.weibo.camerakit.session;

/**
 * Hears each segment file closed while a video is cut: its span in seconds and when it was
 * begun and ended (ms since the epoch).
 */
public interface OnSliceListener {
    void onSlice(String outPath, double startPts, double stopPts, long createDate, long finishDate);
}
