/*
 * Contract for a listener that can refresh, receive a DefaultAdapterManager and load its next
 * page.
 */
package com.weibo.planetvideo.base;

import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

public interface LifeCycleListener {
    void refresh();

    void setAdapterManager(DefaultAdapterManager manager);

    void loadNextPage();
}
