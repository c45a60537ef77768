/*
 * Holds a page number and the feed items on that page, and the list starts empty.
 */
package com.weibo.planet.discover.model;

import com.weibo.planet.feed.model.star.FeedItem;

import java.util.ArrayList;
import java.util.List;

public class RankList {
    public int page;
    public List<FeedItem> data = new ArrayList<>();
}
