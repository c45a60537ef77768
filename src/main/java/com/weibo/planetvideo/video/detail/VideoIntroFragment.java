/*
 * Page fragment whose presenter is a VideoIntroPage. Its arguments are a copy of the caller's
 * bundle with "channel" set to "video_intro" and "feature" set to "video_detail". bindVideoInfo
 * passes new info to the presenter, and its page type is "video_detail".
 */
package com.weibo.planetvideo.video.detail;

import android.os.Bundle;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.VideoPageFragment;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.video.detail2.VideoIntroPage;

public class VideoIntroFragment extends VideoPageFragment {

    private VideoIntroPage presenter;

    public static VideoIntroFragment newInstance(Bundle bundle) {
        VideoIntroFragment fragment = new VideoIntroFragment();
        // The caller's bundle is copied into a new one, so the two fixed keys written next go into
        // the copy. Any channel or feature values in the input are overwritten.
        Bundle args = new Bundle();
        if (bundle != null) {
            args.putAll(bundle);
        }
        args.putString("channel", "video_intro");
        args.putString("feature", "video_detail");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected AbsPage createPage() {
        presenter = new VideoIntroPage(this);
        return presenter;
    }

    public void bindVideoInfo(VideoInfo videoInfo) {
        // This may only be called after createPage, since presenter is null before then.
        presenter.updateVideoInfo(videoInfo);
    }

    @Override
    public String getPageType() {
        return "video_detail";
    }
}
