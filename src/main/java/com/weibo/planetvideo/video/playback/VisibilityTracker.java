/*
 * Turns a list container's scroll passes into per-view visibility ratios and hands them to a set
 * of detectors, one per type string. start registers the tracker with the container and stop
 * detaches it, drops the ratio map and releases every detector. On each updateVisibility pass, the
 * tracker first rebuilds config.visibleRatios for every Detectable child and only then calls each
 * detector's detect. The ratio map is therefore complete whenever detect runs.
 */
package com.weibo.planetvideo.video.playback;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

public class VisibilityTracker {
    ListContainer host;
    boolean active = true;
    /**
     * Holds the offset and height passed to the constructor, plus the ratio map of the latest
     * pass. The map is null until the first pass and again after stop.
     */
    ViewportConfig config;
    /**
     * Keyed by detector type. addItem keeps only the first detector per type.
     */
    private Map<String, ScrollDetector> items = new HashMap<>();

    public static class ViewportConfig {
        public int topOffset;
        public int viewportHeight;
        public Map<View, Float> visibleRatios;
    }

    public VisibilityTracker(ListContainer host, int topOffset, int viewportHeight) {
        this.host = host;
        config = new ViewportConfig();
        config.topOffset = topOffset;
        config.viewportHeight = viewportHeight;
    }

    public void start() {
        active = true;
        host.attach(this);
    }

    public void stop() {
        active = false;
        host.detach();
        if (config != null && config.visibleRatios != null) {
            config.visibleRatios.clear();
            config.visibleRatios = null;
        }
        for (Map.Entry<String, ScrollDetector> item : items.entrySet()) {
            if (item != null) {
                ScrollDetector detector = item.getValue();
                if (detector != null) {
                    // Detectors are released but kept in items, so a later start reuses the same
                    // instances.
                    detector.release();
                }
            }
        }
    }

    /**
     * Empty or null types are ignored, and a type already present is not created again.
     */
    public void addItem(String type) {
        if (!TextUtils.isEmpty(type)) {
            if (items == null) {
                items = new HashMap<>();
            }
            if (!items.containsKey(type)) {
                ScrollDetector detector = DetectorFactory.create(this, type);
                items.put(type, detector);
            }
        }
    }

    /**
     * The parameter shadows the host field. Child views come from the field, while detectors
     * receive the ViewGroup passed in.
     */
    public void updateVisibility(ViewGroup host) {
        int count = this.host.getChildCount();
        // With no children, the ratios from the previous pass are left untouched.
        if (count == 0) return;

        if (items != null && !items.isEmpty()) {
            // The map is recreated lazily because stop sets it to null.
            if (config.visibleRatios == null) {
                config.visibleRatios = new HashMap<>();
            }
            config.visibleRatios.clear();
            for (int i = 0; i < count; i++) {
                View child = this.host.getChildAt(i);
                if (child instanceof Detectable) {
                    View view = ((Detectable) child).getDetectedView();
                    if (view != null) {
                        float visibleRatio;
                        // A positive offset measures only the part below that screen row. An
                        // offset of zero or less uses the view's whole local visible area.
                        if (config.topOffset > 0) {
                            visibleRatio = ViewVisibilityUtils.getVisibleRatioFromTop(view, config.topOffset);
                        } else {
                            visibleRatio = ViewVisibilityUtils.getVisibleRatio(view);
                        }
                        // Keyed by the detected inner view, not by the list child.
                        config.visibleRatios.put(view, visibleRatio);
                    }
                }
            }

            for (Map.Entry<String, ScrollDetector> item : items.entrySet()) {
                if (item != null) {
                    ScrollDetector detector = item.getValue();
                    if (detector != null) {
                        detector.detect(host);
                    }
                }
            }
        }
    }
}
