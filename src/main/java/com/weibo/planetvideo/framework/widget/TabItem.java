package com.weibo.planetvideo.framework.widget;

/**
 * One tab of AppBottomNavigationBar: its icon and its title.
 */
public class TabItem {

    private final int iconRes;
    private final String title;

    public TabItem(int iconRes, String title) {
        this.iconRes = iconRes;
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }
}
