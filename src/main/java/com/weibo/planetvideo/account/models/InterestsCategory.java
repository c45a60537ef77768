/*
 * Gson model for one selectable interest category: background images for the normal and checked
 * states, a numeric id and a separate id_str string, a checked flag, and text with its color,
 * float size and style.
 */
package com.weibo.planetvideo.account.models;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

public class InterestsCategory extends BaseType {

    @SerializedName("bgImg")
    public String bgImg;
    @SerializedName("checkedBgImg")
    public String checkedBgImg;
    @SerializedName("id")
    public long id;
    @SerializedName("id_str")
    public String idStr;
    @SerializedName("isChecked")
    public boolean isChecked;
    @SerializedName("text")
    public String text;
    @SerializedName("textColor")
    public String textColor;
    @SerializedName("textSize")
    public float textSize;
    @SerializedName("textStyle")
    public int textStyle;
}
