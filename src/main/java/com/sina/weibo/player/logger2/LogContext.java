package com.sina.weibo.player.logger2;

import com.sina.weibo.player.core.PlayerListener;
import com.sina.weibo.player.logger2.record.LogListener;
import com.sina.weibo.player.logger2.validator.ValidationRule;
import com.sina.weibo.player.logger2.model.PlaybackStats;

import java.util.List;

/**
 * Logging setup. RecordTask takes the first model from createPlaybackStats, and getSessionId,
 * when not empty, replaces the generated session id.
 */
public interface LogContext {

    PlaybackStats createPlaybackStats();

    List<ValidationRule> getValidationRules();

    LogListener createLogListener();

    String getSessionId();

    PlayerListener getPlayerListener();

    LogConverter createLogConverter();

    RecordTask.RecordTaskListener createRecordTaskListener();
}
