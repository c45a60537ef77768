/*
 * Fragment shell for the host picker: newInstance always sets a non-null arguments Bundle,
 * substituting an empty one for null, and createPage supplies a HostSelectPresenter bound to this
 * fragment.
 */
package com.weibo.planetvideo.debug;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;

public class HostSelectFragment extends BasePageFragment {
    public static HostSelectFragment newInstance(Bundle bundle) {
        HostSelectFragment developFragment = new HostSelectFragment();
        if (bundle == null) {
            bundle = new Bundle();
        }
        developFragment.setArguments(bundle);
        return developFragment;
    }

    @Override
    protected AbsPage createPage() {
        return new HostSelectPresenter(this);
    }
}
