package com.weibo.planetvideo.feed.model;

import androidx.fragment.app.Fragment;

/**
 * ViewPager 的一页：页面的 Fragment 和标题
 */
public class ViewPagerFragmentsEntity {
    private final Fragment fragment;
    private final String title;

    public ViewPagerFragmentsEntity(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }
}
