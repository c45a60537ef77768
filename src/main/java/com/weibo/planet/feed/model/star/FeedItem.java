/*
 * Raw feed entry whose type string selects how FeedItemConversion parses data.
 */
package com.weibo.planet.feed.model.star;

public class FeedItem {
    public String type;
    public Object data;
}
