/*
 * Holds the style every card shares: a business type number, margin and padding edges, per-corner
 * radii, and a background color and image URL. Gson reads each field from the JSON key named in
 * @SerializedName, or from the field name where there is none.
 */
package com.weibo.planetvideo.card.model.style;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

public class BaseCardStyle extends BaseType {
    @SerializedName("business_type")
    public int businessType;
    public Edge margin;
    public Edge padding;
    @SerializedName("corner_radius")
    public Corner cornerRadius;
    @SerializedName("bg_color")
    public String bgColor;
    @SerializedName("bg_img_url")
    public String bgImgUrl;

    public BaseCardStyle() {
    }
}
