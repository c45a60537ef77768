/*
 * Fragment whose page is a BrowserFragment2 built around this fragment.
 */
package com.weibo.planetvideo.browser;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;

public class BrowserFragment extends BasePageFragment {

    public static BrowserFragment newInstance(Bundle args) {
        BrowserFragment fragment = new BrowserFragment();
        // Copying into a fresh Bundle means the fragment always gets non-null arguments, even when
        // args is null.
        Bundle bundle = new Bundle();
        if (args != null) {
            bundle.putAll(args);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new BrowserFragment2(this);
    }
}
