/*
 * Creates the fragment that hosts a FeedbackPage, with its arguments forced to channel and feature
 * both set to feedback.
 */
package com.weibo.planetvideo.singleton.fragment;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.singleton.page.FeedbackPage;

public class FeedbackFragment extends BasePageFragment {

    public static FeedbackFragment newInstance(Bundle args) {
        FeedbackFragment fragment = new FeedbackFragment();
        // Copying into a new bundle leaves the caller's bundle unchanged, and a null bundle yields
        // only the two fixed values.
        Bundle newArgs = new Bundle();
        if (args != null) {
            newArgs.putAll(args);
        }
        // These overwrite any caller values; FeedPresenter checks feature before channel, so
        // feedback routing wins.
        newArgs.putString("channel", "feedback");
        newArgs.putString("feature", "feedback");
        fragment.setArguments(newArgs);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        return new FeedbackPage(this);
    }
}
