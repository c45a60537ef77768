/*
 * Contract for a tab fragment: refresh on request and expose the BasePageFragment behind it.
 * AbsPage skips status bar updates for pages hosted in it.
 */
package com.weibo.planetvideo.base;

public interface TabPage {
    void refresh();

    BasePageFragment getTabPage();
}
