package com.weibo.planetvideo.feed.fragment;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.feed.page.RecommendFeedPage;

/**
 * 卡片列表 Fragment。
 * <p>业务逻辑下沉到 {@link com.weibo.planetvideo.feed.page.RecommendFeedPage}，
 * 本类只负责 Fragment 宿主生命周期。继承自 {@link FeedListFragment} 复用 CardListListenerRegistry 能力。
 */
public class SubListFragment extends FeedListFragment {

    /**
     * Follows the same rule as FeedListFragment: only a listener registered before creation is
     * passed to the page.
     */
    @Override
    protected AbsPage createPage() {
        RecommendFeedPage page = new RecommendFeedPage(this);
        if (listener != null) {
            page.setCallback(listener);
        }
        return page;
    }
}
