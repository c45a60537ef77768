/*
 * Gson model for one selectable recommendation category: background images for the normal and
 * checked states, an int id, a checked flag, and text with its color, int size and style.
 */
package com.weibo.planetvideo.account.models;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

public class RecommendCategory extends BaseType {

    @SerializedName("bgImg")
    public String bgImg;
    @SerializedName("checkedBgImg")
    public String checkedBgImg;
    @SerializedName("id")
    public int id;
    @SerializedName("isChecked")
    public boolean isChecked;
    @SerializedName("text")
    public String text;
    @SerializedName("textColor")
    public String textColor;
    @SerializedName("textSize")
    public int textSize;
    @SerializedName("textStyle")
    public int textStyle;
}
