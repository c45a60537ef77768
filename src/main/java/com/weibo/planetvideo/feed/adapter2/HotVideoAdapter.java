/*
 * Supplies hot-list video rows. Each VideoInfo item gets an item_hot_video layout wrapped in a
 * VideoViewHolder, which then binds the model. The overrides cast and forward to the protected
 * inflateHotVideo and bindHotVideo, so a subclass can change either step.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.view.VideoViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;

public class HotVideoAdapter extends AdapterDelegate {

    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return inflateHotVideo(parent);
    }

    @Override
    protected void onBindViewHolder(Object data, WeiboViewHolder holder, int position) {
        // The holder cast holds because onCreateViewHolder returns the VideoViewHolder built by
        // inflateHotVideo, unless a subclass overrides that.
        bindHotVideo((VideoInfo) data, (VideoViewHolder) holder, position);
    }

    @Override
    public Class getModelType() {
        return VideoInfo.class;
    }

    protected VideoViewHolder inflateHotVideo(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_hot_video, parent, false);
        return new VideoViewHolder(view);
    }

    protected void bindHotVideo(VideoInfo model, VideoViewHolder holder, int position) {
        // Only the model is handed over; position is dropped.
        holder.bind(model);
    }
}
