/*
 * Holds one radius for each of the four corners, each mapped by Gson from its snake_case key and 0
 * when missing.
 */
package com.weibo.planetvideo.card.model.style;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

public class Corner extends BaseType {
    @SerializedName("left_top")
    public float leftTop;
    @SerializedName("right_top")
    public float rightTop;
    @SerializedName("left_bottom")
    public float leftBottom;
    @SerializedName("right_bottom")
    public float rightBottom;
}
