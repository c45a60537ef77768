/*
 * Fragment whose page is a MySubscriptionPage. Its static factory always attaches an argument
 * bundle, and createPage binds the page to this fragment.
 */
package com.weibo.planetvideo.discover.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.discover.page.MySubscriptionPage;

public class ChannelFeedFragment extends BasePageFragment {
    public static ChannelFeedFragment newInstance(Bundle bundle) {
        ChannelFeedFragment fragment = new ChannelFeedFragment();
        // Null input is replaced by an empty Bundle, so the fragment always has arguments set once
        // this factory returns.
        if (bundle == null) {
            bundle = new Bundle();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new MySubscriptionPage(this);
    }
}
