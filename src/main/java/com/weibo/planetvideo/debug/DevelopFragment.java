/*
 * Fragment shell for the developer settings page: newInstance always attaches a non-null arguments
 * Bundle, substituting an empty one for null, and createPage supplies a DevelopPresenter bound to
 * this fragment to build and run the page.
 */
package com.weibo.planetvideo.debug;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;

public class DevelopFragment extends BasePageFragment {

    public static DevelopFragment newInstance(Bundle bundle) {
        DevelopFragment developFragment = new DevelopFragment();
        if (bundle == null) {
            bundle = new Bundle();
        }
        developFragment.setArguments(bundle);
        return developFragment;
    }

    @Override
    protected AbsPage createPage() {
        return new DevelopPresenter(this);
    }
}
