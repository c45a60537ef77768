/*
 * Supplies the tab's page by creating a MinePage with this fragment, keeping it in presenter and
 * returning it.
 */
package com.weibo.planetvideo.page;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.TabPageFragment;
import com.weibo.planetvideo.mine.MinePage;

public class VideoListFragment extends TabPageFragment {

    private MinePage presenter;

    @Override
    protected AbsPage createPage() {
        presenter = new MinePage(this);
        return presenter;
    }
}
