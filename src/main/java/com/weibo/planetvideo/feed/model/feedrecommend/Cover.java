/*
 * A mutable holder of an image's URL, width and height, with plain getters and setters that check
 * nothing.
 */
package com.weibo.planetvideo.feed.model.feedrecommend;

import com.weibo.planetvideo.framework.base.BaseType;

/**
 * 视频封面图
 */
public class Cover extends BaseType {
    private String url;
    /**
     * Width and height are 0 until set or parsed.
     */
    private int width;
    private int height;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
