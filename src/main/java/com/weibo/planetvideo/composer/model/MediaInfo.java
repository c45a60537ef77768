/*
 * Abstract Serializable base for local media entries. It holds the fields that images and videos
 * share, and each subclass supplies getMediaType. Every field is a primitive or a String, so the
 * whole entry serializes without extra work.
 */
package com.weibo.planetvideo.composer.model;

import java.io.Serializable;

/**
 * 本地媒体文件信息，图片和视频共用的字段。Setters return this so calls can be chained.
 */
public abstract class MediaInfo implements Serializable {
    private int id;
    private String mimeType;
    private long dateTaken;
    /**
     * Latitude and longitude stay 0 when never set, so 0,0 cannot be told apart from a missing
     * location.
     */
    private double latitude;
    private double longitude;
    private long modifyTime;
    private long size;

    public int getId() {
        return id;
    }

    /**
     * Returns the static type MediaInfo, so calling a subclass setter later in the chain needs a
     * cast.
     */
    public MediaInfo setId(int id) {
        this.id = id;
        return this;
    }

    public String getMimeType() {
        return mimeType;
    }

    public MediaInfo setMimeType(String mimeType) {
        this.mimeType = mimeType;
        return this;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public MediaInfo setDateTaken(long dateTaken) {
        this.dateTaken = dateTaken;
        return this;
    }

    public double getLatitude() {
        return latitude;
    }

    public MediaInfo setLatitude(double latitude) {
        this.latitude = latitude;
        return this;
    }

    public double getLongitude() {
        return longitude;
    }

    public MediaInfo setLongitude(double longitude) {
        this.longitude = longitude;
        return this;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public MediaInfo setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
        return this;
    }

    public long getSize() {
        return size;
    }

    public MediaInfo setSize(long size) {
        this.size = size;
        return this;
    }

    /**
     * 1 for images, 2 for videos.
     */
    public abstract int getMediaType();
}
