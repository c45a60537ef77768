/*
 * Hosts a VideoListPage; newInstance sets the given bundle, which may be null, directly as the
 * fragment arguments without copying it.
 */
package com.weibo.planetvideo.singleton.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.singleton.page.VideoListPage;

public class ItemPageFragment extends BasePageFragment {

    public static ItemPageFragment newInstance(Bundle args) {
        ItemPageFragment fragment = new ItemPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new VideoListPage(this);
    }
}
