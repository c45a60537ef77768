/*
 * Linear layout that measures the exposure of a recommendation item through an ExposureHelper and
 * takes the exposed data and id from an ExposureListener. prepareExposure starts a measurement and
 * trackExposure ends it, so the two are called in that order.
 */
package com.weibo.planet.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.weibo.planet.feed.model.feedrecommend.RecommendData;
import com.weibo.planet.video.listener.ExposureListener;
import com.weibo.planet.video.playback.ExposureHelper;
import com.weibo.planet.video.playback.ExposureHelperFactory;
import com.weibo.planet.video.playback.exposure.ExposureTrackable;

public class NewFeedRecommendProfileWithAlbumItemViewParent extends LinearLayout implements ExposureTrackable<RecommendData>{

    public NewFeedRecommendProfileWithAlbumItemViewParent(Context context) {
        super(context);
    }

    public NewFeedRecommendProfileWithAlbumItemViewParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewFeedRecommendProfileWithAlbumItemViewParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Supplies the data and id this view reports; may be null.
     */
    private ExposureListener<RecommendData> exposureListener;
    private ExposureHelper exposureHelper;

    public void setExposureListener(ExposureListener<RecommendData> listener) {
        this.exposureListener = listener;
    }

    @Override
    public void prepareExposure() {
        if (this.exposureHelper == null) {
            exposureHelper = ExposureHelperFactory.create(this);
            exposureHelper.setType("exposure");
        }
        exposureHelper.start();
    }

    @Override
    public void trackExposure() {
        if (exposureHelper != null) {
            exposureHelper.end();
        }
    }

    @Override
    public RecommendData getExposedData() {
        if (exposureListener != null) {
            return exposureListener.getExposedData();
        }
        return null;
    }

    @Override
    public String getExposureId() {
        if (exposureListener != null) {
            return exposureListener.getExposureId();
        }
        return null;
    }

    @Override
    public View getDetectedView() {
        return this;
    }
}
