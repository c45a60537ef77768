package com.weibo.planetvideo.composer.send.upload.model;

/**
 * 媒体元数据：size in pixels, rotation in degrees, duration in milliseconds (0 for images).
 */
public class MediaMeta {
    public final int width;
    public final int height;
    public final int rotation;
    public final long duration;

    public MediaMeta(int width, int height, int rotation, long duration) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.duration = duration;
    }
}
