/*
 * Hosts VideoPreviewFragment as the page of a BasePageFragment. newInstance uses the given
 * arguments bundle itself, or an empty one when null.
 */
package com.weibo.planetvideo.composer.host;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.composer.fragment.VideoPreviewFragment;

public class ComposerExtraFragment extends BasePageFragment {

    public static ComposerExtraFragment newInstance(Bundle args) {
        ComposerExtraFragment fragment = new ComposerExtraFragment();

        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new VideoPreviewFragment(this);
    }
}
