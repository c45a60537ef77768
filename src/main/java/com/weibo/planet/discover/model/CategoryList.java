/*
 * Holds one numbered page of feed items under a category name, and the item list starts out empty.
 */
package com.weibo.planet.discover.model;

import com.weibo.planet.feed.model.star.FeedItem;

import java.util.ArrayList;
import java.util.List;

public class CategoryList {
    public String category_name;
    public int page;
    public List<FeedItem> data = new ArrayList<>();
}
