package com.sina.weibo.player.logger2.model;

import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.record.LogRecord;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.WeiboMediaPlayerHttpStatusStatistics;

/**
 * What one playback session records, filled by the record tasks and read by the log builders.
 * bufferEvents are the session's buffer events: the first one (type 0) is the load up to the
 * first frame, type 1 a stall, type 2 a stall after a seek, 3 and 4 a restart.
 */
public class PlaybackStats {

    // source and request
    public String mediaId;
    public String videoType;
    public String playPath;
    public String urlLabel;
    public String urlTemplate;
    public boolean reusePlayer;
    public Map<String, String> additionalRequestHeaders;
    public Map<String, String> requestHeaders;
    public Map<String, String> responseHeaders;
    public int startType;
    public int resumePosition;
    public String networkType;
    public String localDnsServers;
    public long manifestFetchTimeout;
    public long startTime;             // session start
    public long createTime;            // log created (source resolved)
    public long endTime;               // session end
    public long logTime;
    public String pageSource;
    public String endReason;
    public String definition;
    public String userSelectedQuality;
    public String sessionId;
    public String cpuType; // cpu model
    public String resourceType;
    public String transcodeInfo;
    public String manifestCodecs;
    public String manifestDecoder;
    public AntiLeechInfo antiLeechInfo;
    public ResolveInfo resolveInfo;
    public String appSource;
    public String businessActionCode;
    public String userAgent;
    public String strategySummary;
    public float cpuRate;        // cpu usage percent
    public String realUrl;
    public List<String> urlList;
    public int httpCode;

    // playback
    public List<BufferEvent> bufferEvents;
    public boolean afterSeek;           // a seek happened: later stalls are type 2
    public boolean completed;
    public boolean cancelled;
    public long cancelTime;
    public long playerStartTime;           // first player start
    public String endStatus;         // end status: success, error, cancel
    public String quitStatus;          // quit status: complete, not_complete, cancel, error
    public ErrorInfo errorItem;
    public int validPlayDuration; // ms
    public int endPosition;
    public int duration;
    public int replayCount;
    public List<TimeSpan> dashSwitchInfo;
    public boolean fromCache;          // completed (mute in the action log)
    public List<Size> seekRanges;          // seeks: from, to
    public List<QualityInfo> qualityTrace;
    public List<QualityInfo> qualityTraceCompare;
    public PlayStats sceneFps;
    public JSONArray strategyRecord;
    public List<HttpDnsInfo> httpDnsInfos;
    public int httpDnsCount;
    public int httpDnsTimeouts;
    public List<RecordTask.TimingEntry> taskTimings;
    public int cacheMode;
    public int cacheSize;
    public int pauseCount;
    public int definitionToggleCount;
    public Map<String, Object> hdrInfo;
    public Bundle codecInfo; // codec capabilities
    public Bundle nativeLog;        // the player's native log
    public WeiboMediaPlayerHttpStatusStatistics httpStatistics;

    // filled by the app's own stats, if at all
    public String playUniqueId;
    public String videoUrl;
    public String mediaUuid;
    public String qualityLabel;
    public String mblogId;
    public String source;
    public String authorId;
    public String scid;
    public String testcaseId;
    public String freeType;
    public long originTotalBitrate;
    public int cameraMode;
    public int enterFullscreenTimes;
    public int clickPlay;
    public int clickCount;
    public int startPlayTime;
    public boolean loopPlay;

    private List<String> segments;

    /**
     * The record the log builders send: an "actionlog" is the play action (act_code 799) whose ext
     * holds what the app's play history reads (positions in seconds, durations in ms); any other
     * type carries the session's stats.
     */
    public LogRecord buildReport(String type) {
        LogRecord record = new LogRecord(type);
        record.put("media_id", mediaId);
        record.put("session_id", sessionId);
        if ("actionlog".equals(type)) {
            record.put("act_code", "799");
            record.put("ext", new LogBuilder().append("mid", mediaId).append("end_position", endPosition / 1000)
                    .append("valid_play_duration", validPlayDuration).append("object_duration", duration / 1000)
                    .append("quit_status", quitStatus));
            return record;
        }
        record.put("video_type", videoType);
        record.put("play_url", playPath);
        record.put("resource_type", resourceType);
        record.put("definition", definition);
        record.put("network_type", networkType);
        record.put("firstframe_status", getFirstFrameStatus());
        record.put("firstframe_duration", getFirstFrameDuration());
        record.put("buffering_count", getBufferingCount());
        record.put("buffering_duration", getBufferingDuration());
        record.put("valid_play_duration", validPlayDuration);
        record.put("end_position", endPosition);
        record.put("duration", duration);
        record.put("end_status", endStatus);
        record.put("quit_status", quitStatus);
        record.put("error_code", errorItem != null ? errorItem.code : 0);
        return record;
    }

    public void addSegment(String segment) {
        if (TextUtils.isEmpty(segment)) {
            return;
        }
        if (segments == null) {
            segments = new ArrayList<>();
        }
        segments.add(segment);
    }

    public JSONArray serializeSegments() {
        JSONArray array = new JSONArray();
        if (segments != null) {
            for (String segment : segments) {
                array.put(segment);
            }
        }
        return array;
    }

    private BufferEvent firstItem() {
        return bufferEvents != null && !bufferEvents.isEmpty() ? bufferEvents.get(0) : null;
    }

    /**
     * The last start of playback: the first-frame load or a later restart.
     */
    private BufferEvent lastStartItem() {
        if (bufferEvents == null) {
            return null;
        }
        for (int i = bufferEvents.size() - 1; i >= 0; i--) {
            BufferEvent e = bufferEvents.get(i);
            if (e != null && (e.type == 0 || e.type == 3 || e.type == 4)) {
                return e;
            }
        }
        return null;
    }

    /**
     * success (closed by the first frame), error, cancel (closed by a stop), or "" while open.
     */
    private static String statusOf(BufferEvent e) {
        if (e == null || e.endTime <= 0) {
            return "";
        }
        if (e.interrupted) {
            return "error";
        }
        return e.ended ? "cancel" : "success";
    }

    private static long durationOf(BufferEvent e) {
        return e != null && e.endTime > 0 && e.startTime > 0 ? Math.max(e.endTime - e.startTime, 0) : 0;
    }

    /**
     * The first frame's status.
     */
    public String getFirstFrameStatus() {
        return statusOf(firstItem());
    }

    public boolean isSuccess() {
        return "success".equals(getFirstFrameStatus());
    }

    /**
     * The status of the last start (the first frame the user finally saw, or not).
     */
    public String getRealFirstFrameStatus() {
        return statusOf(lastStartItem());
    }

    public long getFirstFrameDuration() {
        return durationOf(firstItem());
    }

    public long getRealFirstFrameDuration() {
        return durationOf(lastStartItem());
    }

    public int getBufferingCount() {
        int count = 0;
        if (bufferEvents != null) {
            for (BufferEvent e : bufferEvents) {
                if (e != null && e.type == 1) {
                    count++;
                }
            }
        }
        return count;
    }

    public long getBufferingDuration() {
        long sum = 0;
        if (bufferEvents != null) {
            for (BufferEvent e : bufferEvents) {
                if (e != null && e.type == 1) {
                    sum += durationOf(e);
                }
            }
        }
        return sum;
    }

    /**
     * From the session start to its end.
     */
    public long getSessionDuration() {
        return startTime > 0 && endTime > 0 ? Math.max(endTime - startTime, 0) : 0;
    }

    /**
     * Resolving the source: from the session start to the log's creation.
     */
    public long getResolveDuration() {
        return startTime > 0 && createTime > 0 ? Math.max(createTime - startTime, 0) : 0;
    }

    /**
     * Time played: from the first frame to the session end, less the stalls.
     */
    public long getPlayDuration() {
        BufferEvent first = firstItem();
        if (first == null || first.endTime <= 0 || endTime <= 0 || !isSuccess()) {
            return 0;
        }
        return Math.max(endTime - first.endTime - getBufferingDuration(), 0);
    }
}
