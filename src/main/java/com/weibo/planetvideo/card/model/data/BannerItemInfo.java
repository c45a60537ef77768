/*
 * Holds one banner entry as three plain mutable strings, an id, a scheme and an image URL, each
 * read and written only through its own getter and setter.
 */
package com.weibo.planetvideo.card.model.data;

import com.weibo.planetvideo.card.actions.BaseActionsWrapper;

public class BannerItemInfo extends BaseActionsWrapper {
    private String banner_id;
    private String scheme;
    private String img_url;

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getImg_url() {
        return img_url;
    }

    public void setImg_url(String img_url) {
        this.img_url = img_url;
    }
}
