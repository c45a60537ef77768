/*
 * Extends playback stats with background play intervals, named casting segments and an attached
 * action log string. Segments and intervals are filled in during play through the public methods.
 * buildReport reads them back and adds fields only for the "actionlog" and "video" record types.
 */
package com.sina.weibo.videolog;

import android.text.TextUtils;

import com.sina.weibo.player.logger2.record.LogRecord;
import com.sina.weibo.player.logger2.model.LogBuilder;
import com.sina.weibo.player.logger2.model.PlaybackStats;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlaybackRecord extends PlaybackStats {

    public String actionLog;
    /**
     * Intervals are summed as end minus start with no clamping, so an interval that ends before it
     * starts lowers the total.
     */
    private ArrayList<PlayInterval> playIntervals = new ArrayList<>();
    private ArrayList<CastingSegment> castingSegments = new ArrayList<>();

    public void addPlayInterval(int startTime, int endTime) {
        PlayInterval interval = new PlayInterval();
        interval.startTime = startTime;
        interval.endTime = endTime;
        playIntervals.add(interval);
    }

    public void startCasting(String name) {
        CastingSegment segment = new CastingSegment();
        segment.name = name;
        // Casting times are positions on validPlayDuration, taken when the call runs.
        segment.startTime = validPlayDuration;
        castingSegments.add(segment);
    }

    /**
     * Only the latest segment can be closed, and only when its name matches. A mismatched name or
     * an empty list changes nothing, and older open segments stay open.
     */
    public void endCasting(String name) {
        if (castingSegments.size() > 0) {
            CastingSegment segment = castingSegments.get(castingSegments.size() - 1);
            if (segment != null && TextUtils.equals(segment.name, name)) {
                segment.endTime = validPlayDuration;
            }
        }
    }

    @Override
    public LogRecord buildReport(String version) {
        // The superclass builds the base record, and the type-specific fields are added on top.
        LogRecord record = super.buildReport(version);
        applyLogFields(record);
        return record;
    }

    private void applyLogFields(LogRecord record) {
        if (!TextUtils.isEmpty(record.type)) {
            switch (record.type) {
                case "actionlog":
                    if (!TextUtils.isEmpty(actionLog))
                        record.put("action_log", actionLog);
                    record.put("play_time", validPlayDuration);
                    // played_finish is 1 only when quitStatus is exactly "complete".
                    record.put("played_finish", TextUtils.equals(quitStatus, "complete") ? 1 : 0);
                    // The durations go into the nested ext builder only when the record already
                    // has one; otherwise they are left out.
                    LogBuilder builder = record.get("ext", LogBuilder.class);
                    if (builder != null) {
                        builder.append("background_valid_play_duration", backgroundDuration());
                        builder.append("casting_valid_play_duration", castingDuration());
                    }
                    break;
                case "video":
                    // A video record gets the per-segment casting list only when at least one
                    // segment exists.
                    if (castingSegments.size() > 0) {
                        record.put("video_casting_record", castingRecordJson());
                    }
                    break;
            }
        }
    }

    private int backgroundDuration() {
        int duration = 0;
        for (PlayInterval interval : playIntervals) {
            duration += interval.endTime - interval.startTime;
        }
        return duration;
    }

    private int castingDuration() {
        int duration = 0;
        for (CastingSegment segment : castingSegments) {
            // endTime 0 means still open, so the segment counts up to the current
            // validPlayDuration. A start at 3000 with validPlayDuration 5000 adds 2000.
            if (segment.endTime > 0) {
                duration += segment.endTime - segment.startTime;
            } else {
                duration += validPlayDuration - segment.startTime;
            }
        }
        // Only the total is clamped at zero, so a negative segment still cuts into positive ones:
        // segments of 2000 and -500 give 1500.
        if (duration <= 0) {
            duration = 0;
        }
        return duration;
    }

    private JSONArray castingRecordJson() {
        JSONArray jsonArray = new JSONArray();
        for (CastingSegment segment : castingSegments) {
            try {
                JSONObject json = new JSONObject();
                json.put("name", segment.name);
                int duration = 0;
                if (segment.endTime > 0) {
                    duration = segment.endTime - segment.startTime;
                } else {
                    duration = validPlayDuration - segment.startTime;
                }
                // Each segment is clamped on its own here, so a segment whose end comes before its
                // start shows 0.
                if (duration <= 0) {
                    duration = 0;
                }
                json.put("valid_duration", duration);
                jsonArray.put(json);
            } catch (JSONException e) {
                // A segment whose JSON cannot be built is skipped, and the rest still go into the
                // array.
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    public class PlayInterval {
        public int startTime;
        public int endTime;
    }

    public class CastingSegment {
        public String name;
        public int startTime;
        public int endTime;
    }
}
