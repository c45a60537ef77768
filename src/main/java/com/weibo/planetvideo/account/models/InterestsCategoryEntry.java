/*
 * Gson model for a page of interest categories: a cursor, a TwoLineHeader, the category list read
 * from the "category" key, and a minimum selection count.
 */
package com.weibo.planetvideo.account.models;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

import java.util.ArrayList;

public class InterestsCategoryEntry extends BaseType {

    @SerializedName("cursor")
    public int cursor;
    @SerializedName("header")
    public TwoLineHeader header;
    @SerializedName("category")
    public ArrayList<InterestsCategory> list;
    @SerializedName("minimum_selection_count")
    public int minimumSelectionCount;
}
