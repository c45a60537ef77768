/*
 * Makes the discover category list Refreshable: refresh scrolls to the top and starts a pull
 * refresh, and does nothing while listView is still null.
 */
package com.weibo.planetvideo.feed.page;

import com.weibo.planetvideo.base.Refreshable;
import com.weibo.planetvideo.discover.page.CategoryListPage;
import com.weibo.planetvideo.framework.base.BaseFragment;

/**
 * 发现 tab：分类列表（discovery/category），再次点击 tab 时回到顶部并刷新。
 */
public class DiscoverPage extends CategoryListPage implements Refreshable {

    public DiscoverPage(BaseFragment host) {
        super(host);
    }

    @Override
    public void refresh() {
        if (listView != null) {
            listView.scrollToTopAndRefresh();
        }
    }
}
