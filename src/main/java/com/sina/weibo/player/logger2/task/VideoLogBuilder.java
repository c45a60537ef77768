/*
 * Builds the video report from PlaybackStats under the key "video", or "video_autotest" with
 * strategy 63, and returns it. When strategy 64 is enabled and the video is not "gifvideo", the
 * report first gets a check result. With strategy 66, the report is posted straight to a debug
 * endpoint. Otherwise it goes through the optional LogConverter from PlayerManager and is
 * dispatched.
 */
package com.sina.weibo.player.logger2.task;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.logger2.LogConverter;
import com.sina.weibo.player.logger2.record.LogDispatcher;
import com.sina.weibo.player.logger2.record.LogRecord;
import com.sina.weibo.player.logger2.validator.Validator;
import com.sina.weibo.player.logger2.validator.ValidationError;
import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.net.NetException;
import com.sina.weibo.player.net.NetRequest;
import com.sina.weibo.player.utils.FailFast;
import com.sina.weibo.player.utils.Logger;

public final class VideoLogBuilder {

    public static LogRecord buildVideoLog(PlaybackStats playbackStats) {
        final String logKey = StrategyRegistry.isEnabled(63) ? "video_autotest" : "video";
        final LogRecord videoLog = playbackStats.buildReport(logKey);
        // checkVideoLog always returns true, so the report is sent in every case. The check only
        // adds result fields.
        if (checkVideoLog(videoLog, playbackStats)) {
            if (StrategyRegistry.isEnabled(66)) {
                // On this path the LogConverter is skipped.
                uploadVideoLog(videoLog, playbackStats);
            } else {
                LogDispatcher.dispatch(applyLogInterceptor(playbackStats, videoLog));
            }
        }
        return videoLog;
    }

    private static boolean checkVideoLog(LogRecord record, PlaybackStats playbackStats) {
        if (StrategyRegistry.isEnabled(64) && !"gifvideo".equals(playbackStats.videoType)) {
            ValidationError error = Validator.validateFields(record, playbackStats);
            if (error == null) {
                // Stats are validated only when the field check passes, so only the first error
                // found is reported.
                error = Validator.validate(playbackStats);
            }
            if (error != null) {
                record.put("video_log_check_error_code", error.code);
                record.put("video_log_check_result_desc", error.message);
                if (StrategyRegistry.isEnabled(65)) {
                    // With strategy 65, a failed check also triggers FailFast with the error's
                    // description.
                    FailFast.failFast(error.describe());
                }
            } else {
                record.put("video_log_check_error_code", 0); // success
            }
        }
        return true;
    }

    private static void uploadVideoLog(LogRecord record, PlaybackStats playbackStats) {
        try {
            // The request runs on the calling thread. A NetException is logged, not rethrown.
            new NetRequest<>().setMethod(2)
                    .setUrl("https://api.video.example/2/", "debug/video_log")
                    .addHeader("content-type", "application/json")
                    .addParam("video_log", (Object) record.toJson().toString())
                    .execute();
        } catch (NetException e) {
            Logger.logError(record, e);
        }
    }

    private static LogRecord applyLogInterceptor(PlaybackStats playbackStats, LogRecord videoLog) {
        LogConverter converter = PlayerManager.getInstance().getLogConverter();
        // The converter receives a new LogRecord built from videoLog, and its result is what gets
        // dispatched. buildVideoLog still returns videoLog itself.
        return converter != null ? converter.convert(playbackStats, new LogRecord(videoLog)) : videoLog;
    }

}
