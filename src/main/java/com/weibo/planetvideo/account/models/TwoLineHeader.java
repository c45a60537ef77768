/*
 * Gson model for a header with a title and a description, their colors and float sizes, and two
 * select-all flags. parseColor turns a color string into an Android color int.
 */
package com.weibo.planetvideo.account.models;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

public class TwoLineHeader extends BaseType {

    @SerializedName("title")
    public String title;
    @SerializedName("desc")
    public String desc;
    @SerializedName("titleColor")
    public String titleColor;
    @SerializedName("titleSize")
    public float titleSize;
    @SerializedName("descColor")
    public String descColor;
    @SerializedName("descSize")
    public float descSize;
    @SerializedName("isCheckedAll")
    public boolean isCheckedAll;
    @SerializedName("showChbAll")
    public boolean isShowChbAll;

    /**
     * Returns 0, a fully transparent color, whenever Color.parseColor throws, because every
     * exception is swallowed.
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
