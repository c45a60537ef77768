/*
 * Displays RecommendData items as video rows using item_left_display_video__layout and a
 * VideoItemHolder built with the weibo context. The constructor stores a page tag and a
 * DefaultAdapterManager. Each bind forwards the unwrapped VideoInfo, the position, the page tag
 * and the whole RecommendData item to the holder.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.RecommendData;
import com.weibo.planetvideo.feed.view.VideoItemHolder;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

public class RecommendVideoAdapter extends AdapterDelegate<RecommendData, WeiboViewHolder> {
    /**
     * Stored by the constructor; no other member of this class reads it.
     */
    private DefaultAdapterManager callback;
    /**
     * Fixed for the life of the adapter and passed unchanged into every VideoItemHolder.bind call.
     */
    private String pageTag;

    public RecommendVideoAdapter(String pageTag, DefaultAdapterManager callback) {
        this.pageTag = pageTag;
        this.callback = callback;
    }

    @Override
    protected void onBindViewHolder(RecommendData item, WeiboViewHolder viewHolder, int position) {
        // The cast depends on createVideoHolder, which is declared to return a VideoItemHolder.
        bindRecommendData(item, (VideoItemHolder) viewHolder, position);
    }

    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return createVideoHolder(parent);
    }

    protected VideoItemHolder createVideoHolder(ViewGroup parent) {
        // Uses the same layout and holder type as VideoInfoAdapter, inflated with the application
        // context.
        View view = LayoutInflater.from(BaseApp.getApp()).inflate(R.layout.item_left_display_video__layout, parent, false);
        return new VideoItemHolder(view, getWeiboContext());
    }

    protected void bindRecommendData(RecommendData item, VideoItemHolder viewHolder, int position) {
        // The holder receives the unwrapped VideoInfo and also the original item, so it still has
        // access to the RecommendData wrapper.
        viewHolder.bind(item.getVideoInfo(), position, pageTag, item);
    }

    @Override
    public Class getModelType() {
        return RecommendData.class;
    }
}
