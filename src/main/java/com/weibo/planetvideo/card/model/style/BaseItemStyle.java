/*
 * Holds the style for the items inside a card: a cell style number, an avatar style, an item
 * color, sizes for radius, ratio, margins, the gap between items and the video cover, and a banner
 * auto-scroll interval.
 */
package com.weibo.planetvideo.card.model.style;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

public class BaseItemStyle extends BaseType {

    @SerializedName("cell_style")
    public int cellStyle;
    @SerializedName("avatar_style")
    public AvatarStyle avatarStyle;
    @SerializedName("item_color")
    public String itemColor;

    public float radius;

    public float ratio;

    @SerializedName("banner_autoScrollInterval")
    public float bannerAutoScrollInterval;

    @SerializedName("margin_left")
    public float marginLeft;
    @SerializedName("margin_right")
    public float marginRight;

    @SerializedName("item_gap")
    public float itemGap;

    @SerializedName("video_cover_width")
    public float videoCoverWidth;

    @SerializedName("video_cover_height")
    public float videoCoverHeight;

    public BaseItemStyle() {
    }
}
