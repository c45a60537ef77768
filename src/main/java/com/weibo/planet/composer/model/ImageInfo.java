/*
 * MediaInfo subclass for an image, holding a file path and an optional ExifInfo through setters
 * that return this so calls can chain.
 */
package com.weibo.planet.composer.model;

public class ImageInfo extends MediaInfo {

    private static final long serialVersionUID = 3389881635645122046L;
    private String imagePath;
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

    /**
     * Always 1 for an ImageInfo, whatever its path or EXIF data.
     */
    @Override
    public int getMediaType() {
        return 1;
    }
}
