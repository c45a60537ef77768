/*
 * A RelativeLayout that takes part in exposure tracking by offering itself as the detected view.
 * It passes requests for the exposed data and the exposure id to a listener that is set from
 * outside. Until setExposureListener is called, both of these queries return null, so the view
 * reports nothing for exposure. bindVideoInfo only copies the item's video data into the given
 * VideoInfo.
 */
package com.weibo.planet.feed.adapterdelegate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.weibo.planet.feed.model.feedrecommend.Video_info;
import com.weibo.planet.video.exposure.ExposureListener;
import com.weibo.planet.video.info.VideoInfo;
import com.weibo.planet.video.playback.exposure.Exposable;

public class FeedRecommendProfileWithAlbuminnerItemParent extends RelativeLayout
        implements Exposable<Video_info> {
    /**
     * May be null, and each getter checks for that before delegating.
     */
    private ExposureListener<Video_info> exposureListener;

    public FeedRecommendProfileWithAlbuminnerItemParent(Context context) {
        super(context);
    }

    public FeedRecommendProfileWithAlbuminnerItemParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FeedRecommendProfileWithAlbuminnerItemParent(Context context, AttributeSet attrs,
                                                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExposureListener(ExposureListener<Video_info> listener) {
        this.exposureListener = listener;
    }

    @Override
    public void bindVideoInfo(VideoInfo itemVideoInfo, Video_info videoInfo) {
        itemVideoInfo.setData(videoInfo);
    }

    @Override
    public Video_info getExposedData() {
        return exposureListener != null ? exposureListener.getExposedData() : null;
    }

    @Override
    public String getExposureId() {
        return exposureListener != null ? exposureListener.getExposureId() : null;
    }

    @Override
    public View getDetectedView() {
        // Returns the layout itself, so exposure detection measures this whole item view.
        return this;
    }
}
