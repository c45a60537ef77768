/*
 * Data for one entrance of a multi-entrance card: title, icon and scheme, all strings with
 * unchecked setters, so any of them may be null.
 */
package com.weibo.planetvideo.card.model.data;

import com.weibo.planetvideo.card.actions.BaseActionsWrapper;

/**
 * 多入口卡片的一个入口：图标、标题和 scheme
 */
public class MultiEntranceInfoData extends BaseActionsWrapper {
    private String title;
    private String icon;
    private String scheme;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }
}
