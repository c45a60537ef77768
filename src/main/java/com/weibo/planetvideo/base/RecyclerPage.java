/*
 * ImmediatePage base that connects a RecyclerView's scrolling to a ScrollAnimManager while the
 * page is resumed. The listener is added in onResume and removed in onPause.
 */
package com.weibo.planetvideo.base;

import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.video.view.ScrollAnimManager;

/**
 * 抽象出一层方便使用 RecyclerView 的时候，进行视频联动播放逻辑
 */
public abstract class RecyclerPage extends ImmediatePage{


    protected ScrollAnimManager videoView;
    /**
     * Built once, on the first resume when both a manager and a RecyclerView are available, then
     * reused.
     */
    private ScrollAnimManager.RecyclerScrollListener scrollListener;

    public RecyclerPage(BaseFragment fragment) {
        super(fragment);
    }

    public void setVideoView(ScrollAnimManager videoView) {
        this.videoView = videoView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoView != null) {
            // If getRecyclerView returns null nothing is attached, and creation is tried again on
            // the next resume.
            if(scrollListener == null) {
                RecyclerView recyclerView = getRecyclerView();
                if(recyclerView != null) {
                    scrollListener = new ScrollAnimManager.RecyclerScrollListener(recyclerView);
                    scrollListener.setPreloadCount(getPreloadCount());
                }
            }

            if(scrollListener != null) {
                // Added on every resume, matching the removal in onPause.
                videoView.addScrollListener(scrollListener);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (videoView != null && scrollListener != null) {
            videoView.removeScrollListener(scrollListener);
        }
    }

    protected RecyclerView getRecyclerView() {
        return null;
    }

    /**
     * Passed to the scroll listener when it is created; 3 unless overridden.
     */
    public int getPreloadCount() {
        return 3;
    }
}
