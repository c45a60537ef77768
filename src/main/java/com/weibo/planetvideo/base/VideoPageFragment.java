/*
 * Nested fragment that hands its ScrollAnimManager to a RecyclerPage whether the manager arrives
 * before or after the page exists.
 */
package com.weibo.planetvideo.base;

import com.weibo.planetvideo.video.view.ScrollAnimManager;

/**
 * 关联视频播放的页面基类，把 ScrollAnimManager 传给 RecyclerPage
 */

public abstract class VideoPageFragment extends PageFragment {

    /**
     * Kept so a page created later still receives the manager in onPageCreated.
     */
    private ScrollAnimManager videoView;

    public void setVideoView(ScrollAnimManager videoView) {
        this.videoView = videoView;
        if (page != null && page instanceof RecyclerPage) {
            ((RecyclerPage) page).setVideoView(videoView);
        }
    }

    /**
     * Runs right after createPage and before the page inflates, so the page has the manager before
     * its first onResume.
     */
    @Override
    protected void onPageCreated() {
        super.onPageCreated();
        if (page != null && page instanceof RecyclerPage) {
            ((RecyclerPage) page).setVideoView(videoView);
        }
    }
}
