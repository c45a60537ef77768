/*
 * Common base for scroll detectors; it holds the shared VisibilityTracker and computes how much of
 * an item's view is visible.
 */
package com.weibo.planetvideo.video.playback;

import android.view.View;

import java.util.Map;

public abstract class BaseDetector implements ScrollDetector {

    protected VisibilityTracker tracker;

    public BaseDetector(VisibilityTracker tracker) {
        this.tracker = tracker;
    }

    protected boolean isHostEnabled() {
        return tracker.active;
    }

    /**
     * Returns 0 when the item or its view is missing. A ratio precomputed in the config's map for
     * this exact view takes priority. An empty map or a missing entry falls through to measuring
     * the view, and the top offset is used only when it is above 0.
     */
    protected float getVisibleRatio(Detectable item) {
        View view = null;
        if (item != null) {
            view = item.getDetectedView();
        }
        if (view == null) {
            return 0;
        }
        float visibleRatio;

        VisibilityTracker.ViewportConfig config = this.tracker.config;
        Map<View, Float> visibleRatios = null;
        if (config != null) {
            visibleRatios = config.visibleRatios;
        }
        if (visibleRatios != null && !visibleRatios.isEmpty()) {
            Float r = visibleRatios.get(view);
            if (r != null) {
                return r.floatValue();
            }
        }
        int topOffset = config != null ? config.topOffset : 0;
        if (topOffset > 0) {
            visibleRatio = ViewVisibilityUtils.getVisibleRatioFromTop(view, topOffset);
        } else {
            visibleRatio = ViewVisibilityUtils.getVisibleRatio(view);
        }
        return visibleRatio;
    }
}
