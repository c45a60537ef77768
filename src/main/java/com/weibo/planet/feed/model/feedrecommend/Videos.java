/*
 * Holds up to four MP4 renditions and picks which one to play. getOutHd and getOutLd each walk a
 * fixed order of preference and return the first rendition present. getVideoUrl and getVideoSize
 * take the URL and size from the high choice when it exists, and from the low choice otherwise.
 */
package com.weibo.planet.feed.model.feedrecommend;

import com.weibo.planet.feed.model.vlog.BaseType;

public class Videos extends BaseType {
    //1080p
    private Media_Info mp4_1080p;
    //4G下提供的高清晰度
    private Media_Info mp4_720p;

    private Media_Info mp4_hd;
    private Media_Info mp4_ld;

    public Media_Info getMp4_720p() {
        return mp4_720p;
    }

    public void setMp4_720p(Media_Info mp4_720p) {
        this.mp4_720p = mp4_720p;
    }

    public Media_Info getMp4_ld() {
        return mp4_ld;
    }

    public void setMp4_ld(Media_Info mp4_ld) {
        this.mp4_ld = mp4_ld;
    }

    public Media_Info getMp4_hd() {
        return mp4_hd;
    }

    public void setMp4_hd(Media_Info mp4_hd) {
        this.mp4_hd = mp4_hd;
    }


    public Media_Info getMp4_1080p() {
        return mp4_1080p;
    }

    public void setMp4_1080p(Media_Info mp4_1080p) {
        this.mp4_1080p = mp4_1080p;
    }

    /***
     * 播放用的，获取高清
     */
    public Media_Info getOutHd() {
        // Order is mp4_1080p, then mp4_720p; lower renditions are never returned here, so a video
        // with only mp4_hd gives null.
        if (mp4_1080p != null) {
            return mp4_1080p;
        } else if (mp4_720p != null) {
            return mp4_720p;
        }
        return null;
    }


    /***
     * 播放用的，获取清晰
     */
    public Media_Info getOutLd() {
        // Order is mp4_720p, mp4_hd, mp4_ld; when mp4_1080p is absent and mp4_720p is present,
        // this and getOutHd return the same object.
        if (mp4_720p != null) {
            return mp4_720p;
        } else if (mp4_hd != null) {
            return mp4_hd;
        } else if (mp4_ld != null) {
            return mp4_ld;
        }
        return null;
    }

    /***
     * 获取播放的视频url
     */
    public String getVideoUrl() {
        // With only mp4_ld present, getOutHd is null and the URL comes from mp4_ld; with no
        // rendition at all the result is an empty string, not null.
        if (getOutHd() != null) {
            return getOutHd().getUrl();
        } else if (getOutLd() != null) {
            return getOutLd().getUrl();
        }
        return "";
    }

    public long getVideoSize() {
        // Follows the same choice as getVideoUrl so the size matches the chosen URL; 0 means no
        // rendition was found.
        if (getOutHd() != null) {
            return getOutHd().getSize();
        } else if (getOutLd() != null) {
            return getOutLd().getSize();
        }
        return 0;
    }

}
