/*
 * Gson model for one video entry in an editable list, holding the play-history fields from the
 * reply and a nested VideoInfo. Plain getters and setters expose every field without checks. The
 * date and section fields carry no SerializedName, so Gson matches them only by their field names,
 * and otherwise they are set through their setters.
 */
package com.weibo.planetvideo.editable.model;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseType;

public class EditableVideoItemData extends BaseType {


    @SerializedName("id")
    private long id;
    /**
     * Played time and finish flag are kept as raw ints from the reply with no range checks.
     */
    @SerializedName("played_time")
    private int playedTime;
    @SerializedName("play_finish")
    private int playFinish;
    @SerializedName("show_modify_time")
    private String showModifyTime;
    @SerializedName("play_history_id")
    private String playHistoryId;
    @SerializedName("video_info")
    private VideoInfo videoInfo;

    /**
     * Stays 0 unless a key literally named date is present or setDate is called.
     */
    private long date;

    /**
     * Groups the item under a numbered, titled section, and stays null until setSection or a
     * matching key assigns it.
     */
    private SectionInfo section;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getPlayedTime() {
        return playedTime;
    }

    public void setPlayedTime(int playedTime) {
        this.playedTime = playedTime;
    }

    public int getPlayFinish() {
        return playFinish;
    }

    public void setPlayFinish(int playFinish) {
        this.playFinish = playFinish;
    }

    public String getShowModifyTime() {
        return showModifyTime;
    }

    public void setShowModifyTime(String showModifyTime) {
        this.showModifyTime = showModifyTime;
    }

    public String getPlayHistoryId() {
        return playHistoryId;
    }

    public void setPlayHistoryId(String playHistoryId) {
        this.playHistoryId = playHistoryId;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public SectionInfo getSection() {
        return section;
    }

    public void setSection(SectionInfo section) {
        this.section = section;
    }

}
