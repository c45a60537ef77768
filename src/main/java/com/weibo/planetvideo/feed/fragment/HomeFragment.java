/*
 * Hosts a HomePage and applies incoming bundles to it by refreshing the page and then selecting
 * the tab the bundle names.
 */
package com.weibo.planetvideo.feed.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.TabPageFragment;
import com.weibo.planetvideo.feed.page.HomePage;

/**
 * 首页 Fragment。
 * <p>业务逻辑下沉到 {@link HomePage}，本类只负责 Fragment 宿主生命周期和 Bundle 处理。
 */
public class HomeFragment extends TabPageFragment {

    @Override
    protected AbsPage createPage() {
        return new HomePage(this);
    }

    public void applyBundle(Bundle bundle) {
        // refreshPage runs before the tab is selected; page must already exist and be the HomePage
        // from createPage.
        refreshPage(bundle);
        ((HomePage) page).selectTabFromBundle(bundle);
    }
}
