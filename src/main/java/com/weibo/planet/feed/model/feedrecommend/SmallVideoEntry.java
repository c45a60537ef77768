/*
 * One page of short-video items held as RecommendData, with the cursor for fetching the next page.
 */
package com.weibo.planet.feed.model.feedrecommend;

import com.weibo.planet.feed.model.vlog.BaseType;

import java.util.ArrayList;

public class SmallVideoEntry extends BaseType {
    /**
     * Defaults to 0 when never set, unlike FeedRecommendEntry, whose cursor starts at -1.
     */
    private long next_cursor;
    private ArrayList<RecommendData> show_list;

    public long getNext_cursor() {
        return next_cursor;
    }

    public void setNext_cursor(long next_cursor) {
        this.next_cursor = next_cursor;
    }

    public ArrayList<RecommendData> getShow_list() {
        return show_list;
    }

    public void setShow_list(ArrayList<RecommendData> show_list) {
        this.show_list = show_list;
    }
}
