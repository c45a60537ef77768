package com.weibo.planetvideo.video.detail;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.video.detail2.VideoDetailFragment;

public class VideoDetailPageFragment extends BasePageFragment {

    private VideoDetailFragment presenter;

    public static VideoDetailPageFragment newInstance(Bundle args) {
        VideoDetailPageFragment fragment = new VideoDetailPageFragment();
        // Null args become an empty Bundle, so the page always has arguments to read.
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        presenter = new VideoDetailFragment(this);
        return presenter;
    }

    public boolean hasContent() {
        // False until createPage has run.
        return presenter != null && presenter.handleIntentArgs();
    }
}
