/*
 * Fragment that builds its page by reflection from a class given to newInstance, so a page type
 * needs no fragment subclass of its own.
 */
package com.weibo.planetvideo.base;

import android.os.Bundle;

import com.weibo.planetvideo.framework.base.BaseFragment;

import java.lang.reflect.Constructor;

public class PageLoaderFragment extends BasePageFragment {

    /**
     * Set only through newInstance; createPage relies on it being non-null.
     */
    private Class pageClass;

    public static BasePageFragment newInstance(Class pageClass, Bundle bundle) {
        PageLoaderFragment fragment = new PageLoaderFragment();
        fragment.setPageClass(pageClass);
        // A null bundle becomes an empty one, so the page always gets non-null arguments.
        fragment.setArguments(bundle == null? new Bundle(): bundle);
        return fragment;
    }

    private void setPageClass(Class page) {
        this.pageClass = page;
    }

    @Override
    protected AbsPage createPage() {
        try {
            // pageClass needs a constructor that takes exactly BaseFragment. Any exception is
            // rethrown with its cause.
            Constructor constructor = pageClass.getDeclaredConstructor(BaseFragment.class);
            return (AbsPage) constructor.newInstance(this);
        } catch (Exception e) {
            throw new RuntimeException("Cannot create page " + pageClass, e);
        }
    }
}
