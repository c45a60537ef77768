/*
 * Image kind of MediaInfo that carries a file path and optional EXIF data, with setters returning
 * this so calls can be chained.
 */
package com.weibo.planetvideo.composer.model;

public class ImageInfo extends MediaInfo {
    private String imagePath;
    /**
     * Fixed serialVersionUID keeps stored instances readable as long as it stays unchanged.
     */
    private static final long serialVersionUID = 3389881635645122046L;
    private ExifInfo exifInfo;

    public String getImagePath() {
        return imagePath;
    }

    public ImageInfo setImagePath(String imagePath) {
        this.imagePath = imagePath;
        return this;
    }

    public ExifInfo getExifInfo() {
        return exifInfo;
    }

    public ImageInfo setExifInfo(ExifInfo exifInfo) {
        this.exifInfo = exifInfo;
        return this;
    }

    @Override
    public int getMediaType() {
        // Every image reports the fixed media type 1.
        return 1;
    }
}
