/*
 * Fragment that owns one AbsPage and forwards its lifecycle to it. The page is built by createPage
 * on the first onCreateView and reused for later views. Resume and pause reach the page through
 * onFragmentResume and onFragmentPause rather than onResume and onPause, and each step is recorded
 * in state, which isPageVisible and nested children read. Refresh bundles sent before the page
 * exists are kept in pendingArguments and nested into the arguments when the page is created.
 */
package com.weibo.planetvideo.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.weibo.planetvideo.feed.fragment.ContentFragment;
import com.weibo.planetvideo.framework.abtest.ABModeHolder;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.system.MainTabActivity;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayManager;

/**
 * 所有页的父类
 */
public abstract class BasePageFragment extends BaseFragment {

    public enum State {
        Create,
        Resume,
        Pause,
        Destroy
    }

    protected AbsPage page;
    /**
     * Moves Create to Resume and Pause through resumePage and pausePage, and becomes Destroy once
     * in onDestroyView.
     */
    private State state = State.Create;
    private Bundle resultData;
    /**
     * Holds a refresh bundle received while page was still null.
     */
    private Bundle pendingArguments;

    protected abstract AbsPage createPage();

    /**
     * A parent can veto whether a nested child counts as visible; the default allows every child.
     */
    public boolean canSwitchTo(BasePageFragment basePageFragment) {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the view is recreated, the existing page and its root are returned without
        // inflating again.
        ensureArguments();
        if (page != null) {
            return page.getRoot();
        }
        // Order: create page, hand over pending arguments, run the onPageCreated hook, then let
        // the page inflate its view.
        page = createPage();
        transferTempArguments();
        onPageCreated();
        page.onCreateView(getContext());
        return page.getRoot();
    }

    private void transferTempArguments() {
        if (pendingArguments != null) {
            Bundle bundle = getArguments();
            if (bundle == null) {
                bundle = new Bundle();
            }
            // The pending bundle is nested under "key_temp_arguments" and then cleared so it is
            // delivered once.
            bundle.putBundle("key_temp_arguments", pendingArguments);
            pendingArguments = null;
        }
    }

    protected void ensureArguments() {
        // Skipped once state is saved, because setArguments on an added fragment throws
        // IllegalStateException at that point.
        if (getArguments() == null && !isStateSaved()) {
            setArguments(new Bundle());
        }
    }

    /**
     * 在Page被创建之后调用，在此处可以将crete的page进一步处理。
     */
    protected void onPageCreated() {
    }

    public AbsPage getPage() {
        return page;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Needs an existing, resumed page with user-visible hint. A nested page also needs a parent, a
     * resumed root fragment and the parent's canSwitchTo approval.
     */
    public boolean isPageVisible() {
        super.onResume();
        if (page == null) {
            return false;
        }
        if (state != State.Resume) {
            return false;
        }
        if (!getUserVisibleHint()) {
            return false;
        }
        if (this instanceof NestedPage) {
            return getParentFragment() != null
                    && ((BasePageFragment) getRootFragment(this)).getState() == State.Resume
                    && ((BasePageFragment) getParentFragment()).canSwitchTo(this);
        } else {
            // A video detail page counts as visible with no stack check.
            if (TextUtils.equals(getPageType(), "video_detail")) {
                return true;
            }
            if (getActivity() == null) {
                return false;
            }
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Walks the activity's fragments from last added to first. The first ContentFragment
            // means visible; the first tab page is visible only if it is the activity's
            // toolbar-mode page. Any other BasePageFragment decides by identity.
            for (int index = fragmentManager.getFragments().size() - 1; index >= 0; index--) {
                Fragment fragment = fragmentManager.getFragments().get(index);
                if (fragment instanceof ContentFragment) {
                    return true;
                }
                if (fragment instanceof BasePageFragment) {
                    BasePageFragment parent = (BasePageFragment) fragment;
                    if (TextUtils.equals(parent.getPageType(), "tab")) {
                        return ((MainTabActivity) getActivity()).applyToolbarMode() == this;
                    }
                    // 画中画播放中的视频详情页被跳过，继续向下查找
                    if (!TextUtils.equals(parent.getPageType(), "video_detail") || !YoutubePlayManager.getInstance().isPip()) {
                        // Example: with fragments [this, detail in picture-in-picture], the detail
                        // page is skipped and the walk reaches this, so it returns true.
                        return fragment == this;
                    }
                }
            }
        }
        return false;
    }

    /**
     * In follow mode the page resumes unconditionally; otherwise it needs an existing page and a
     * true user-visible hint, or state stays unchanged.
     */
    private void resumePage() {
        if (ABModeHolder.isFollowMode()) {
            UmengUtils.onPageStart(getClass().getSimpleName());
            state = State.Resume;
            page.onResume();
        } else {
            if (page != null && getUserVisibleHint()) {
                UmengUtils.onPageStart(getClass().getSimpleName());
                state = State.Resume;
                page.onResume();
            }
        }
    }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        resumePage();
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        pausePage();
    }

    /**
     * Always marks Pause and pauses the page, with no visibility check.
     */
    private void pausePage() {
        UmengUtils.onPageEnd(getClass().getSimpleName());
        state = State.Pause;
        page.onPause();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public State getState() {
        return state;
    }

    public String getPageType() {
        return "normal";
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (page == null) {
            return;
        }
        // The state check keeps page.onDestroyView from running twice.
        if (state != State.Destroy) {
            state = State.Destroy;
            page.onDestroyView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        page.onStop();
    }

    public boolean handleBackPressed() {
        return page.onBackPressed();
    }

    /**
     * Walks up parent fragments recursively and returns the topmost one, or the argument itself
     * when it has no parent.
     */
    public Fragment getRootFragment(Fragment fragment) {
        return fragment.getParentFragment() != null ? getRootFragment(fragment.getParentFragment()) : fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        page.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Stores request code, result code and the intent (an empty one when null) under fixed keys
     * for getResultData.
     */
    public void saveResult(int requestCode, int resultCode, Intent intent) {
        resultData = new Bundle();
        resultData.putInt("requestCode", requestCode);
        resultData.putInt("resultCode", resultCode);
        if (intent == null) {
            intent = new Intent();
        }
        resultData.putParcelable("intent", intent);
    }

    public Bundle getResultData() {
        return resultData;
    }

    /**
     * Before the page exists the bundle is kept for creation time; a second early refresh replaces
     * the first.
     */
    public void refreshPage(Bundle bundle) {
        if (page == null) {
            pendingArguments = bundle;
            return;
        }
        page.onPageRefreshed(bundle);
    }

}
