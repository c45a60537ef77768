/*
 * A plain record of one search: the key entered and a long date value.
 */
package com.weibo.planetvideo.feed.model;

public class SearchData {
    public String searchKey;
    public long date;
}
