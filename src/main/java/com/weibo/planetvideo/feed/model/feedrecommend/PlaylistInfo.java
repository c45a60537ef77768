/*
 * A read-only pair of a long id and a title; with no setters, its values come only from the object
 * being filled from data.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.weibo.planetvideo.framework.base.BaseType;

/**
 * 视频所在的专辑
 */
public class PlaylistInfo extends BaseType {
    private long playlist_id;
    private String title;

    public long getPlaylist_id() {
        return playlist_id;
    }

    public String getTitle() {
        return title;
    }
}
