/*
 * Holds the style of a user card on top of the base card style: an avatar size, text sizes and
 * margins, and a button's size, text size and follow-state style numbers. Each nested style is
 * parsed by Gson from its own key and stays null when that key is absent.
 */
package com.weibo.planetvideo.card.model.style;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

public class CommonUserCardStyle extends BaseCardStyle {
    @SerializedName("avatar_style")
    public AvatarStyle avatarStyle;
    @SerializedName("text_style")
    public TextStyle textStyle;
    @SerializedName("button_style")
    public ButtonStyle buttonStyle;

    public CommonUserCardStyle() {
    }

    public static class TextStyle extends BaseType {
        /**
         * Defaults to false when the key is absent.
         */
        @SerializedName("desc2_show")
        public boolean desc2Show;
        @SerializedName("title_size")
        public float titleSize;
        @SerializedName("desc_size")
        public float descSize;
        @SerializedName("desc2_size")
        public float desc2Size;

        @SerializedName("title_bottom_margin")
        public float titleBottomMargin;
    }

    public static class ButtonStyle extends BaseType {
        public float width;
        public float height;
        @SerializedName("text_size")
        public float textSize;
        /**
         * These three are plain ints with no named values here; each reads 0 when missing.
         */
        @SerializedName("follow_type")
        public int followType;
        @SerializedName("unfollow_style")
        public int unfollowStyle;
        @SerializedName("followed_style")
        public int followedStyle;
    }
}
