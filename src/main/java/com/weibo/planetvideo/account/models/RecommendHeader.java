/*
 * Gson model for a recommendation header with title and description text, their colors and their
 * sizes, all kept as strings, plus a parseColor helper.
 */
package com.weibo.planetvideo.account.models;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

public class RecommendHeader extends BaseType {

    @SerializedName("desc")
    public String desc;
    @SerializedName("descColor")
    public String descColor;
    @SerializedName("descSize")
    public String descSize;
    /**
     * Filled from the JSON key "titleSize" despite the field name.
     */
    @SerializedName("titleSize")
    public String textSize;
    @SerializedName("title")
    public String title;
    @SerializedName("titleColor")
    public String titleColor;

    /**
     * Yields 0, a fully transparent color, if Color.parseColor throws.
     */
    public int parseColor(String colorString) {
        int color = 0;
        try {
            color = Color.parseColor(colorString);
        } catch (Exception e) {
            //do nothing
        }
        return color;
    }
}
