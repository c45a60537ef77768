/*
 * Chooses the record builder for a log type: "video" and "video_autotest" go to VideoLogBuilder,
 * "actionlog" goes to ActionLogBuilder, and a null, empty or any other type throws
 * IllegalArgumentException.
 */
package com.sina.weibo.player.logger2.builder;

import android.text.TextUtils;

import com.sina.weibo.player.logger2.record.LogRecord;
import com.sina.weibo.player.logger2.model.PlaybackStats;

public class LogRouter {

	public static LogRecord createRecord(String logType, PlaybackStats stats) {
		if (TextUtils.isEmpty(logType)) {
			throw new IllegalArgumentException("Log type is NULL");
		}
		LogRecord result = null;
		switch (logType) {
			case "video":
			case "video_autotest":
				result = VideoLogBuilder.build(logType, stats);
				break;
			case "actionlog":
				result = ActionLogBuilder.build(logType, stats);
				break;
			default:
				throw new IllegalArgumentException(String.format("Log type: %s is NOT supported", logType));
		}
		return result;
	}

}
