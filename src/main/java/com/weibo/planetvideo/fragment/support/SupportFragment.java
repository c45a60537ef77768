package com.weibo.planetvideo.fragment.support;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weibo.planetvideo.fragment.FragmentHelper;
import com.weibo.planetvideo.fragment.anim.FragmentAnimArgs;

/**
 * Fragment base that reports when it really becomes visible to the user or stops being so:
 * onFragmentResume runs when it is resumed, not hidden and user-visible; onFragmentPause when one
 * of these ends. It also keeps the animations used when it is pushed and manages child pages.
 */
public abstract class SupportFragment extends Fragment {

    private boolean fragmentVisible;
    private FragmentAnimArgs animArgs;

    /**
     * The fragment became visible to the user.
     */
    public void onFragmentResume() {
    }

    /**
     * The fragment is no longer visible to the user.
     */
    public void onFragmentPause() {
    }

    public boolean isFragmentVisible() {
        return fragmentVisible;
    }

    @Override
    public void onResume() {
        super.onResume();
        dispatchVisible(!isHidden() && getUserVisibleHint());
    }

    @Override
    public void onPause() {
        super.onPause();
        dispatchVisible(false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (isResumed()) {
            dispatchVisible(!hidden && getUserVisibleHint());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isResumed()) {
            dispatchVisible(isVisibleToUser && !isHidden());
        }
    }

    private void dispatchVisible(boolean visible) {
        if (visible == fragmentVisible) {
            return;
        }
        fragmentVisible = visible;
        if (visible) {
            onFragmentResume();
        } else {
            onFragmentPause();
        }
    }

    public void setAnimArgs(FragmentAnimArgs animArgs) {
        this.animArgs = animArgs;
    }

    public FragmentAnimArgs getAnimArgs() {
        return animArgs;
    }

    /**
     * Adds a child page into the container with its own animations; with addToBackStack it can be
     * taken off again by popChildFragment.
     */
    public void addChildFragment(Fragment fragment, int containerId, boolean addToBackStack) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (fragment instanceof SupportFragment) {
            FragmentAnimArgs args = ((SupportFragment) fragment).getAnimArgs();
            if (args != null) {
                transaction.setCustomAnimations(args.enter, args.exit, args.popEnter, args.popExit);
            }
        }
        transaction.add(containerId, fragment, fragment.getClass().getName());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().getName());
        }
        transaction.commitAllowingStateLoss();
    }

    public void popChildFragment() {
        FragmentManager manager = getChildFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        }
    }

    /**
     * Pops the activity's pages down to the one of class popTo (that one too when includeTarget),
     * then pushes fragment. A root page, which has no back stack entry, stays and only the pages
     * above it are popped.
     */
    public void navigateTo(SupportFragment fragment, Class<?> popTo, boolean includeTarget) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        String name = popTo.getName();
        boolean found = false;
        for (int i = 0; i < manager.getBackStackEntryCount(); i++) {
            if (name.equals(manager.getBackStackEntryAt(i).getName())) {
                found = true;
                break;
            }
        }
        if (found) {
            manager.popBackStackImmediate(name, includeTarget ? FragmentManager.POP_BACK_STACK_INCLUSIVE : 0);
        } else if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStackImmediate(manager.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        FragmentHelper.showFragment(activity, fragment);
    }
}
