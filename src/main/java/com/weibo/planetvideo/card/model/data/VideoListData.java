/*
 * Holds one page of a playlist: the playlist id, a cursor for the next page, and the videos to
 * show. The id and the cursor each come in a long form and a string form, and all fields are set
 * and read through plain getters and setters.
 */
package com.weibo.planetvideo.card.model.data;

import com.weibo.planetvideo.card.actions.BaseActionsWrapper;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;

import java.util.List;

public class VideoListData extends BaseActionsWrapper {
    /**
     * Each long and its string twin have separate setters, so setting one leaves the other
     * unchanged; if they are read together, both must be set.
     */
    private long playlist_id;
    private String playlist_id_str;
    private long next_cursor;
    private String next_cursor_str;
    /**
     * Null until set or parsed; the getter returns this same list, so changes made through it
     * change this object.
     */
    private List<VideoInfo> show_list;

    public String getPlaylist_id_str() {
        return playlist_id_str;
    }

    public void setPlaylist_id_str(String playlist_id_str) {
        this.playlist_id_str = playlist_id_str;
    }

    public long getNext_cursor() {
        return next_cursor;
    }

    public void setNext_cursor(long next_cursor) {
        this.next_cursor = next_cursor;
    }

    public String getNext_cursor_str() {
        return next_cursor_str;
    }

    public void setNext_cursor_str(String next_cursor_str) {
        this.next_cursor_str = next_cursor_str;
    }

    public long getPlaylist_id() {
        return playlist_id;
    }

    public void setPlaylist_id(long playlist_id) {
        this.playlist_id = playlist_id;
    }

    public List<VideoInfo> getShow_list() {
        return show_list;
    }

    public void setShow_list(List<VideoInfo> show_list) {
        this.show_list = show_list;
    }

}
