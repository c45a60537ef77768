/*
 * Binds bare VideoInfo items into the same item_left_display_video__layout and VideoItemHolder
 * that RecommendVideoAdapter uses. With no wrapper object, it passes the VideoInfo both as the
 * video and as the trailing item argument of bind. It also exposes a set of source label strings
 * as public statics.
 */
package com.weibo.planetvideo.feed.adapter2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.view.VideoItemHolder;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterDelegate;

public class VideoInfoAdapter extends AdapterDelegate<VideoInfo, WeiboViewHolder> {
    /**
     * Forwarded as the page-tag argument of every bind; no code in this class assigns it.
     */
    private String pageTag;

    public VideoInfoAdapter() {
    }

    @Override
    protected void onBindViewHolder(VideoInfo item, WeiboViewHolder viewHolder, int position) {
        // The cast depends on createVideoHolder, which is declared to return a VideoItemHolder.
        bindVideoInfo(item, (VideoItemHolder) viewHolder, position);
    }

    @Override
    protected WeiboViewHolder onCreateViewHolder(ViewGroup parent) {
        return createVideoHolder(parent);
    }

    protected VideoItemHolder createVideoHolder(ViewGroup parent) {
        View view = LayoutInflater.from(BaseApp.getApp()).inflate(R.layout.item_left_display_video__layout, parent, false);
        // The holder receives getWeiboContext at creation, so that context must be set before rows
        // are created.
        return new VideoItemHolder(view, getWeiboContext());
    }

    protected void bindVideoInfo(VideoInfo item, VideoItemHolder viewHolder, int position) {
        // The same VideoInfo fills both the video slot and the last slot, where
        // RecommendVideoAdapter passes its RecommendData wrapper.
        viewHolder.bind(item, position, pageTag, item);
    }

    @Override
    public Class getModelType() {
        return VideoInfo.class;
    }

    /**
     * Seven source labels exposed as public static, non-final strings for other code to read.
     */
    public static String sourceDiscovery = "discovery";
    public static String sourceAlbum = "album";
    public static String sourceLiked = "liked";
    public static String sourceTopic = "topic";
    public static String sourceHistory = "history";
    public static String sourceFavorite = "favorite";
    public static String sourceLater = "later";
}
