/*
 * Hosts VideoContributePage in a BasePageFragment, giving it a fresh Bundle into which the
 * caller's arguments are copied.
 */
package com.weibo.planetvideo.composer.host;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.composer.fragment.VideoContributePage;

public class ComposerCopyArgsFragment extends BasePageFragment {

    public static ComposerCopyArgsFragment newInstance(Bundle args) {
        ComposerCopyArgsFragment fragment = new ComposerCopyArgsFragment();
        Bundle bundle = new Bundle();
        if (args != null) {
            // putAll copies the mappings, so later changes to the caller's bundle do not reach
            // this fragment.
            bundle.putAll(args);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new VideoContributePage(this);
    }
}
