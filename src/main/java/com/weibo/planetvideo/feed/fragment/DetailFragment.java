/*
 * Fragment host for the search page: createPage returns a new HomeSearchPage bound to this
 * fragment, and newInstance sets a non-null arguments bundle.
 */
package com.weibo.planetvideo.feed.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.TabPageFragment;
import com.weibo.planetvideo.feed.page.HomeSearchPage;

/**
 * 搜索页 Fragment。
 * <p>业务逻辑下沉到 {@link HomeSearchPage}，本类只负责 Fragment 宿主生命周期。
 */
public class DetailFragment extends TabPageFragment {

    /**
     * A null argument becomes an empty Bundle, so the fragment's arguments are never null.
     */
    public static DetailFragment newInstance(Bundle bundle) {
        DetailFragment fragment = new DetailFragment();
        if (bundle == null) {
            bundle = new Bundle();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new HomeSearchPage(this);
    }
}
