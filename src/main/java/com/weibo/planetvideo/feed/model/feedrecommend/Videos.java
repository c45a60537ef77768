/*
 * Gson-mapped set of up to four MP4 renditions of one video. The derived accessors choose a
 * rendition by fixed preference order and read its URL or dimensions. VideoInfo uses them to
 * choose what to play.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.weibo.planetvideo.framework.base.BaseType;

public class Videos extends BaseType {

    private MediaInfo mp4_720p;
    private MediaInfo mp4_ld;
    private MediaInfo mp4_hd;
    private MediaInfo mp4_1080p;

    public MediaInfo getMp4_720p() {
        return mp4_720p;
    }

    public void setMp4_720p(MediaInfo mp4_720p) {
        this.mp4_720p = mp4_720p;
    }

    public MediaInfo getMp4_ld() {
        return mp4_ld;
    }

    public void setMp4_ld(MediaInfo mp4_ld) {
        this.mp4_ld = mp4_ld;
    }

    public MediaInfo getMp4_hd() {
        return mp4_hd;
    }

    public void setMp4_hd(MediaInfo mp4_hd) {
        this.mp4_hd = mp4_hd;
    }

    public MediaInfo getMp4_1080p() {
        return mp4_1080p;
    }

    public void setMp4_1080p(MediaInfo mp4_1080p) {
        this.mp4_1080p = mp4_1080p;
    }

    /**
     * Prefers 1080p, then 720p; mp4_hd and mp4_ld are never returned here.
     */
    public MediaInfo getOutHd() {
        if (mp4_1080p != null) {
            return mp4_1080p;
        } else if (mp4_720p != null) {
            return mp4_720p;
        } else {
            return null;
        }
    }

    /**
     * Prefers 720p, then hd, then ld, so a 720p rendition is both the high and the low pick
     * whenever 1080p is missing.
     */
    public MediaInfo getOutLd() {
        if (mp4_720p != null) {
            return mp4_720p;
        } else if (mp4_hd != null) {
            return mp4_hd;
        } else if (mp4_ld != null) {
            return mp4_ld;
        } else {
            return null;
        }

    }

    /**
     * Returns the URL of the high pick, else the low pick, else ""; with only mp4_ld present, its
     * URL is returned.
     */
    public String getVideoUrl(){
        if (getOutHd() != null) {
            return getOutHd().getUrl();
        } else if (getOutLd() != null ){
            return getOutLd().getUrl();
        }
        return "";
    }

    /**
     * Uses the high pick only if both its width and height are positive, otherwise the low pick
     * under the same check, otherwise 0. For example, a 1080p rendition with width 0 falls back to
     * a 1280×720 rendition for about 1.778.
     */
    public float getVideoRatio() {
        if (getOutHd() != null && getOutHd().getWidth() > 0 && getOutHd().getHeight() > 0) {
            return getOutHd().getWidth() * 1.0f / getOutHd().getHeight();
        } else if (getOutLd() != null && getOutLd().getWidth() > 0 && getOutLd().getHeight() > 0) {
            return getOutLd().getWidth() * 1.0f / getOutLd().getHeight();
        }
        return 0;
    }
}
