/*
 * Keeps one process-wide map from string keys to DurationTracker instances. Callers put a tracker
 * under a key and later remove it to take it back.
 */
package com.weibo.planetvideo.video.playback.exposure;

import android.text.TextUtils;

import com.weibo.planetvideo.video.analytics.DurationTracker;

import java.util.HashMap;
import java.util.Map;

public class ExposureDataCache {

    private static ExposureDataCache instance;
    private Map<String, DurationTracker> exposureDataMap = new HashMap<>();

    private ExposureDataCache() {}

    /**
     * Creates the single instance on first call, with a lock so that concurrent first calls do not
     * build two.
     */
    public static ExposureDataCache getInstance() {
        if (instance == null) {
            synchronized (ExposureDataCache.class) {
                if (instance == null) {
                    instance = new ExposureDataCache();
                }
            }
        }
        return instance;
    }

    public void putExposureData(String key, DurationTracker tracker) {
        if (!TextUtils.isEmpty(key) && tracker != null) {
            // A second put with the same key replaces the earlier tracker.
            exposureDataMap.put(key, tracker);
        }
    }

    /**
     * Returns null for an empty key or an unknown key. Because the entry is removed, each stored
     * tracker is returned at most once.
     */
    public DurationTracker removeExposureData(String key) {
        if (!TextUtils.isEmpty(key)) {
            return exposureDataMap.remove(key);
        }
        return null;
    }

}
