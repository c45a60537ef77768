/*
 * A mutable holder of three strings (an image, a text and a scheme) with plain getters and
 * setters; all three start as null.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.weibo.planetvideo.framework.base.BaseType;

/**
 * 个人页上的投票入口：图标、文字和点击后打开的 scheme
 */
public class PickVoteInfo extends BaseType {
    private String image;
    private String text;
    /**
     * The scheme is stored as given and is not validated here.
     */
    private String scheme;

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
