/*
 * Hosts a CardListPage in a fragment: createPage builds a new CardListPage for this fragment, and
 * newInstance swaps a null bundle for an empty one before setting arguments. FeedTabFragment
 * extends this class and builds its own page instead.
 */
package com.weibo.planetvideo.feed.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.feed.page.CardListPage;

/**
 * 卡片列表 Fragment。
 * <p>业务逻辑下沉到 {@link CardListPage}，本类只负责 Fragment 宿主生命周期。
 */
public class FeedFragment extends BasePageFragment {

    public static FeedFragment newInstance(Bundle bundle) {
        FeedFragment fragment = new FeedFragment();
        if (bundle == null) {
            bundle = new Bundle();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new CardListPage(this);
    }
}
