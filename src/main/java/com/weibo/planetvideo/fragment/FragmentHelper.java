package com.weibo.planetvideo.fragment;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weibo.planetvideo.fragment.anim.FragmentAnimArgs;
import com.weibo.planetvideo.fragment.support.SupportFragment;

import java.util.List;

/**
 * Page stack of an activity kept in its FragmentManager: pages are pushed into the content layout
 * (or, as overlays, into the top layout) with a back stack entry each, the page beneath is hidden,
 * and popping brings it back.
 */
public class FragmentHelper {

    public static void showFragment(FragmentActivity activity, SupportFragment fragment) {
        push(activity, fragment, R.id.base_root_content_layout);
    }

    public static void showOverlay(FragmentActivity activity, SupportFragment fragment) {
        push(activity, fragment, R.id.top_fragment_layout);
    }

    private static void push(FragmentActivity activity, SupportFragment fragment, int containerId) {
        if (activity == null || fragment == null) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        FragmentAnimArgs args = fragment.getAnimArgs();
        if (args != null) {
            transaction.setCustomAnimations(args.enter, args.exit, args.popEnter, args.popExit);
        }
        Fragment top = getTopFragment(activity);
        if (top != null && containerId == R.id.base_root_content_layout) {
            transaction.hide(top);
        }
        String tag = fragment.getClass().getName();
        transaction.add(containerId, fragment, tag);
        transaction.addToBackStack(tag);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns the newest shown fragment of the content or top layout, or null.
     */
    public static Fragment getTopFragment(FragmentActivity activity) {
        if (activity == null) {
            return null;
        }
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (int i = fragments.size() - 1; i >= 0; i--) {
            Fragment fragment = fragments.get(i);
            if (fragment == null || !fragment.isAdded() || fragment.isHidden()) {
                continue;
            }
            if (fragment.getId() == R.id.base_root_content_layout || fragment.getId() == R.id.top_fragment_layout) {
                return fragment;
            }
        }
        return null;
    }

    public static void popFragment(FragmentActivity activity) {
        popFragments(activity, 1);
    }

    /**
     * Pops up to count pushed pages; the root page is never popped.
     */
    public static void popFragments(FragmentActivity activity, int count) {
        if (activity == null || count <= 0) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        int entries = manager.getBackStackEntryCount();
        if (entries == 0) {
            return;
        }
        int index = Math.max(0, entries - count);
        manager.popBackStack(manager.getBackStackEntryAt(index).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
