/*
 * Nested tab fragment whose refresh forwards to its page and whose page type is "tab".
 */
package com.weibo.planetvideo.base;

/**
 * Tab 页的 Fragment 基类
 */

public abstract class TabPageFragment extends PageFragment implements TabPage{

    @Override
    public void refresh() {
        if (page == null) {
            return;
        }
        // The page must implement Refreshable, or this cast throws ClassCastException.
        Refreshable refreshable = (Refreshable) page;
        refreshable.refresh();
    }

    @Override
    public String getPageType() {
        return "tab";
    }

    @Override
    public BasePageFragment getTabPage() {
        return this;
    }
}
