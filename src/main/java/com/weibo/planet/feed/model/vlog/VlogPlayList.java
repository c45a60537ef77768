/*
 * Playlist model holding an id string and an int playlist_type behind plain accessors, extending
 * BaseType from its imported package.
 */
package com.weibo.planet.feed.model.vlog;

import com.weibo.planetvideo.feed.model.vlog.BaseType;

public class VlogPlayList extends BaseType {
    private String id;
    private int playlist_type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getPlaylist_type() {
        return playlist_type;
    }

    public void setPlaylist_type(int playlist_type) {
        this.playlist_type = playlist_type;
    }
}
