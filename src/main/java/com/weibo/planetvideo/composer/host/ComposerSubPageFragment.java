/*
 * Hosts PublishManageFragment as the page of a BasePageFragment. newInstance attaches the caller's
 * bundle itself as arguments, or a new empty bundle when none is given.
 */
package com.weibo.planetvideo.composer.host;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.composer.fragment.PublishManageFragment;

public class ComposerSubPageFragment extends BasePageFragment {

    public static ComposerSubPageFragment newInstance(Bundle args) {
        ComposerSubPageFragment fragment = new ComposerSubPageFragment();

        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }


    @Override
    protected AbsPage createPage() {
        return new PublishManageFragment(this);
    }
}
