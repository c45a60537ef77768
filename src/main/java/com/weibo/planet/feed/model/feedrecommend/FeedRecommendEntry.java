/*
 * Carries one page of recommended feed content: a type and a title, a list of RecommendData items,
 * the RecomTransData block sent with them, and the cursor for the next page.
 */
package com.weibo.planet.feed.model.feedrecommend;

import com.weibo.planet.feed.model.vlog.BaseType;

import java.util.ArrayList;

public class FeedRecommendEntry extends BaseType {
    /**
     * Starts at -1, so an entry whose cursor was never set reads as -1 rather than 0.
     */
    private long next_cursor = -1;
    private String type;
    private String title;
    private RecomTransData recom_trans_data;
    private ArrayList<RecommendData> data;


    public long getNext_cursor() {
        return next_cursor;
    }

    public void setNext_cursor(long next_cursor) {
        this.next_cursor = next_cursor;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public RecomTransData getRecom_trans_data() {
        return recom_trans_data;
    }

    public void setRecom_trans_data(RecomTransData recom_trans_data) {
        this.recom_trans_data = recom_trans_data;
    }

    /**
     * The item list lives in the field named data, and these two accessors are its only getter and
     * setter.
     */
    public ArrayList<RecommendData> getRecom_item_list() {
        return data;
    }

    public void setRecom_item_list(ArrayList<RecommendData> recom_item_list) {
        this.data = recom_item_list;
    }
}
