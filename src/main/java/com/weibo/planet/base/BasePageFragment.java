/*
 * Creates the page view through the PageDelegate a subclass supplies, and passes resume, pause and
 * destroy to that delegate only when the page is really the one on top. onResume picks one of
 * three rules: nested pages defer to their parent and root, video detail pages resume at once, and
 * other pages scan the page fragment manager's list from its end. The state field records the last
 * transition forwarded, so repeated callbacks, including those from onHiddenChanged, do not track
 * or forward twice.
 */
package com.weibo.planet.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.l;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.umeng.analytics.MobclickAgent;
import com.weibo.planet.framework.base.PlanetBaseFragment;
import com.weibo.planet.system.MainTabActivity;
import com.weibo.planet.system.PlanetApplication;
import com.weibo.planet.video.util.VideoPlayManager;

import java.util.HashMap;

public abstract class BasePageFragment extends PlanetBaseFragment {

    protected PageDelegate pageDelegate;

    /**
     * Starts as Create, so an onPause before any tracked resume does nothing.
     */
    private State state = State.Create;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Arguments are never null by the time createPageDelegate runs.
        ensureArguments();
        pageDelegate = createPageDelegate();
        // The container's context is used, so a null container would throw here; init runs before
        // the delegate is asked for its view.
        pageDelegate.init(container.getContext());
        return pageDelegate.getView();
    }

    protected void ensureArguments() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
    }

    protected abstract PageDelegate createPageDelegate();

    public static enum State {
        Create, Resume, Pause, Destroy
    }

    @Override
    public void onResume() {
        super.onResume();
        // No delegate means onCreateView has not run yet, so there is nothing to forward.
        if (pageDelegate == null) {
            return;
        }
        // Stops double counting when onResume and onHiddenChanged(false) both reach a page that is
        // already resumed.
        if (state == State.Resume) {
            return;
        }
        if (!getUserVisibleHint()) {
            return;
        }

        // A nested page resumes only when its topmost ancestor is already resumed and its direct
        // parent accepts it through canResumeWith; with no parent it never resumes here. Parent
        // and root are cast to BasePageFragment, so they must be of that type.
        if (this instanceof NestedPage) {
            if (getParentFragment() != null) {
                BasePageFragment rootFragment = (BasePageFragment) findRootFragment(this);
                if (rootFragment.getState() == State.Resume) {
                    BasePageFragment parentFragment = (BasePageFragment) getParentFragment();
                    if (parentFragment.canResumeWith(this)) {
                        trackResume();
                    }
                }
            }
            return;
        } else if (TextUtils.equals(getPageType(), "video_detail")) {
            trackResume();
            return;
        }

        l fragmentManager = MainTabActivity.instance.getPageFragmentManager();

        // walk the fragments from the top of the stack down
        for (int i = fragmentManager.e().size() - 1; i >= 0; i--) {

            Fragment fragment = fragmentManager.e().get(i);

            // The first BasePageFragment found from the end decides the outcome, except a video
            // detail page with hidden controls, which is passed over; other fragments are skipped.
            if (fragment instanceof BasePageFragment) {

                BasePageFragment basePageFragment = (BasePageFragment) fragment;

                // When the top page is a tab page, this page resumes only if it is the activity's
                // current fragment.
                if (TextUtils.equals(basePageFragment.getPageType(), "tab")) {
                    if (MainTabActivity.instance.getCurrentFragment() == this) {
                        trackResume();
                    }
                    return;
                }

                if (TextUtils.equals(basePageFragment.getPageType(), "video_detail")) {
                    if (!VideoPlayManager.getInstance().isControlsVisible()) {
                        continue;
                    }
                }

                // For example, with pages [A, B] and this page being A, B is met first and A is
                // not resumed.
                if (fragment == this) {
                    trackResume();
                }
                return;
            }
        }
    }

    private void trackResume() {

        HashMap<String, String> map = new HashMap<String, String>();

        map.put("uicode", getUiCode());

        MobclickAgent.onEvent(PlanetApplication.getContext(), "002", map);

        // Page start and end use the same simple class name, so they pair up per page class.
        MobclickAgent.onPageStart(getClass().getSimpleName());
        // Setting Resume here is what later lets onPause call trackPause.
        state = State.Resume;
        pageDelegate.onResume();
    }

    private void trackPause() {

        MobclickAgent.onPageEnd(getClass().getSimpleName());
        state = State.Pause;
        pageDelegate.onPause();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (pageDelegate == null) {
            return;
        }
        // Only a resumed page is paused, so a page that was never resumed gets no pause.
        if (state != State.Resume) {
            return;
        }

        trackPause();
    }

    public State getState() {
        return state;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageDelegate == null) {
            return;
        }
        // The delegate is destroyed at most once.
        if (state == State.Destroy) {
            return;
        }
        state = State.Destroy;
        pageDelegate.onDestroy();
    }

    @Override
    public String getUiCode() {
        return "none";
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Showing and hiding reuse the onResume and onPause checks, so hiding a page that was
        // never resumed does nothing.
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onResume();
        } else {
            onPause();
        }
    }

    /**
     * onResume compares this value with "tab" and "video_detail".
     */
    public String getPageType() {
        return "normal";
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    public boolean isDelegateReady() {
        return pageDelegate.isReady();
    }

    /**
     * Walks getParentFragment until it is null; a fragment with no parent returns itself.
     */
    public Fragment findRootFragment(Fragment fragment) {
        while (true) {

            if (fragment.getParentFragment() != null) {
                fragment = fragment.getParentFragment();
                continue;
            }
            return fragment;
        }
    }

    /**
     * Whether the given child page may resume while this fragment is its parent.
     */
    public boolean canResumeWith(BasePageFragment childFragment) {
        return true;
    }

}
