/*
 * Feeds the video resolver from data already attached to a VideoSource as business info: resolve
 * info under "media_info" and tracks wrapped in a VideoTrackInfo under "video_tracks". URL refresh
 * callbacks are ignored.
 */
package com.sina.weibo.player.utils;

import com.sina.weibo.player.model.TaggedValue;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.play.VideoResolver;

import java.util.List;

/**
 * <P>视频解析提供者
 *
 */
public class VideoResolverImpl implements VideoResolver.ResolverCallback {

    @Override
    public TaggedValue fetchResolveInfo(VideoSource source) {
        return source.getBusinessInfo("media_info", TaggedValue.class);
    }

    @Override
    public void onUrlRefreshed(VideoSource videoSource, String url, String currentUrl) {

    }

    @Override
    public List<VideoTrack> getTracks(VideoSource source) {
        VideoTrackInfo trackInfo = source.getBusinessInfo("video_tracks", VideoTrackInfo.class);
        // A source without track info gives null rather than an empty list.
        return trackInfo != null ? trackInfo.tracks : null;
    }
}
