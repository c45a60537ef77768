/*
 * Parses the server's switch thresholds from JSON into fields and keeps a normalized JSON copy for
 * reports. The switcher compares the current playback metrics against these fields. A missing
 * integer key becomes 0, so that threshold is met very easily. For example, a missing
 * video_firstframe_buffering_duration gives 0, and any first-frame time of 0 or more then passes
 * the switcher's >= test.
 */
package com.sina.weibo.player.strategy;

import org.json.JSONException;
import org.json.JSONObject;

public class SwitchCondition {

    int bufferingCount;
    int bufferingDuration;
    int firstFrameBufferingDuration;
    int validPlayDuration;
    float decodeFpsRate;
    public JSONObject json;

    static SwitchCondition fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        SwitchCondition condition = new SwitchCondition();
        condition.bufferingCount = json.optInt("video_buffering_max_count");
        condition.bufferingDuration = json.optInt("video_buffering_duration");
        condition.firstFrameBufferingDuration = json.optInt("video_firstframe_buffering_duration");
        condition.validPlayDuration = json.optInt("video_valid_play_duration");
        try {
            // A missing or non-numeric value throws NumberFormatException. The exception is
            // swallowed, so decodeFpsRate keeps its default of 0.
            condition.decodeFpsRate = Float.valueOf(json.optString("video_decode_fps_rate"));
        } catch (NumberFormatException ignored) {

        }
        // The copy is rebuilt from the parsed fields, so keys the server sent that are not read
        // here are dropped, and values that failed to parse appear as 0.
        condition.json = toJson(condition);
        return condition;
    }

    private static JSONObject toJson(SwitchCondition condition) {
        if (condition == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("video_buffering_max_count", condition.bufferingCount);
            json.put("video_buffering_duration", condition.bufferingDuration);
            json.put("video_firstframe_buffering_duration", condition.firstFrameBufferingDuration);
            try {
                // Passing the float through String.valueOf avoids widening noise: 0.1f is written
                // as 0.1 instead of 0.10000000149011612.
                json.put("video_decode_fps_rate", Double.parseDouble(String.valueOf(condition.decodeFpsRate)));
            } catch (NumberFormatException ignored) {

            }
            json.put("video_valid_play_duration", condition.validPlayDuration);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    @Override
    public String toString() {
        return "SwitchCondition{" +
                "firstFrameBufferingDuration=" + firstFrameBufferingDuration +
                ", bufferingDuration=" + bufferingDuration +
                ", bufferingCount=" + bufferingCount +
                '}';
    }
}
