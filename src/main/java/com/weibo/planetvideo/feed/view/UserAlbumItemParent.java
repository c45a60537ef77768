/*
 * Layout root for a user album item that takes part in exposure tracking as an ExposureBinder of
 * VideoInfo. The exposure id and data are the key and value of the NamedValue set through
 * setExposureListener, and both are null until one is set. The view reports itself as the view
 * whose visibility is measured.
 */
package com.weibo.planetvideo.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.video.analytics.DurationTracker;
import com.weibo.planetvideo.video.pairs.NamedValue;
import com.weibo.planetvideo.video.playback.exposure.ExposureBinder;

public class UserAlbumItemParent extends LinearLayout implements ExposureBinder<VideoInfo> {

    private NamedValue<VideoInfo> exposureListener;

    public UserAlbumItemParent(Context context) {
        super(context);
    }

    public UserAlbumItemParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserAlbumItemParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setData(VideoInfo data, StatisticsContext context) {

    }

    public void setData(VideoInfo data, StatisticsContext context, String uicode) {
    }

    public void setExposureListener(NamedValue<VideoInfo> exposureListener) {
        this.exposureListener = exposureListener;
    }

    @Override
    public void bindExposureData(DurationTracker tracker, VideoInfo data) {
        // Hands the video's action log to the tracker; data must be non-null here.
        tracker.report(data.getAction_log());
    }


    @Override
    public VideoInfo getExposedData() {
        if (exposureListener != null) {
            return exposureListener.getValue();
        }
        return null;
    }


    @Override
    public String getExposureId() {
        if (exposureListener != null) {
            return exposureListener.getKey();
        }
        return null;
    }

    @Override
    public View getDetectedView() {
        return this;
    }
}
