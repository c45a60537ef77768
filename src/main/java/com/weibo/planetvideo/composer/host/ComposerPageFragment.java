/*
 * Hosts CoverSelectFragment as the page of a BasePageFragment. newInstance sets the given bundle
 * as arguments, or a new empty bundle when null.
 */
package com.weibo.planetvideo.composer.host;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.composer.fragment.CoverSelectFragment;

public class ComposerPageFragment extends BasePageFragment {

    public static ComposerPageFragment newInstance(Bundle args) {
        ComposerPageFragment fragment = new ComposerPageFragment();

        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new CoverSelectFragment(this);
    }
}
