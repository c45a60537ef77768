/*
 * Declares one conversion from collected playback stats into a log record.
 */
package com.sina.weibo.player.logger2;

import com.sina.weibo.player.logger2.record.LogRecord;
import com.sina.weibo.player.logger2.model.PlaybackStats;

public interface LogConverter {

    LogRecord convert(PlaybackStats input, LogRecord context);
}
