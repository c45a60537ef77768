package com.weibo.planetvideo.singleton.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.singleton.page.SearchPage;

public class SearchPageFragment extends BasePageFragment {

    private SearchPage page4;

    public static SearchPageFragment newInstance(Bundle args) {
        SearchPageFragment fragment = new SearchPageFragment();
        // Null becomes an empty Bundle; a non-null Bundle is attached as the same object, not a
        // copy.
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        page4 = new SearchPage(this);
        return page4;
    }

    @Override
    public boolean canSwitchTo(BasePageFragment to) {
        // Valid only after createPage has assigned page4.
        return page4.isCurrentPage(to);
    }
}
