/*
 * Hosts a CardListPage on the PageFragment base; newInstance returns the plain Fragment type and
 * sets the given bundle as arguments without copying.
 */
package com.weibo.planetvideo.singleton.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.PageFragment;
import com.weibo.planetvideo.singleton.page.CardListPage;

public class ListPageFragment extends PageFragment {

    public static Fragment newInstance(Bundle args) {
        ListPageFragment fragment = new ListPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new CardListPage(this);
    }

}
