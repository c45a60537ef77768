/*
 * Layout root for a user-with-album item that runs its own visibility tracking for a RecommendData
 * entry. onExposureStart and onExposureEnd start and stop a tracker on this view. The exposure id
 * and data are the key and value of the NamedValue given to setExposureListener, and both are null
 * until one is set.
 */
package com.weibo.planetvideo.feed.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.weibo.planetvideo.feed.model.feedrecommend.RecommendData;
import com.weibo.planetvideo.video.pairs.NamedValue;
import com.weibo.planetvideo.video.playback.DetectorFactory;
import com.weibo.planetvideo.video.playback.VisibilityTracker;
import com.weibo.planetvideo.video.playback.exposure.ExposureLifecycle;

public class UserWithAlbumItemParent extends LinearLayout implements ExposureLifecycle<RecommendData> {

    private NamedValue<RecommendData> exposureListener;
    private VisibilityTracker exposureTracker;

    public UserWithAlbumItemParent(Context context) {
        super(context);
    }

    public UserWithAlbumItemParent(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserWithAlbumItemParent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setExposureListener(NamedValue<RecommendData> exposureListener) {
        this.exposureListener = exposureListener;
    }

    @Override
    public void onExposureStart() {
        // The tracker is built only on the first start, with a single item named exposure, and
        // later starts restart the same instance.
        if (exposureTracker == null) {
            exposureTracker = DetectorFactory.create(this);
            exposureTracker.addItem("exposure");
        }
        exposureTracker.start();
    }


    @Override
    public void onExposureEnd() {
        // An end that comes before any start does nothing, since no tracker exists yet.
        if (exposureTracker != null) {
            exposureTracker.stop();
        }
    }


    @Override
    public RecommendData getExposedData() {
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
