/*
 * Local video entry that adds a path, duration and frame size to the shared media fields and
 * reports media type 2.
 */
package com.weibo.planetvideo.composer.model;

/**
 * 相册中的本地视频。duration is in milliseconds, size in bytes.
 */
public class ComposerVideoInfo extends MediaInfo {
    /**
     * Fixed so that serialized instances stay readable while the class keeps compatible fields.
     */
    private static final long serialVersionUID = 1L;
    private String videoPath;
    private long duration;
    private int width;
    private int height;

    public ComposerVideoInfo() {
    }

    public ComposerVideoInfo(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * These setters return ComposerVideoInfo, but the inherited ones return MediaInfo, so a chain
     * should set the video fields before calling any MediaInfo setter.
     */
    public ComposerVideoInfo setVideoPath(String videoPath) {
        this.videoPath = videoPath;
        return this;
    }

    public long getDuration() {
        return duration;
    }

    public ComposerVideoInfo setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public ComposerVideoInfo setWidth(int width) {
        this.width = width;
        return this;
    }

    public int getHeight() {
        return height;
    }

    public ComposerVideoInfo setHeight(int height) {
        this.height = height;
        return this;
    }

    @Override
    public int getMediaType() {
        return 2;
    }
}
