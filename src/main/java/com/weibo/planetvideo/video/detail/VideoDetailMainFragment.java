/*
 * Page fragment whose presenter is a VideoDetailFragment2, created in createPage. Its public
 * methods pass video info, mute, reload and refresh requests on to that presenter, so they depend
 * on createPage having run first. Its page type is "video_detail".
 */
package com.weibo.planetvideo.video.detail;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.video.detail2.VideoDetailFragment2;

public class VideoDetailMainFragment extends BasePageFragment {
    public VideoDetailFragment2 presenter;

    public static VideoDetailMainFragment newInstance(Bundle args) {
        VideoDetailMainFragment fragment = new VideoDetailMainFragment();
        // Null arguments are replaced by an empty Bundle, so getArguments on an instance made here
        // is never null.
        fragment.setArguments(args == null ? new Bundle() : args);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        presenter = new VideoDetailFragment2(this);
        return presenter;
    }

    @Override
    public void refreshPage(Bundle arguments) {
        // A refresh with null arguments is ignored, and the presenter is not notified.
        if (arguments != null) {
            presenter.onPageRefreshed(arguments);
        }
    }

    /**
     * This method, applyMute and reload dereference presenter directly, so they may only be called
     * after createPage.
     */
    public VideoInfo getVideoInfo() {
        return presenter.getVideoInfo();
    }

    /**
     * Returns whatever the presenter's play-mode handling reports for the given mute flag.
     */
    public boolean applyMute(boolean mute) {
        return presenter.handlePlayMode(mute);
    }

    public void reload() {
        presenter.reloadVideo();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void transferTempArguments() {
        // Unlike the other delegating methods, this tolerates a presenter that has not been
        // created yet.
        if (presenter != null) {
            presenter.dismissMiniPlayerBottom();
        }
    }

    @Override
    public String getPageType() {
        return "video_detail";
    }
}
