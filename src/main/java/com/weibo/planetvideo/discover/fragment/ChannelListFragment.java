/*
 * Fragment that hosts a ChannelListPage. Its static factory always sets an argument bundle, and
 * createPage builds the page bound to this fragment.
 */
package com.weibo.planetvideo.discover.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.discover.page.ChannelListPage;

public class ChannelListFragment extends BasePageFragment {
    public static ChannelListFragment newInstance(Bundle bundle) {
        ChannelListFragment fragment = new ChannelListFragment();
        // An empty Bundle stands in for null, so getArguments() never returns null for fragments
        // made here.
        if (bundle == null) {
            bundle = new Bundle();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new ChannelListPage(this);
    }
}
