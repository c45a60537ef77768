/*
 * Holds the playback measurements of one detection attempt and turns them into JSON for reports
 * and switch requests. Buffer events are stored as a raw list. The buffering count, first-frame
 * time and total buffering time are worked out from that list by BufferDetector on every read. The
 * other fields are written directly by the attempt.
 */
package com.sina.weibo.player.strategy;

import com.sina.weibo.player.logger2.model.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackMetrics {

    /**
     * The attempt's buffer listener appends to this list when buffering starts. The list is final,
     * so every getter reads the same instance.
     */
    final List<BufferDetector.BufferInfo> bufferEvents = new ArrayList<>();
    int responseStatusCode;
    int redirectCount;
    ErrorInfo errorInfo;
    long validPlayDuration;
    float decodeFpsRate;
    String uniqueId;

    int getBufferingCount() {
        return BufferDetector.countBuffers(bufferEvents);
    }

    long getFirstFrameTime() {
        return BufferDetector.getFirstBufferDuration(bufferEvents);
    }

    long getBufferingDuration() {
        return BufferDetector.getTotalBufferDuration(bufferEvents);
    }

    public static JSONObject toJson(PlaybackMetrics metrics) {
        if (metrics == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("video_buffering_count", metrics.getBufferingCount());
            json.put("video_firstframe_time", metrics.getFirstFrameTime());
            json.put("video_buffering_duration", metrics.getBufferingDuration());
            json.put("video_valid_play_duration", metrics.validPlayDuration);
            json.put("video_decode_fps_rate", metrics.decodeFpsRate);
            // The error code is written only when an error was recorded, so an attempt without
            // errors has no error key.
            if (metrics.errorInfo != null) {
                json.put("video_error_info_code", metrics.errorInfo.code);
            }
            // The status code and redirect count are written together, and only once a status
            // above zero was parsed. Redirects counted without a stored status are left out.
            if (metrics.responseStatusCode > 0) {
                json.put("video_response_status_code", metrics.responseStatusCode);
                json.put("video_request_redirect_count", metrics.redirectCount);
            }
        } catch (JSONException e) {
            // On a JSON error the partly filled object is still returned, not null.
            e.printStackTrace();
        }
        return json;
    }
}
