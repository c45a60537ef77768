/*
 * One page of feed items paired with a next_cursor value.
 */
package com.weibo.planet.feed.model.star;

import java.util.ArrayList;
import java.util.List;

public class FeedListWrapper {
    public List<FeedItem> data = new ArrayList<>();
    public long next_cursor;
}
