/*
 * Linear layout that reports exposure for a list of videos, limited to the first two entries. Each
 * onExposureStart builds two new DurationTrackers, one per slot. onExposureEnd gives each tracker
 * the stored statistics info and event id, then reports the action log of item 0 and, when
 * present, item 1. The exposure id comes from the first item's media id, with null returned when
 * the list is absent or empty.
 */
package com.weibo.planetvideo.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.statistics.StackStatisticsInfo;
import com.weibo.planetvideo.video.playback.exposure.ExposureLifecycle;
import com.weibo.planetvideo.video.analytics.DurationTracker;

import java.util.List;

public class ExposedListLinearLayout extends LinearLayout implements ExposureLifecycle<List<VideoInfo>> {

    private List<VideoInfo> exposedList;
    private DurationTracker firstExposureHelper;
    private DurationTracker secondExposureHelper;
    private StackStatisticsInfo statisticsInfo;
    private String eventId;

    public ExposedListLinearLayout(Context context) {
        super(context);
    }

    public ExposedListLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(List<VideoInfo> videoInfos, StatisticsContext context) {
        setData(videoInfos, context, null);
    }

    public void setData(List<VideoInfo> videoInfos, StatisticsContext context, String eventId) {
        this.exposedList = videoInfos;
        this.statisticsInfo = context.getFullStatisticsInfo();
        this.eventId = eventId;
    }

    @Override
    public void onExposureStart() {
        // A new pair of trackers is made per start, so onExposureEnd uses the pair from the latest
        // start; the second tracker stays unused for one-item lists.
        firstExposureHelper = new DurationTracker();
        secondExposureHelper = new DurationTracker();
    }

    @Override
    public void onExposureEnd() {
        // Reporting is skipped when onExposureStart has not run, or when the list is null or has
        // no items.
        if (firstExposureHelper == null || exposedList == null || exposedList.size() <= 0) {
            return;
        }
        if (statisticsInfo != null) {
            firstExposureHelper.setExtras(statisticsInfo.getInfo());
        }
        firstExposureHelper.setEventId(eventId);
        firstExposureHelper.report(exposedList.get(0).getAction_log());
        // Example: a list of five videos reports items 0 and 1 only, and a list of one reports
        // item 0 alone.
        if(exposedList.size() > 1){
            if (statisticsInfo != null) {
                secondExposureHelper.setExtras(statisticsInfo.getInfo());
            }
            secondExposureHelper.setEventId(eventId);
            secondExposureHelper.report(exposedList.get(1).getAction_log());
        }

    }

    @Override
    public List<VideoInfo> getExposedData() {
        return exposedList;
    }

    @Override
    public String getExposureId() {
        // Returns null instead of throwing when the list is missing or empty.
        if (exposedList != null && exposedList.size() > 0) {
            return String.valueOf(exposedList.get(0).getMediaId());
        }
        return null;
    }

    @Override
    public View getDetectedView() {
        return this;
    }

}
