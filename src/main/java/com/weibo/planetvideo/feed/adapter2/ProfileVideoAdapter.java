/*
 * Renders RecommendData items as profile video rows. Creation inflates layout_prifle_video_item
 * and builds a RecVideoHolder with the delegate's weibo context. Binding unwraps the item's
 * VideoInfo and passes it to the holder with the row position, so the holder never sees the
 * RecommendData wrapper.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.RecommendData;
import com.weibo.planetvideo.feed.view.RecVideoHolder;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;

public class ProfileVideoAdapter extends AdapterDelegate<RecommendData, WeiboViewHolder> {
    public ProfileVideoAdapter() {
    }

    @Override
    protected void onBindViewHolder(RecommendData item, WeiboViewHolder viewHolder, int position) {
        // The cast depends on createProfileVideoHolder, which is declared to return a
        // RecVideoHolder.
        bindProfileVideo(item, (RecVideoHolder) viewHolder, position);
    }

    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return createProfileVideoHolder(parent);
    }

    protected RecVideoHolder createProfileVideoHolder(ViewGroup parent) {
        View view = LayoutInflater.from(BaseApp.getApp()).inflate(R.layout.layout_prifle_video_item, parent, false);
        // The holder receives getWeiboContext at creation time, so that context must already be
        // set when the list first creates rows.
        return new RecVideoHolder(view, getWeiboContext());
    }

    protected void bindProfileVideo(RecommendData item, RecVideoHolder viewHolder, int position) {
        // Only the wrapped VideoInfo and the position reach the holder; the wrapper's other fields
        // are not used here.
        viewHolder.bind(item.getVideoInfo(), position);
    }

    @Override
    public Class getModelType() {
        return RecommendData.class;
    }
}
