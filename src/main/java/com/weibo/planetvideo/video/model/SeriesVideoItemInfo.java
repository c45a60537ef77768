/*
 * Gson model for one item in a series, with getters and setters over private fields: a position
 * index, a numeric and a string mid, and the item's VideoInfo.
 */
package com.weibo.planetvideo.video.model;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseType;

public class SeriesVideoItemInfo extends BaseType {
    /**
     * index and mid have no SerializedName, so Gson matches them by their field names; only
     * mid_str and video_info are mapped to differently named fields.
     */
    private int index;
    private long mid;
    @SerializedName("mid_str")
    private String midStr;
    @SerializedName("video_info")
    private VideoInfo videoInfo;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public long getMid() {
        return mid;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getMidStr() {
        return midStr;
    }

    public void setMidStr(String midStr) {
        this.midStr = midStr;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }


}
