/*
 * One item shared by the recommendation, play-next and small-video lists, where Gson fills only
 * the fields whose keys appear in the JSON and leaves the rest null or zero. Annotated fields map
 * snake_case keys, while type, description, author, data, index and scheme bind by their Java
 * names, so renaming them stops them being filled. The public lastPosition and lastOffset are not
 * transient, so Gson also reads and writes them like any other field.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

import java.util.ArrayList;

public class RecommendData extends BaseType {
    @SerializedName("next_cursor")
    private long nextCursor; //翻页
    @SerializedName("total_count")
    private int totalCount; //视频总个数
    @SerializedName("topic_id")
    private String topicId;
    @SerializedName("topic_name")
    private String topicName;
    @SerializedName("recom_info")
    private String recomInfo;
    @SerializedName("feedback_ext")
    private String feedbackExt;
    @SerializedName("show_modify_time")
    private String showModifyTime;
    /**
     * The same RecomTransData class as the entry-level recom_trans_data, read here per item from
     * recom_trans_param.
     */
    @SerializedName("recom_trans_param")
    private RecomTransData recomTransParam;
    @SerializedName("video_info")
    private VideoInfo videoInfo;
    /**
     * A list of VideoInfo distinct from the single video_info item, exposed as getVideoInfoList
     * and setVideoInfoList.
     */
    @SerializedName("video_list")
    private ArrayList<VideoInfo> videoList;
    @SerializedName("playlist_name")
    private String playlistName;

    private String type;
    private String description;
    private UserInfo author;
    /**
     * The JSON key data maps here, and getAuthorList and setAuthorList are its only accessors,
     * separate from the single author field.
     */
    private ArrayList<UserListInfo> data;
    private long index;
    private String scheme;

    /**
     * 用来记录最后阅览的位置
     */
    public int lastPosition;

    /**
     * 用来记录lastPosition item偏移位置
     */
    public int lastOffset;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
    public String getShowModifyTime() {
        return showModifyTime;
    }

    public void setShowModifyTime(String showModifyTime) {
        this.showModifyTime = showModifyTime;
    }

    public String getPlaylistName() {
        return playlistName;
    }

    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    public long getNextCursor() {
        return nextCursor;
    }

    public void setNextCursor(long nextCursor) {
        this.nextCursor = nextCursor;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public UserInfo getAuthor() {
        return author;
    }

    public void setAuthor(UserInfo author) {
        this.author = author;
    }

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }
    public ArrayList<VideoInfo> getVideoInfoList() {
        return videoList;
    }

    public void setVideoInfoList(ArrayList<VideoInfo> videoInfoList) {
        this.videoList = videoInfoList;
    }
    public ArrayList<UserListInfo> getAuthorList() {
        return data;
    }

    public void setAuthorList(ArrayList<UserListInfo> authorList) {
        this.data = authorList;
    }
    public String getRecomInfo() {
        return recomInfo;
    }

    public void setRecomInfo(String recomInfo) {
        this.recomInfo = recomInfo;
    }
    public long getIndex() {
        return index;
    }

    /**
     * Widens the int argument to long, so values set from code stay within int range while Gson
     * can fill index with any long.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public String getFeedbackExt() {
        return feedbackExt;
    }

    public void setFeedbackExt(String feedbackExt) {
        this.feedbackExt = feedbackExt;
    }

    public RecomTransData getRecomTransParam() {
        return recomTransParam;
    }

    public void setRecomTransParam(RecomTransData recomTransParam) {
        this.recomTransParam = recomTransParam;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    public void setVideoInfo(VideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getScheme() {
        return scheme;
    }

    /**
     * Returns this so calls can be chained, for example item.setScheme(s).getScheme(), whereas the
     * other setters return void.
     */
    public RecommendData setScheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

}
