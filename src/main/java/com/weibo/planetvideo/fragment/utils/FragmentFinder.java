package com.weibo.planetvideo.fragment.utils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

/**
 * Looks up fragments of a given class in a FragmentManager.
 */
public class FragmentFinder {

    /**
     * Returns the newest fragment of exactly this class held by the manager, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T find(FragmentManager manager, Class<T> cls) {
        if (manager == null || cls == null) {
            return null;
        }
        List<Fragment> fragments = manager.getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment != null && fragment.getClass() == cls) {
                return (T) fragment;
            }
        }
        return null;
    }

    public static <T extends Fragment> T findFragment(FragmentManager manager, Class<T> cls) {
        return find(manager, cls);
    }
}
