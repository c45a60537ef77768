/*
 * Turns VideoInfo items into large video rows. Creation inflates follow_large_video_item and wraps
 * it in a LargeVideoHolder. Binding casts the holder back and calls bind with a fixed true flag,
 * the RECOMMEND home tab type and the row position.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.page.HomePage;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;

public class FollowVideoAdapter extends AdapterDelegate<VideoInfo, WeiboViewHolder> {
    @Override
    protected void onBindViewHolder(VideoInfo item, WeiboViewHolder viewHolder, int position) {
        // The cast depends on createFollowVideoHolder, which is declared to return a
        // LargeVideoHolder.
        bindFollowVideo(item, (LargeVideoHolder) viewHolder, position);
    }

    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return createFollowVideoHolder(parent);
    }

    protected LargeVideoHolder createFollowVideoHolder(ViewGroup parent) {
        // Inflates with the parent's context, so the row takes the hosting screen's theme, unlike
        // the adapters here that inflate with the application context.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.follow_large_video_item, parent, false);
        return new LargeVideoHolder(view);
    }

    protected void bindFollowVideo(VideoInfo item, LargeVideoHolder viewHolder, int position) {
        // The tab type is always RECOMMEND, whichever screen hosts this adapter.
        viewHolder.bind(item, true, HomePage.HomeTabType.RECOMMEND, position);
    }

    @Override
    public Class getModelType() {
        return VideoInfo.class;
    }
}
