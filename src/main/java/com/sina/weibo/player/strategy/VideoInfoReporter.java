/*
 * Flattens a PlaybackStats into one JSON object of video_ keys for reporting. The stats
 * constructor fills it at once, and fillFromVideo can be called again to overwrite the same keys.
 * Buffer events supply the first-frame and stall figures, and unfinished events are measured up to
 * the current time.
 */
package com.sina.weibo.player.strategy;

import android.text.TextUtils;

import com.sina.weibo.player.logger2.model.BufferEvent;
import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.logger2.model.QualityInfo;
import com.sina.weibo.player.logger2.monitor.AppStateUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoInfoReporter {
    private JSONObject json;

    public VideoInfoReporter() {
        json = new JSONObject();
    }

    public VideoInfoReporter(PlaybackStats pbStats) {
        this();
        fillFromVideo(pbStats);
    }

    public void fillFromVideo(PlaybackStats pbStats) {
        // A null stats object leaves the JSON unchanged. A JSONException stops filling partway and
        // keeps the keys already put.
        if (pbStats == null) {
            return;
        }
        try {
            json.put("video_free_type", pbStats.freeType);

            json.put("video_mediaid", pbStats.mediaId);
            if (pbStats.resolveInfo != null) {
                json.put("video_manifest_protocol", pbStats.resolveInfo.manifestProtocol);
            }

            json.put("video_url", pbStats.playPath);
            json.put("video_real_url", pbStats.realUrl);
            json.put("video_cache_type", pbStats.cacheMode);

            if (pbStats.responseHeaders != null) {
                json.put("video_cdn", pbStats.responseHeaders.get("X-Via-CDN"));
            }

            json.put("video_firstframe_status", pbStats.getFirstFrameStatus());

            // buffer 信息
            List<BufferEvent> bufferEvents = pbStats.bufferEvents;
            if (bufferEvents != null && !bufferEvents.isEmpty()) {
                // 首帧耗时
                BufferEvent firstEvent = bufferEvents.get(0);
                // First-frame time is written only when the first event is type 0 and has started.
                // If that event has not ended, the elapsed time since its start is used, clamped
                // at 0.
                if (firstEvent != null && firstEvent.type == 0) {
                    if (firstEvent.startTime > 0) {
                        if (firstEvent.endTime > 0) {
                            json.put("video_firstframe_time", pbStats.getFirstFrameDuration());
                        } else {
                            long duration = Math.max(System.currentTimeMillis() - firstEvent.startTime, 0);
                            json.put("video_firstframe_time", duration);
                        }
                    }
                }
                // 卡顿次数
                json.put("video_buffering_count", pbStats.getBufferingCount());

                // 卡顿耗时
                BufferEvent lastEvent = bufferEvents.get(bufferEvents.size() - 1);
                // If the last event is an unfinished type-1 stall, its elapsed time is added to
                // getBufferingDuration(). For example, 800 plus a stall started 300 ms ago reports
                // 1100.
                if (lastEvent != null) {
                    // When the last event is not a stall, or is a finished one, the stored total
                    // is reported as is. A null last event writes no duration key.
                    if (lastEvent.type == 1) {
                        long duration = pbStats.getBufferingDuration();
                        if (lastEvent.endTime > 0) {
                            json.put("video_buffering_duration", duration);
                        } else {
                            duration += Math.max(System.currentTimeMillis() - lastEvent.startTime, 0);
                            json.put("video_buffering_duration", duration);
                        }
                    } else {
                        json.put("video_buffering_duration", pbStats.getBufferingDuration());
                    }
                }
            }

            // 错误信息
            if (pbStats.errorItem != null) {
                // Added only when the stats carry an error item.
                JSONObject errorObj = new JSONObject();
                errorObj.put("error_domain", "");
                errorObj.put("error_code", pbStats.errorItem.code);
                errorObj.put("error_msg", pbStats.errorItem.message);
                json.put("video_error_info", errorObj);
            }

            // 播放链
            json.put("video_quality_trace", QualityInfo.joinKeys(pbStats.qualityTrace));

            // This changes pbStats: when the app state is non-empty it is appended as a segment
            // before serialization, so each call appends one more.
            String stateInfo = AppStateUtil.getStateInfo();
            if (!TextUtils.isEmpty(stateInfo)) {
                pbStats.addSegment(stateInfo);
            }
            json.put("video_chains", pbStats.serializeSegments());
        } catch (JSONException e) {
            // ignore
        }
    }

    /**
     * Returns the object itself, so later fillFromVideo calls change what the caller holds.
     */
    public JSONObject getJson() {
        return json;
    }
}
