/*
 * Builds and dispatches the action log for a session. When strategy 68 is enabled, it first
 * dispatches two session records with act code 2114, one with the upload flag on and one with it
 * off. Each carries the session id, valid play duration and log time in its ext field. The report
 * built under the key "actionlog" is then dispatched and returned.
 */
package com.sina.weibo.player.logger2.task;

import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.logger2.record.LogDispatcher;
import com.sina.weibo.player.logger2.record.LogRecord;
import com.sina.weibo.player.logger2.model.LogBuilder;
import com.sina.weibo.player.logger2.model.PlaybackStats;

/**
 * 写行为日志
 */
public final class ActionLogWriter {

    public static LogRecord buildActionLog(PlaybackStats playbackStats) {
        if (StrategyRegistry.isEnabled(68)) {
            writeSessionLog(playbackStats, true);
            writeSessionLog(playbackStats, false);
        }

        LogRecord logRecord = playbackStats.buildReport("actionlog");

        LogDispatcher.dispatch(logRecord);
        return logRecord;
    }

    /**
     * uploadFlag sets both the record's constructor flag and the upload_type field, as 1 or 0.
     */
    private static void writeSessionLog(PlaybackStats playbackStats, boolean uploadFlag) {
        LogBuilder builder = new LogBuilder().append("upload_type", uploadFlag ? 1 : 0).append("session_id", playbackStats.sessionId).append("valid_play_duration", playbackStats.validPlayDuration).append("log_time", playbackStats.logTime);
        LogRecord record = new LogRecord(uploadFlag);
        record.put("act_code", "2114");
        record.put("ext", builder.toString());
        LogDispatcher.dispatch(record);
    }

}
