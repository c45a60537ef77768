/*
 * A Serializable page of CardItem entries as read by Gson, with the paging cursor taken from the
 * next_cursor key; the item list starts empty, not null.
 */
package com.weibo.planetvideo.feed.model.star;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.model.CardItem;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Card数据列表的公共结构体
 */
public class CardListWrapper implements Serializable {
    public String type;
    public long page;
    @SerializedName("next_cursor")
    public long nextCursor;
    public ArrayList<CardItem> data = new ArrayList<>();
}
