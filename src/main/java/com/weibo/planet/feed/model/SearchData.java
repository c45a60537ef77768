/*
 * One saved search, stored as the two columns of the searchData table, with searchKey as the
 * primary key.
 */
package com.weibo.planet.feed.model;

public class SearchData {
    public String searchKey;
    public long date;
}
