/*
 * Cover tag whose private fields Gson fills from img_url, shown and display_quality, exposed
 * through plain getters and setters.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.google.gson.annotations.SerializedName;
import com.weibo.planetvideo.framework.base.BaseType;

public class CoverTag extends BaseType{
    @SerializedName("img_url")
    private String imgUrl;
    @SerializedName("shown")
    private boolean isShown;
    /**
     * The serialized key is display_quality, so renaming the Java field or its accessors leaves
     * the JSON unchanged.
     */
    @SerializedName("display_quality")
    private int displayuality;

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public boolean isShown() {
        return isShown;
    }

    public void setShown(boolean isShown) {
        this.isShown = isShown;
    }

    public int getDisplayuality() {
        return displayuality;
    }

    public void setDisplayuality(int displayuality) {
        this.displayuality = displayuality;
    }
}
