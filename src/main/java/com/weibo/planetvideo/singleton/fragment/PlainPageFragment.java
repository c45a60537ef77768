/*
 * Hosts a SearchVideoPage on the PageFragment base; newInstance sets the given bundle as arguments
 * without copying and returns it typed as a plain Fragment.
 */
package com.weibo.planetvideo.singleton.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.PageFragment;
import com.weibo.planetvideo.singleton.page.SearchVideoPage;

public class PlainPageFragment extends PageFragment {

    public static Fragment newInstance(Bundle args) {
        PlainPageFragment fragment = new PlainPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new SearchVideoPage(this);
    }
}
