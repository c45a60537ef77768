/*
 * Hosts a SearchPage and delegates switch checks to it; a null argument bundle is replaced by an
 * empty one.
 */
package com.weibo.planetvideo.singleton.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.singleton.page.SearchPage;

public class SearchPageFragment extends BasePageFragment {

    /**
     * Assigned in createPage and read by canSwitchTo.
     */
    private SearchPage searchPage;

    public static SearchPageFragment newInstance(Bundle args) {
        SearchPageFragment fragment = new SearchPageFragment();
        // Substituting an empty bundle means getArguments returns a bundle here rather than null.
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        searchPage = new SearchPage(this);
        return searchPage;
    }

    @Override
    public boolean canSwitchTo(BasePageFragment to) {
        // Valid only after createPage has assigned searchPage.
        return searchPage.isCurrentPage(to);
    }
}
