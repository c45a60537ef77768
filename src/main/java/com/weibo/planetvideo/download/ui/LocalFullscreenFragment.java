/*
 * Creates the fragment hosting LocalFullscreenPage. newInstance copies the caller's bundle into a
 * fresh arguments bundle, which stays empty when the bundle is null. createPage builds the page
 * bound to this fragment.
 */
package com.weibo.planetvideo.download.ui;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.base.PageMarker;

public class LocalFullscreenFragment extends BasePageFragment implements PageMarker {

    public static LocalFullscreenFragment newInstance(Bundle bundle) {
        LocalFullscreenFragment fragment = new LocalFullscreenFragment();
        Bundle arguments = new Bundle();
        if (bundle != null) {
            arguments.putAll(bundle);
        }
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new LocalFullscreenPage(this);
    }
}
