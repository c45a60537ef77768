/*
 * Page fragment that hosts a VideoDetailPage as its presenter, created in createPage. Its
 * arguments carry a VideoInfo under "video_info", and updateIntroInfo passes a new VideoInfo to
 * the first VideoIntroFragment among its child fragments. It allows switching to any target page
 * and reports the page type "video_detail".
 */
package com.weibo.planetvideo.video.detail;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.base.VideoPageFragment;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.video.detail2.VideoDetailPage;

import java.util.List;

public class VideoDetailContainerFragment extends VideoPageFragment {

    private VideoDetailPage presenter;

    @Override
    protected AbsPage createPage() {
        // The presenter is kept in a field, but nothing else in this class reads it.
        presenter = new VideoDetailPage(this);
        return presenter;
    }

    public static VideoDetailContainerFragment newInstance(Bundle args) {
        VideoDetailContainerFragment fragment = new VideoDetailContainerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public static Bundle buildArguments(VideoInfo videoInfo) {
        Bundle bundle = new Bundle();
        // The VideoInfo under "video_info" is the only entry this bundle holds.
        bundle.putSerializable("video_info", videoInfo);
        return bundle;
    }

    public void updateIntroInfo(VideoInfo videoInfo) {
        // Only direct children of this fragment's child manager are searched. If no
        // VideoIntroFragment is attached, the info is dropped, and if several are attached only
        // the first is updated.
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof VideoIntroFragment) {
                VideoIntroFragment introFragment = (VideoIntroFragment) fragment;
                introFragment.bindVideoInfo(videoInfo);
                break;
            }
        }
    }

    @Override
    public boolean canSwitchTo(BasePageFragment targetFragment) {
        // Switching is allowed to any target fragment, including null.
        return true;
    }

    @Override
    public String getPageType() {
        return "video_detail";
    }
}
