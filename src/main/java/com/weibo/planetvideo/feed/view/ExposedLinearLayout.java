/*
 * Linear layout that serves as the exposure target for one video and forwards activation to the
 * feed player it holds. setData records the video, the context's full statistics info and an
 * optional event id. bindExposureData then writes these into the given DurationTracker and reports
 * the action log of the passed video. activate and deactivate are no-ops until onPlayerView has
 * supplied a player.
 */
package com.weibo.planetvideo.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.statistics.StackStatisticsInfo;
import com.weibo.planetvideo.video.mediaplayer.FeedPlayerView;
import com.weibo.planetvideo.video.playback.ActivatableDetectable;
import com.weibo.planetvideo.video.playback.PlayerViewCallback;
import com.weibo.planetvideo.video.playback.exposure.ExposureBinder;
import com.weibo.planetvideo.video.analytics.DurationTracker;

public class ExposedLinearLayout extends LinearLayout  implements ExposureBinder<VideoInfo>, ActivatableDetectable, PlayerViewCallback {

    private VideoInfo videoInfo;
    StackStatisticsInfo statisticsInfo;
    private String eventId;
    FeedPlayerView feedPlayer;

    public ExposedLinearLayout(Context context) {
        super(context);
    }

    public ExposedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPlayerView(FeedPlayerView feedPlayer) {
        this.feedPlayer = feedPlayer;
    }

    @Override
    public void setData(VideoInfo data, StatisticsContext statisticsContext) {
        setData(data, statisticsContext, null);
    }

    public void setData(VideoInfo videoInfo, StatisticsContext context, String eventId) {
        this.videoInfo = videoInfo;
        // The context must not be null; its full statistics info is fetched now, at bind time,
        // rather than when reporting.
        this.statisticsInfo = context.getFullStatisticsInfo();
        this.eventId = eventId;
    }

    @Override
    public void bindExposureData(DurationTracker helper, VideoInfo data) {
        if (statisticsInfo != null) {
            // Extras are set only when statistics info exists; a null event id from the
            // two-argument setData is still passed to the tracker.
            helper.setExtras(statisticsInfo.getInfo());
        }
        helper.setEventId(eventId);
        // The log comes from the data argument rather than the stored videoInfo.
        helper.report(data.getAction_log());
    }

    @Override
    public VideoInfo getExposedData() {
        return videoInfo;
    }

    @Override
    public String getExposureId() {
        // Dereferences videoInfo, so calling this before setData throws NullPointerException.
        return String.valueOf(videoInfo.getMediaId());
    }

    // 设置LayoutParams
    @Override
    public void activate() {
        if (feedPlayer != null) {
            feedPlayer.activate();
        }
    }

    // 失活
    @Override
    public void deactivate() {
        if (feedPlayer != null) {
            feedPlayer.deactivate();
        }
    }

    @Override
    public View getDetectedView() {
        return this;
    }
}
