/*
 * Hosts a HomeTabPage and passes on a CardListListener registered through
 * CardListListenerRegistry. The listener reaches the page only inside createPage, so register must
 * be called before the page is created; refresh forwards to the page once it exists.
 */
package com.weibo.planetvideo.feed.fragment;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.PageFragment;
import com.weibo.planetvideo.feed.cardlist.CardListListener;
import com.weibo.planetvideo.feed.cardlist.CardListListenerRegistry;
import com.weibo.planetvideo.feed.page.HomeTabPage;

/**
 * 视频列表 Fragment。
 * <p>完全委托给 {@link HomeTabPage} 处理，本类只转发生命周期。
 */
public class FeedListFragment extends PageFragment implements CardListListenerRegistry {
    /**
     * Protected so that subclasses building a different page can hand the same listener to it.
     */
    protected CardListListener listener;

    @Override
    protected AbsPage createPage() {
        HomeTabPage homeTabPage = new HomeTabPage(this);
        if (listener != null) {
            homeTabPage.setCallback(listener);
        }
        return homeTabPage;
    }

    public void refresh() {
        // Does nothing before createPage has run; after that the cast relies on page being the
        // HomeTabPage built by createPage.
        if (page == null) {
            return;
        }
        ((HomeTabPage) page).refresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void register(CardListListener listener) {
        this.listener = listener;
    }
}
