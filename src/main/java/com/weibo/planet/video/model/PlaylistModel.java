/*
 * One page of playlist feed items, plus the cursor for the next page.
 */
package com.weibo.planet.video.model;

import com.weibo.planet.feed.model.star.FeedItem;

import java.util.List;

/**
 * 播放列表
 */

public class PlaylistModel {
    public List<FeedItem> data;
    public long next_cursor;
}
