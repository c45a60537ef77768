/*
 * Wraps a single int read from the play_start_time JSON key, left at 0 when the key is absent.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

public class PlayStartInfo extends BaseType {
    @SerializedName("play_start_time")
    private int playStartTime;

    public int getPlayStartTime() {
        return playStartTime;
    }

    public void setPlayStartTime(int playStartTime) {
        this.playStartTime = playStartTime;
    }
}
