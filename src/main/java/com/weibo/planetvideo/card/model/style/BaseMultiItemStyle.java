/*
 * Extends the card style with left and right offsets and one nested BaseItemStyle for the card's
 * items.
 */
package com.weibo.planetvideo.card.model.style;

import com.google.gson.annotations.SerializedName;

public class BaseMultiItemStyle extends BaseCardStyle {
    @SerializedName("left_offset")
    public float leftOffset;
    @SerializedName("right_offset")
    public float rightOffset;
    @SerializedName("item_style")
    public BaseItemStyle itemStyle;

    public BaseMultiItemStyle() {
    }
}
