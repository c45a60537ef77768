/*
 * Pairs a Fragment with its title and an optional int type id; fragment and title are fixed at
 * construction.
 */
package com.weibo.planetvideo.feed.model;

import androidx.fragment.app.Fragment;

/**
 * ViewPager 的一页：页面的 Fragment 和标题
 */
public class ViewPagerFragmentsEntity {
    private final Fragment fragment;
    private final String title;
    /**
     * Stays 0 when the two-argument constructor is used.
     */
    private int typeId;

    public ViewPagerFragmentsEntity(Fragment fragment, String title) {
        this.fragment = fragment;
        this.title = title;
    }

    public ViewPagerFragmentsEntity(Fragment fragment, String title, int typeId) {
        this(fragment, title);
        this.typeId = typeId;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public String getTitle() {
        return title;
    }

    public int getTypeId() {
        return typeId;
    }
}
