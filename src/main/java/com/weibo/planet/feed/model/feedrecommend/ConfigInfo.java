/*
 * Holds four string flags and turns each into a boolean through its own is-method, which is true
 * only when the field holds exactly "1".
 */
package com.weibo.planet.feed.model.feedrecommend;

import android.text.TextUtils;

public class ConfigInfo {
    public static String VIDEO_INTRODUCE = "VIDEO_INTRODUCE";
    public static String FEED_BACK_DISPLAY = "FEED_BACK_DISPLAY";
    public static String DETAIL_ALBUM = "DETAIL_ALBUM";

    private String video_window_on;
    private String video_introduce;
    private String feed_back_display;
    private String detail_album;

    public boolean isVideo_window_on() {
        // The isEmpty test keeps a null field away from equals, so null gives false, and "0" or
        // "true" also give false.
        return !TextUtils.isEmpty(video_window_on) && video_window_on.equals("1");
    }

    public boolean isDetail_album() {
        return !TextUtils.isEmpty(detail_album) && detail_album.equals("1");
    }

    public boolean isVideo_introduce() {
        return !TextUtils.isEmpty(video_introduce) && video_introduce.equals("1");
    }

    public boolean isFeed_back_display() {
        return !TextUtils.isEmpty(feed_back_display) && feed_back_display.equals("1");
    }
}
