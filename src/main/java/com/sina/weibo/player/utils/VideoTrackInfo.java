/*
 * Holds the track list that VideoResolverImpl reads from a source's "video_tracks" business info.
 */
package com.sina.weibo.player.utils;

import com.sina.weibo.player.model.VideoTrack;

import java.util.List;

/**
 * <P>视频对应的音视频轨道列表
 *
 */
public class VideoTrackInfo {
    public List<VideoTrack> tracks;
}
