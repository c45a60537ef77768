/*
 * Pager adapter over a fixed list of page fragments with a parallel title array.
 * FragmentPagerAdapter keeps each fragment it has created in memory.
 */
package com.weibo.planetvideo.feed.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.weibo.planetvideo.base.BasePageFragment;

import java.util.ArrayList;
import java.util.List;

public class FeedPagerAdapter extends FragmentPagerAdapter {

    private List<BasePageFragment> pages;
    private String[] titles;

    public FeedPagerAdapter(FragmentManager fm, List<BasePageFragment> pages, String[] titles) {
        super(fm);
        // A null list becomes empty, so getCount returns 0 and no position is requested.
        this.pages = pages == null ? new ArrayList<>() : pages;
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        return isEmpty() ? null : pages.get(position);
    }

    @Override
    public int getCount() {
        return isEmpty() ? 0 : pages.size();
    }

    public boolean isEmpty() {
        return pages == null || pages.size() == 0;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are indexed in step with pages, so the array must be at least as long as the page
        // list.
        return titles[position];
    }

}
