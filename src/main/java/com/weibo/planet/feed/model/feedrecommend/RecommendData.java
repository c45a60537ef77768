/*
 * One recommendation slot that can carry several shapes of content: a single video with its author
 * and text, a list of videos, a list of recommended authors, or a topic or playlist with paging
 * data. Which fields are filled depends on the type string, which this class stores but never
 * interprets. Accessors read and write the fields directly. setScheme differs because it returns
 * the object so calls can be chained, and the two public position fields have no accessors.
 */
package com.weibo.planet.feed.model.feedrecommend;

import com.weibo.planet.feed.model.vlog.BaseType;

import java.util.ArrayList;

public class RecommendData extends BaseType {
    // 推荐作者列表
    private ArrayList<UserList_info> data;

    // 视频列表
    private ArrayList<Video_info> video_list;

    /**
     * Topic name and id, paging cursor and total count for list-shaped items; next_cursor defaults
     * to 0 here, unlike the -1 default in FeedRecommendEntry.
     */
    private String topic_name;
    private String topic_id;
    private long next_cursor;
    private int total_count;
    private UserInfo author;

    private Video_info video_info;
    private String description;
    private String show_modify_time;

    /**
     * Recommendation and feedback strings that this class stores and returns exactly as given.
     */
    private String recom_info;
    // media ad id or media id
    private long index;
    private String feedback_ext;
    private String scheme;

    private Recom_trans_param recom_trans_param;
    private String type;
    private String playlist_name;
    /**
     * Public and written directly, without accessors; this class keeps no rule on their values.
     */
    public int lastOffset;
    public int lastPosition;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getShow_modify_time() {
        return show_modify_time;
    }

    public void setShow_modify_time(String show_modify_time) {
        this.show_modify_time = show_modify_time;
    }

    public String getPlaylist_name() {
        return playlist_name;
    }

    public void setPlaylist_name(String playlist_name) {
        this.playlist_name = playlist_name;
    }

    public long getNext_cursor() {
        return next_cursor;
    }

    public void setNext_cursor(long next_cursor) {
        this.next_cursor = next_cursor;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public UserInfo getAuthor() {
        return author;
    }

    public void setAuthor(UserInfo author) {
        this.author = author;
    }

    public String getTopic_id() {
        return topic_id;
    }

    public void setTopic_id(String topic_id) {
        this.topic_id = topic_id;
    }

    public String getTopic_name() {
        return topic_name;
    }

    public void setTopic_name(String topic_name) {
        this.topic_name = topic_name;
    }

    /**
     * The list held in video_list is exposed under the name video_info_list.
     */
    public ArrayList<Video_info> getVideo_info_list() {
        return video_list;
    }

    public void setVideo_info_list(ArrayList<Video_info> video_list) {
        this.video_list = video_list;
    }

    /**
     * The author list accessors work on the field named data, which holds the recommended authors.
     */
    public ArrayList<UserList_info> getAuthor_list() {
        return data;
    }

    public void setAuthor_list(ArrayList<UserList_info> data) {
        this.data = data;
    }

    public String getRecom_info() {
        return recom_info;
    }

    public void setRecom_info(String recom_info) {
        this.recom_info = recom_info;
    }


    public long getIndex() {
        return index;
    }

    /**
     * An int argument is widened to long, so setIndex(5) and setIndex(5L) both store 5; only the
     * long overload can take ids beyond the int range.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public void setIndex(long index) {
        this.index = index;
    }

    public String getFeedback_ext() {
        return feedback_ext;
    }

    public void setFeedback_ext(String feedback_ext) {
        this.feedback_ext = feedback_ext;
    }

    public Recom_trans_param getRecom_trans_param() {
        return recom_trans_param;
    }

    public void setRecom_trans_param(Recom_trans_param recom_trans_param) {
        this.recom_trans_param = recom_trans_param;
    }

    public Video_info getVideo_info() {
        return video_info;
    }

    public void setVideo_info(Video_info video_info) {
        this.video_info = video_info;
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
     * Returns this so a caller can chain further calls after setting the scheme.
     */
    public RecommendData setScheme(String scheme) {
        this.scheme = scheme;
        return this;
    }
}
