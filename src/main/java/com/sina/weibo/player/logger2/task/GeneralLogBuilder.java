/*
 * Builds the "type_general" record from PlaybackStats, covering the first-frame outcome, error
 * code and timing, cache mode, quit status, and network timing from the native log.
 * writeGeneralLog dispatches the record only when one was built.
 */
package com.sina.weibo.player.logger2.task;

import android.text.TextUtils;

import com.sina.weibo.player.logger2.record.LogDispatcher;
import com.sina.weibo.player.logger2.record.LogRecord;
import com.sina.weibo.player.logger2.model.PlaybackStats;

final class GeneralLogBuilder {

    static void writeGeneralLog(PlaybackStats playbackStats) {
        LogRecord record = buildGeneralLog(playbackStats);
        if (record != null) {
            LogDispatcher.dispatch(record);
        }
    }

    public static LogRecord buildGeneralLog(PlaybackStats playbackStats) {
        String objectId = playbackStats.mediaId;
        String requestUrl = playbackStats.playPath;
        String ffErrorCode = playbackStats.getFirstFrameStatus();
        // Any empty one of media id, play path or first-frame status gives null, and nothing is
        // dispatched.
        if (TextUtils.isEmpty(objectId) || TextUtils.isEmpty(requestUrl) || TextUtils.isEmpty(ffErrorCode)) {
            return null;
        }

        LogRecord record = new LogRecord("type_general");
        record.put("objectid", objectId);
        record.put("request_url", requestUrl);
        record.put("firstframe_status", ffErrorCode);
        // result_code is 0 when no error was recorded.
        record.put("result_code", playbackStats.errorItem != null ? playbackStats.errorItem.code : 0);
        record.put("during_time", playbackStats.getRealFirstFrameDuration());
        // cache_type takes cacheMode, which RecordCacheInfoTask fills with the cache mode.
        record.put("cache_type", playbackStats.cacheMode);
        if (!TextUtils.isEmpty(playbackStats.quitStatus)) {
            record.put("quit_status", playbackStats.quitStatus);
        }

        long ffTime = 0;
        String localIp = "";
        // Without a native log, net_time is 0 and trace_dns_ip is left out.
        if (playbackStats.nativeLog != null) {
            ffTime = playbackStats.nativeLog.getLong("video_ff_http_ms");
            localIp = playbackStats.nativeLog.getString("video_trace_dns_ip");
        }
        record.put("net_time", ffTime);
        if (!TextUtils.isEmpty(localIp)) {
            record.put("trace_dns_ip", localIp);
        }
        return record;
    }
}
