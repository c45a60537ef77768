/*
 * Holds two counts that Gson fills from the JSON keys watch_later_count and my_favorites_count; an
 * absent key leaves zero.
 */
package com.weibo.planetvideo.model;

import com.google.gson.annotations.SerializedName;

public class FavoriteCounts {
    @SerializedName("watch_later_count")
    private int watchLaterCount;

    @SerializedName("my_favorites_count")
    private int myFavoritesCount;

    public int getWatchLaterCount() {
        return this.watchLaterCount;
    }

    public int getMyFavoritesCount() {
        return this.myFavoritesCount;
    }
}
