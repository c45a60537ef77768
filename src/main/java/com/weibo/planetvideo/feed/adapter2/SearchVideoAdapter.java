/*
 * Shows VideoInfo search results. Creation inflates search_result_video into a VideoViewHolder.
 * Binding casts the holder back and passes only the item to VideoViewHolder.bind.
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

public class SearchVideoAdapter extends AdapterDelegate<VideoInfo, WeiboViewHolder> {
    @Override
    protected void onBindViewHolder(VideoInfo item, WeiboViewHolder viewHolder, int position) {
        // The cast depends on createVideoHolder, which is declared to return a VideoViewHolder.
        bindSearchVideo(item, (VideoViewHolder) viewHolder, position);
    }

    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return createVideoHolder(parent);
    }

    protected VideoViewHolder createVideoHolder(ViewGroup parent) {
        // Inflates with the parent's context, so the row takes the hosting screen's theme.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_result_video, parent, false);
        return new VideoViewHolder(view);
    }

    protected void bindSearchVideo(VideoInfo item, VideoViewHolder viewHolder, int position) {
        // The row position is not forwarded; the holder gets only the video.
        viewHolder.bind(item);
    }

    @Override
    public Class getModelType() {
        return VideoInfo.class;
    }
}
