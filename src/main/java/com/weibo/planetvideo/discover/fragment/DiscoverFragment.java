/*
 * Fragment on PageFragment rather than BasePageFragment, with no factory method; createPage
 * returns a DiscoverFeedPage bound to this fragment.
 */
package com.weibo.planetvideo.discover.fragment;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.PageFragment;
import com.weibo.planetvideo.discover.page.DiscoverFeedPage;

public class DiscoverFragment extends PageFragment {
    @Override
    protected AbsPage createPage() {
        return new DiscoverFeedPage(this);
    }
}
