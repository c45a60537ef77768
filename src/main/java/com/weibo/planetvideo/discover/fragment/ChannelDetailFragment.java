/*
 * Fragment that hosts a ChannelDetailPage. Its static factory always attaches an argument bundle
 * to the new fragment, and createPage builds the page bound to this fragment.
 */
package com.weibo.planetvideo.discover.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.discover.page.ChannelDetailPage;

public class ChannelDetailFragment extends BasePageFragment {
    public static ChannelDetailFragment newInstance(Bundle bundle) {
        ChannelDetailFragment fragment = new ChannelDetailFragment();
        // A null argument becomes an empty Bundle, so after this factory getArguments() on the
        // fragment is non-null.
        if (bundle == null) {
            bundle = new Bundle();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new ChannelDetailPage(this);
    }
}
