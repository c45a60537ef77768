/*
 * Hosts VideoAlbumPage as the page of a BasePageFragment. newInstance sets the caller's bundle
 * directly as arguments, or an empty bundle when null.
 */
package com.weibo.planetvideo.composer.host;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.composer.fragment.VideoAlbumPage;

public class ComposerMediaFragment extends BasePageFragment {

    public static ComposerMediaFragment newInstance(Bundle args) {
        ComposerMediaFragment fragment = new ComposerMediaFragment();

        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new VideoAlbumPage(this);
    }
}
