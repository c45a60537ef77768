/*
 * Gson model for a page of recommendation categories: a cursor, a RecommendHeader, the category
 * list read from the "category" key, and a minimum selection count.
 */
package com.weibo.planetvideo.account.models;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

import java.util.ArrayList;

public class RecommendCategoryEntry extends BaseType {

    @SerializedName("cursor")
    public int cursor;
    @SerializedName("header")
    public RecommendHeader header;
    @SerializedName("category")
    public ArrayList<RecommendCategory> list;
    @SerializedName("minimum_selection_count")
    public int minimumSelectionCount;
}
