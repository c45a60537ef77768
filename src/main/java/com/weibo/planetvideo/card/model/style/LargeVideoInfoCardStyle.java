/*
 * Holds the style of a large video card as two nested parts, a header with its margin and avatar
 * size, and a body with margin, corner radius, background color and cover ratio, each read from
 * its own key.
 */
package com.weibo.planetvideo.card.model.style;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

public class LargeVideoInfoCardStyle extends BaseCardStyle {
    @SerializedName("header_style")
    public HeaderStyle headerStyle;
    @SerializedName("body_style")
    public BodyStyle bodyStyle;

    public static class HeaderStyle extends BaseType {
        public Edge margin;
        @SerializedName("avatar_style")
        public AvatarStyle avatarStyle;
    }

    public static class BodyStyle extends BaseType {

        /**
         * Since radius starts at NO_RADIUS, a body parsed without a radius key reads -1, not 0, so
         * -1 and 0 stay distinct. DEFAULT_RADIUS, 12, is kept here beside it.
         */
        public static final float NO_RADIUS = -1;
        public static final float DEFAULT_RADIUS = 12;

        public Edge margin;
        public float radius = NO_RADIUS;

        @SerializedName("bg_color")
        public String bgColor;
        @SerializedName("cover_ratio")
        public float coverRatio;
    }
}
