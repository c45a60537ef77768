/*
 * Hosts a DiscoverPage as a tab. It replaces FeedFragment's page with a DiscoverPage, reports
 * itself as the tab page, labels its page type "tab", and forwards refresh to the page through the
 * Refreshable interface.
 */
package com.weibo.planetvideo.feed.fragment;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.base.NestedPage;
import com.weibo.planetvideo.base.Refreshable;
import com.weibo.planetvideo.base.TabPage;
import com.weibo.planetvideo.feed.page.DiscoverPage;

/**
 * Tab 页 Fragment。
 * <p>业务逻辑下沉到 {@link DiscoverPage}，本类只负责 Fragment 宿主生命周期。
 */
public class FeedTabFragment extends FeedFragment implements TabPage, NestedPage {

    @Override
    protected AbsPage createPage() {
        return new DiscoverPage(this);
    }

    @Override
    public BasePageFragment getTabPage() {
        return this;
    }

    @Override
    public void refresh() {
        // Does nothing before the page exists; the cast assumes the page built by createPage
        // implements Refreshable.
        if (page == null) {
            return;
        }
        ((Refreshable) page).refresh();
    }

    @Override
    public String getPageType() {
        return "tab";
    }
}
