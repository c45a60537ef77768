/*
 * Playlist payload in one of two modes. In video mode it holds the current video and a list of
 * videos taken from recommendation wrappers. In series mode it holds series items. Fields for the
 * other mode stay null, so readers should check isVideoMode before choosing a getter.
 */
package com.weibo.planetvideo.video.event;

import com.weibo.planetvideo.feed.model.feedrecommend.RecommendData;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.video.model.SeriesVideoItemInfo;

import java.util.ArrayList;
import java.util.List;

public class PlaylistData {

    private boolean videoMode;
    private VideoInfo currentVideo;
    private List<VideoInfo> videos;
    private List<SeriesVideoItemInfo> seriesItems;

    /**
     * Copies only each wrapper's video info into a new list, keeping order. A null list throws in
     * the for-each loop.
     */
    public PlaylistData(VideoInfo currentVideo, List<RecommendData> list) {
        videos = new ArrayList<>();
        for (RecommendData dataWrapper : list) {
            videos.add(dataWrapper.getVideoInfo());
        }
        this.videoMode = true;
        this.currentVideo = currentVideo;
    }

    public PlaylistData(List<SeriesVideoItemInfo> seriesItems) {
        // Keeps the caller's list reference rather than copying it.
        this.seriesItems = seriesItems;
        this.videoMode = false;
    }

    public List<VideoInfo> getVideos() {
        return videos;
    }

    public boolean isVideoMode() {
        return videoMode;
    }

    public VideoInfo getCurrentVideo() {
        return currentVideo;
    }

    public List<SeriesVideoItemInfo> getSeriesItems() {
        return seriesItems;
    }
}
