/*
 * Page fragment whose presenter is a VideoDetailFragment, created in createPage. Its arguments can
 * be swapped in place through updateArguments, and hasContent asks the presenter to handle the
 * current arguments.
 */
package com.weibo.planetvideo.video.detail;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.video.detail2.VideoDetailFragment;

public class VideoDetailPageFragment extends BasePageFragment {

    private VideoDetailFragment presenter;

    public static VideoDetailPageFragment newInstance(Bundle args) {
        VideoDetailPageFragment fragment = new VideoDetailPageFragment();
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        presenter = new VideoDetailFragment(this);
        return presenter;
    }

    /**
     * Replaces the arguments in place, so the page, which holds the same Bundle, reads the new ones.
     */
    public void updateArguments(Bundle args) {
        Bundle current = getArguments();
        // Nothing happens if no arguments were ever set or the new bundle is null. Instances made
        // by newInstance always have a non-null bundle.
        if (current != null && args != null) {
            current.clear();
            current.putAll(args);
        }
    }

    public boolean hasContent() {
        // Returns false before createPage has run. Otherwise each call runs the presenter's
        // argument handling again and returns its result.
        return presenter != null && presenter.handleIntentArgs();
    }
}
