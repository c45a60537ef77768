/*
 * Groups a playlist's id and name with a list of recommendation entries and a long cursor value,
 * and the list starts empty.
 */
package com.weibo.planet.discover.model;

import com.weibo.planet.feed.model.feedrecommend.RecommendData;

import java.util.ArrayList;
import java.util.List;

public class PlayListDetailWrapper {
    public String playlist_id;
    public String playlist_name;
    public long next_cursor;
    public List<RecommendData> data = new ArrayList<>();
}
