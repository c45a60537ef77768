/*
 * Holds two counters for a user: the number of favorites and the number of watch-later items not
 * yet finished. Each has a plain getter and setter.
 */
package com.weibo.planet.feed.model.feedrecommend;

import com.weibo.planetvideo.feed.model.vlog.BaseType;

public class UserCountEntry extends BaseType {

    /**
     * Both counts default to 0 when never set, and no setter rejects negative values.
     */
    private int favorite_count;
    private int watch_later_not_finish_count;


    public int getFavorite_count() {
        return favorite_count;
    }

    public void setFavorite_count(int favorite_count) {
        this.favorite_count = favorite_count;
    }

    public int getWatch_later_not_finish_count() {
        return watch_later_not_finish_count;
    }

    public void setWatch_later_not_finish_count(int watch_later_not_finish_count) {
        this.watch_later_not_finish_count = watch_later_not_finish_count;
    }
}
