/*
 * Maps a channel key to a title string from the app's resources. A null bundle, a missing or empty
 * key and an unknown key all give an empty string.
 */
package com.weibo.planetvideo.utils.channel;

import android.os.Bundle;
import android.text.TextUtils;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.base.BaseApp;

/**
 * The title shown for a list page, from the "channel" argument the page was opened with.
 */
public class ChannelTitle {

    public static String getChannelTitle(Bundle arguments) {
        // Bundle.getString gives null for a missing key, which forChannel treats as empty.
        return arguments == null ? "" : forChannel(arguments.getString("channel"));
    }

    /**
     * Returns "" for a channel with no title of its own.
     */
    public static String forChannel(String channel) {
        if (TextUtils.isEmpty(channel)) {
            return "";
        }
        int res;
        switch (channel) {
            case "history":
                res = R.string.channel_title_history;
                break;
            case "fav":
                res = R.string.channel_title_fav;
                break;
            case "later":
                res = R.string.channel_title_later;
                break;
            case "fans":
                res = R.string.channel_title_fans;
                break;
            case "follow":
                res = R.string.channel_title_follow;
                break;
            case "black_list":
                res = R.string.channel_title_black_list;
                break;
            case "daily":
                res = R.string.channel_title_daily;
                break;
            case "ranking":
                res = R.string.channel_title_ranking;
                break;
            // Two keys share one title: both recommend_people and commend_user_list resolve to the
            // recommended-people string.
            case "recommend_people":
            case "commend_user_list":
                res = R.string.channel_title_recommend_people;
                break;
            default:
                // Returning here skips the resource lookup, so an unknown key never reaches
                // getString.
                return "";
        }
        // The string is resolved through the application object's resources at call time.
        return BaseApp.getApp().getString(res);
    }
}
