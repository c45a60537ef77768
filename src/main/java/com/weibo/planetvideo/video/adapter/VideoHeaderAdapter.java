/*
 * Binds a VideoInfo model to the intro header row. It finds the header view inside the row and
 * passes it the host context, then the video. Type matching and binding both forward to protected
 * hooks that subclasses can override.
 */
package com.weibo.planetvideo.video.adapter;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.ItemViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.LayoutDelegate;
import com.weibo.planetvideo.video.view.VideoYoutubeIntroHeaderView;

public class VideoHeaderAdapter extends LayoutDelegate {

    @Override
    protected boolean isForViewType(Object model, int position) {
        return matchesVideo((VideoInfo) model, position);
    }

    @Override
    protected void onBindViewHolder(Object model, WeiboViewHolder holder, int position) {
        bindVideo((VideoInfo) model, (ItemViewHolder) holder, position);
    }

    @Override
    public Class getModelType() {
        return VideoInfo.class;
    }

    /**
     * Defers to the base matching unless a subclass narrows it.
     */
    protected boolean matchesVideo(VideoInfo model, int position) {
        return super.isForViewType(model, position);
    }

    protected void bindVideo(VideoInfo model, ItemViewHolder holder, int position) {
        // Hands the host context to the header view first and the video second.
        VideoYoutubeIntroHeaderView headerView = (VideoYoutubeIntroHeaderView) holder.findView(R.id.video_youtube_intro_header_view);
        headerView.setHost(getWeiboContext());
        headerView.bindVideo(model);
    }

    @Override
    public int getLayoutId() {
        return R.layout.video_youtube_intro_header_layout;
    }
}
