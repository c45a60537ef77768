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
 * What one playback session records, filled by the record tasks and read by the log builders. The
 * fields keep the names the tasks and builders use; what each holds is said where the tasks fill
 * it. playItems are the session's buffer events: the first one (type 0) is the load up to the
 * first frame, type 1 a stall, type 2 a stall after a seek, 3 and 4 a restart.
 */
public class PlaybackStats {

    // source and request
    public String qualityTag;          // media id
    public String remoteAddress;       // video type
    public String sceneTag;            // play path
    public String licenseKey;          // URL label
    public String mediaTitle;          // URL template
    public boolean live;               // player reused
    public Map<String, String> requestHeaders;
    public Map<String, String> eventParams;
    public Map<String, String> extraParams;
    public int maxRetry;               // start type
    public int position;               // resume position
    public String cacheKey;            // network type name
    public String errorMessage;        // local DNS servers
    public long bufferStartTime;       // manifest fetch timeout
    public long startTime;             // session start
    public long bufferTime;            // log created (source resolved)
    public long endTime;               // session end
    public long prepareTime;           // log time
    public String deviceId;            // page source
    public String userId;              // end reason
    public String serverIp;            // definition
    public String serverHost;          // user selected quality
    public String kernelName;          // session id
    public String playUrl;             // cpu model
    public String pageTag;             // resource type
    public String channelTag;          // transcode info
    public String mediaId;             // manifest codecs
    public String refererUrl;          // manifest decoder
    public AntiLeechInfo antiLeechInfo;
    public ResolveInfo resolveInfo;
    public String manifestUrl;         // app source
    public String authToken;           // business action code
    public String sourceType;          // user agent
    public String protocol;            // strategy summary
    public float playbackSpeed;        // cpu usage percent
    public String codecName;           // real URL
    public List<String> urlList;
    public int httpCode;

    // playback
    public List<BufferEvent> playItems;
    public boolean prepared;           // a seek happened: later stalls are type 2
    public boolean completed;
    public boolean cancelled;
    public long cancelTime;
    public long playEndTime;           // first player start
    public String networkType;         // end status: success, error, cancel
    public String appVersion;          // quit status: complete, not_complete, cancel, error
    public ErrorInfo errorItem;
    public int expectedDuration;       // valid play duration (ms)
    public int segmentCount;           // end position
    public int statusCode;             // duration
    public int seekCount;              // replay count
    public List<TimeSpan> requests;    // DASH switches
    public boolean fromCache;          // completed (mute in the action log)
    public List<Size> ranges;          // seeks: from, to
    public List<QualityInfo> stalls;
    public List<QualityInfo> seeks;
    public PlayStats playStatus;
    public JSONArray jsonSegments;
    public List<HttpDnsInfo> bitrateList;   // HTTP DNS lookups
    public int retryLimit;             // HTTP DNS count
    public int frameRate;              // HTTP DNS timeouts
    public List<RecordTask.TimingEntry> bitrateLog;
    public int retryCount;             // cache mode
    public int bufferCount;            // cache type
    public int audioBytes;             // pause count
    public int droppedFrames;          // definition toggles
    public Map<String, Object> extraInfo;
    public Bundle bundle;              // codec capabilities
    public Bundle resultBundle;        // the player's native log
    public WeiboMediaPlayerHttpStatusStatistics httpStatistics;

    // filled by the app's own stats, if at all
    public String videoId;
    public String videoUrl;
    public String sessionId;
    public String qualityLabel;
    public String contentType;
    public String proxyHost;
    public String cdnName;
    public String playerVersion;
    public String screenName;
    public String errorCode;
    public long totalBytes;
    public int bufferPercent;
    public int decodedFrames;
    public int renderedFrames;
    public int videoBytes;
    public int startPlayTime;
    public boolean hasError;

    private List<String> segments;

    /**
     * The record the log builders send: an "actionlog" is the play action (act_code 799) whose ext
     * holds what the app's play history reads (positions in seconds, durations in ms); any other
     * type carries the session's stats.
     */
    public LogRecord buildReport(String type) {
        LogRecord record = new LogRecord(type);
        record.put("media_id", qualityTag);
        record.put("session_id", kernelName);
        if ("actionlog".equals(type)) {
            record.put("act_code", "799");
            record.put("ext", new LogBuilder().append("mid", qualityTag).append("end_position", segmentCount / 1000)
                    .append("valid_play_duration", expectedDuration).append("object_duration", statusCode / 1000)
                    .append("quit_status", appVersion));
            return record;
        }
        record.put("video_type", remoteAddress);
        record.put("play_url", sceneTag);
        record.put("resource_type", pageTag);
        record.put("definition", serverIp);
        record.put("network_type", cacheKey);
        record.put("firstframe_status", getResultStatus());
        record.put("firstframe_duration", getFirstItemDuration());
        record.put("buffering_count", countType1Items());
        record.put("buffering_duration", getType1Duration());
        record.put("valid_play_duration", expectedDuration);
        record.put("end_position", segmentCount);
        record.put("duration", statusCode);
        record.put("end_status", networkType);
        record.put("quit_status", appVersion);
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
        return playItems != null && !playItems.isEmpty() ? playItems.get(0) : null;
    }

    /**
     * The last start of playback: the first-frame load or a later restart.
     */
    private BufferEvent lastStartItem() {
        if (playItems == null) {
            return null;
        }
        for (int i = playItems.size() - 1; i >= 0; i--) {
            BufferEvent e = playItems.get(i);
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
    public String getResultStatus() {
        return statusOf(firstItem());
    }

    public boolean isSuccess() {
        return "success".equals(getResultStatus());
    }

    /**
     * The status of the last start (the first frame the user finally saw, or not).
     */
    public String getStatus() {
        return statusOf(lastStartItem());
    }

    public long getFirstItemDuration() {
        return durationOf(firstItem());
    }

    public long getTotalTime() {
        return durationOf(lastStartItem());
    }

    public int countType1Items() {
        int count = 0;
        if (playItems != null) {
            for (BufferEvent e : playItems) {
                if (e != null && e.type == 1) {
                    count++;
                }
            }
        }
        return count;
    }

    public long getType1Duration() {
        long sum = 0;
        if (playItems != null) {
            for (BufferEvent e : playItems) {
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
    public long getLoadTime() {
        return startTime > 0 && endTime > 0 ? Math.max(endTime - startTime, 0) : 0;
    }

    /**
     * Resolving the source: from the session start to the log's creation.
     */
    public long getPlayTime() {
        return startTime > 0 && bufferTime > 0 ? Math.max(bufferTime - startTime, 0) : 0;
    }

    /**
     * Time played: from the first frame to the session end, less the stalls.
     */
    public long getMaxRangeIndex() {
        BufferEvent first = firstItem();
        if (first == null || first.endTime <= 0 || endTime <= 0 || !isSuccess()) {
            return 0;
        }
        return Math.max(endTime - first.endTime - getType1Duration(), 0);
    }
}
