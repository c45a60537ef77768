/*
 * Exposable view that takes a video with its statistics context and binds typed data to a duration
 * tracker.
 */
package com.weibo.planetvideo.video.playback.exposure;

import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.video.analytics.DurationTracker;

public interface ExposureBinder<T> extends Exposable<T> {

    void setData(VideoInfo videoInfo, StatisticsContext statisticsContext);

    void bindExposureData(DurationTracker tracker, T data);
}
