/*
 * Adds a cover style, read from the cover_style key, to the base card style; it stays null when
 * that key is absent.
 */
package com.weibo.planetvideo.card.model.style;

import com.google.gson.annotations.SerializedName;

public class SingleVideoInfoCardStyle extends BaseCardStyle {

    @SerializedName("cover_style")
    public CoverStyle coverStyle;

    public SingleVideoInfoCardStyle() {
    }
}
