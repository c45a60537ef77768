/*
 * Pages fragments in a ViewPager from a list of ViewPagerFragmentsEntity, where each entity
 * supplies the fragment and tab title for its position. As a state adapter it may destroy
 * off-screen fragments and keep their saved state. The overrides for item position, instantiation
 * and destruction only defer to the base class.
 */
package com.weibo.planetvideo.feed.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.weibo.planetvideo.feed.model.ViewPagerFragmentsEntity;

import java.util.ArrayList;
import java.util.List;

public class EntityPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Starts empty, so the pager shows no pages before setEntities.
     */
    private List<ViewPagerFragmentsEntity> entities = new ArrayList<>();

    public EntityPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Stores the given list reference itself and notifies the pager, and a null list is not
     * guarded. getItemPosition keeps the base behaviour, so fragments already created stay in
     * place when the list changes.
     */
    public void setEntities(List<ViewPagerFragmentsEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public Fragment getItem(int position) {
        // getItem is only called to create a fragment for a position that has none yet.
        return entities.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return entities.get(position).getTitle();
    }
}
