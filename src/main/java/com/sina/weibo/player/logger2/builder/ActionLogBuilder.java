/*
 * Builds the action-log record for one playback. build fills a LogBuilder with playback metrics
 * through fillExtras, then puts that builder under the "ext" key of a new LogRecord, next to a
 * fixed act_code, the business action code and the media identifiers. fillExtras first appends a
 * fixed run of counters, statuses and timings. It then adds groups that depend on optional stats
 * fields: native player metrics, resolve timings, manifest cache or error details, the error code
 * and the quality trace. stats is dereferenced throughout, so it must be non-null.
 */
package com.sina.weibo.player.logger2.builder;

import android.text.TextUtils;

import com.sina.weibo.player.logger2.record.LogRecord;
import com.sina.weibo.player.logger2.model.LogBuilder;
import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.logger2.model.QualityInfo;
import com.sina.weibo.player.logger2.model.ResolveInfo;
import com.sina.weibo.player.utils.DeviceInfo;

public final class ActionLogBuilder {

	/**
	 * LogRouter calls this for the "actionlog" type; act_code is always the literal "799", and the
	 * other top-level values come straight from stats.
	 */
	public static LogRecord build(String logType, PlaybackStats stats) {
		LogBuilder ext = new LogBuilder();
		fillExtras(stats, ext);
		LogRecord record = new LogRecord(logType);
		record.put("act_code", "799");
		record.put("business_action_code", stats.businessActionCode);
		record.put("ext", ext);
		record.put("media_id", stats.mediaId);
		record.put("media_uuid", stats.mediaUuid);
		return record;
	}

	private static void fillExtras(PlaybackStats stats, LogBuilder ext) {
		// is_click is derived from clickCount: 1 when it is positive and 0 otherwise (for example
		// 3 gives 1, 0 gives 0). seek_count falls back to 0 when seekRanges is null.
		ext.appendString("firstframe_status", stats.getFirstFrameStatus())
		.appendString("quit_status", stats.quitStatus)
		.appendLong("firstframe_time", stats.getFirstFrameDuration())
		.appendInt("valid_play_duration", stats.validPlayDuration)
		.appendInt("startplay_time", stats.startPlayTime)
		.appendLong("playduration", stats.getPlayDuration())
		.appendInt("end_position", stats.endPosition)
		.appendInt("cache_type", stats.cacheMode)
		.appendInt("cache_size", stats.cacheSize)
		.appendString("free_type", stats.freeType)
		.appendInt("duration", stats.duration)
		.appendInt("buffering_count", stats.getBufferingCount())
		.appendInt("click_play", stats.clickPlay)
		.appendInt("click_count", stats.clickCount)
		.appendInt("is_click", stats.clickCount > 0 ? 1 : 0)
		.appendInt("pause_count", stats.pauseCount)
		.appendString("network",stats.networkType)
		.appendString("source", stats.source)
		.appendString("sessionid", stats.sessionId)
		.appendString("playuniqueid", stats.playUniqueId)
		.appendInt("seek_count", stats.seekRanges != null ? stats.seekRanges.size() : 0)
		.appendInt("replay_count", stats.replayCount)
		.appendInt("mute", stats.fromCache ? 1 : 0)
		.appendString("definition", stats.definition)
		.appendInt("definition_toggle_count", stats.definitionToggleCount)
		.appendInt("camera_mode", stats.cameraMode)
		.appendString("device_type", DeviceInfo.getDeviceName())
		.appendString("app_source", stats.appSource)
		.appendLong("log_time", stats.logTime);
		// These three values are written only when nativeLog exists. A key that is missing from
		// the bundle reads as 0 through Bundle.getLong.
		if (stats.nativeLog != null) {
			long player_alive_duration = stats.nativeLog.getLong("video_player_alive_duration");
			long bitrate = stats.nativeLog.getLong("video_bitrate");
			long download_size = stats.nativeLog.getLong("video_download_size");
			ext.appendLong("player_alive_duration", player_alive_duration).appendLong("bitrate", bitrate).appendLong("download_size", download_size);
		}
		// log_create_opt is a constant 1 in every action record.
		ext.appendInt("log_create_opt", 1);
		ext.appendString("real_firstframe_status", stats.getRealFirstFrameStatus());
		ext.appendLong("real_firstframe_time", stats.getRealFirstFrameDuration());
		// The resolve duration, the three session times and the start type reuse the key names and
		// getters that VideoLogBuilder writes at the top level of a video record.
		ext.appendLong("video_source_resolve_duration", stats.getResolveDuration());
		ext.appendLong("video_log_session_start_time",  stats.startTime);
		ext.appendLong("video_log_session_end_time",  stats.endTime);
		ext.appendLong("video_log_session_duration", stats.getSessionDuration());
		ext.appendInt("video_start_type", stats.startType);
		ResolveInfo resInfo = stats.resolveInfo;
		if (resInfo != null) {
			// The init duration is kept only when positive, so 0 and negative values are left out.
			if (resInfo.initDuration > 0) {
				ext.appendLong("video_init_duration", resInfo.initDuration);
			}
			// Cache type and fetch error exclude each other here: any non-empty cache type hides
			// the error code, so a type with code 404 writes only the type; the code appears only
			// when the type is empty and the code is non-zero.
			if (!TextUtils.isEmpty(resInfo.manifestCacheType)) {
				ext.appendString("video_manifest_cache_type", resInfo.manifestCacheType);
			} else if (resInfo.manifestLoadErrorCode != 0) {
				ext.appendInt("video_manifest_fetch_error_code", resInfo.manifestLoadErrorCode);
			}
		}
		if (stats.errorItem != null) {
			ext.appendInt("video_error_info_code", stats.errorItem.code);
		}
		// The trace is left out when qualityTrace is null or empty.
		if (stats.qualityTrace != null && !stats.qualityTrace.isEmpty()) {
			// Only the joined keys go into this record, while VideoLogBuilder also writes the
			// merged per-quality details.
			ext.appendString("video_quality_trace", QualityInfo.joinKeys(stats.qualityTrace));
		}
	}

}
