package com.weibo.planetvideo.composer.send.upload.model;

/**
 * 待上传的本地媒体文件：its MIME type, path and, once read, its metadata.
 */
public class MediaFile {
    public final String mimeType;
    public final String path;
    public MediaMeta meta;

    public MediaFile(String mimeType, String path) {
        this.mimeType = mimeType;
        this.path = path;
    }
}
