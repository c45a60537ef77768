/*
 * Measures wall-clock time since construction and sends it to the analytics helper with a JSON
 * parameter string, optional string extras and an event id. Set the event id and extras before
 * calling report, or they are left out. Reports of 10 ms or less are dropped.
 */
package com.weibo.planetvideo.video.analytics;

import android.text.TextUtils;

import com.weibo.planetvideo.framework.analytics.AnalyticsHelper;
import com.weibo.planetvideo.framework.utils.BundleJsonUtils;

import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class DurationTracker {
    private long startTime;
    private long durationMs;
    private boolean reported = false;
    private String eventId;
    private Map<String, String> extras;

    public DurationTracker() {
        startTime = System.currentTimeMillis();
    }

    public void setExtras(Map<String, String> extras) {
        this.extras = extras;
    }

    public void updateDuration() {
        // Clamping to zero means a clock set backwards yields 0, not a negative duration.
        durationMs = Math.max(System.currentTimeMillis() - startTime, 0);
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    // Reports the elapsed time with the given JSON params plus the non-empty extras.
    public void report(String containerID) {
        if (TextUtils.isEmpty(containerID)) return;
        durationMs = Math.max(System.currentTimeMillis() - startTime, 0);
        // 丢弃掉小于10ms的统计
        if (durationMs <= 10) {
            return;
        }
        try {
            // containerID must parse as a JSON object; otherwise the catch prints the error and
            // nothing is reported.
            JSONObject params = new JSONObject(containerID);
            if (extras != null) {
                Set<String> keys = extras.keySet();
                for (String key : keys) {
                    if (!TextUtils.isEmpty(key)) {
                        // Null or empty values are skipped, so an extra like a="" adds nothing.
                        if (!TextUtils.isEmpty(extras.get(key)))
                            BundleJsonUtils.putJsonOpt(params, key, extras.get(key));
                    }
                }
            }
            AnalyticsHelper.reportVideoExposure(durationMs, params.toString(), 0, eventId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
