/*
 * Gender value with icon URLs at three sizes, which Gson maps from gender, icon_url, icon_hd_url
 * and icon_large_url into package-private fields with getters and setters.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

public class PlanetGender extends BaseType {
    @SerializedName("gender")
    int gender;
    @SerializedName("icon_url")
    String icon_url;
    @SerializedName("icon_hd_url")
    String icon_hd_url;

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setIcon_url(String icon_url) {
        this.icon_url = icon_url;
    }

    public String getIcon_hd_url() {
        return icon_hd_url;
    }

    public void setIcon_hd_url(String icon_hd_url) {
        this.icon_hd_url = icon_hd_url;
    }

    public String getIcon_large_url() {
        return icon_large_url;
    }

    public void setIcon_large_url(String icon_large_url) {
        this.icon_large_url = icon_large_url;
    }

    /**
     * Declared after the accessors, but Gson binds it by the annotation, so field order does not
     * affect parsing.
     */
    @SerializedName("icon_large_url")
    String icon_large_url;
}
