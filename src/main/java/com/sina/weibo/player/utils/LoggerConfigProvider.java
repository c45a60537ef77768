/*
 * Supplies the player logging module with its parts: PlaybackRecord as the stats type,
 * ActionLogListener to fill the action log on those records, a converter that passes records
 * through unchanged, and VideoLogSender to receive finished logs. The player listener and
 * validation rules are left null.
 */
package com.sina.weibo.player.utils;

import com.sina.weibo.player.core.PlayerListener;
import com.sina.weibo.player.logger2.LogContext;
import com.sina.weibo.player.logger2.LogConverter;
import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.logger2.record.LogListener;
import com.sina.weibo.player.logger2.record.LogRecord;
import com.sina.weibo.player.logger2.validator.ValidationRule;
import com.sina.weibo.videolog.PlaybackRecord;
import com.sina.weibo.videolog.VideoLogSender;
import com.sina.weibo.traceid.TraceIdGenerator;

import java.util.List;

/**
 * <P>日志参数配置类
 *
 */
public class LoggerConfigProvider implements LogContext {

    @Override
    public PlayerListener getPlayerListener() {
        return null;
    }

    @Override
    public String getSessionId() {
        // A new trace id is generated on each call, so repeated calls return different ids.
        return TraceIdGenerator.newTraceId();
    }

    @Override
    public PlaybackStats createPlaybackStats() {
        // ActionLogListener fills only stats that are PlaybackRecord instances, so changing this
        // type turns that listener off.
        return new PlaybackRecord();
    }

    @Override
    public List<ValidationRule> getValidationRules() {
        return null;
    }

    @Override
    public RecordTask.RecordTaskListener createRecordTaskListener() {
        return new ActionLogListener();
    }

    @Override
    public LogConverter createLogConverter() {
        return new LogConverter() {
            @Override
            public LogRecord convert(PlaybackStats stats, LogRecord temp) {
                return temp;
            }
        };
    }

    @Override
    public LogListener createLogListener() {
        return new VideoLogSender();
    }
}
