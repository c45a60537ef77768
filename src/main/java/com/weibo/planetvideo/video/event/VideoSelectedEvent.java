/*
 * Event announcing a selected video, optionally with its position.
 */
package com.weibo.planetvideo.video.event;

import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;

public class VideoSelectedEvent {

    private VideoInfo video;
    private int position;

    /**
     * Leaves position at the int default of 0, so subscribers cannot tell it apart from an
     * explicit position 0.
     */
    public VideoSelectedEvent(VideoInfo video) {
        this.video = video;
    }

    public VideoSelectedEvent(VideoInfo video, int position) {
        this.video = video;
        this.position = position;
    }

    public VideoInfo getVideo() {
        return video;
    }

    public int getPosition() {
        return position;
    }
}
