package com.sina.weibo.camerakit.encoder.software;

/**
 * A frame the ffmpeg decoder hands out; native code fills the fields. mediaType is 1 for video,
 * 2 for audio.
 */
public class WBFFmpegFrame {
    private long nativeFrameClassId;
    private int mediaType;
    private boolean eof;
    private long pts;
    private int width;
    private int height;

    public long getNativeFrameClassId() {
        return nativeFrameClassId;
    }

    public int getMediaType() {
        return mediaType;
    }

    public boolean isEOF() {
        return eof;
    }

    /**
     * In microseconds.
     */
    public long getPts() {
        return pts;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
