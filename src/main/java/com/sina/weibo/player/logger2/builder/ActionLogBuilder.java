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
	 * Builds the action record with the fixed act_code "799". Playback values go into the nested
	 * "ext" object, not into top-level keys. stats must be non-null.
	 */
	public static LogRecord build(String logType, PlaybackStats stats) {
		LogBuilder ext = new LogBuilder();
		fillExtras(stats, ext);
		LogRecord record = new LogRecord(logType);
		record.put("act_code", "799");
		record.put("business_action_code", stats.authToken);
		record.put("ext", ext);
		record.put("media_id", stats.qualityTag);
		record.put("media_uuid", stats.sessionId);
		return record;
	}

	private static void fillExtras(PlaybackStats stats, LogBuilder ext) {
		// is_click is derived from videoBytes: 1 when it is positive and 0 otherwise (for example
		// 3 gives 1, 0 gives 0). seek_count falls back to 0 when ranges is null.
		ext.appendString("firstframe_status", stats.getResultStatus())
		.appendString("quit_status", stats.appVersion)
		.appendLong("firstframe_time", stats.getFirstItemDuration())
		.appendInt("valid_play_duration", stats.expectedDuration)
		.appendInt("startplay_time", stats.startPlayTime)
		.appendLong("playduration", stats.getMaxRangeIndex())
		.appendInt("end_position", stats.segmentCount)
		.appendInt("cache_type", stats.retryCount)
		.appendInt("cache_size", stats.bufferCount)
		.appendString("free_type", stats.errorCode)
		.appendInt("duration", stats.statusCode)
		.appendInt("buffering_count", stats.countType1Items())
		.appendInt("click_play", stats.renderedFrames)
		.appendInt("click_count", stats.videoBytes)
		.appendInt("is_click", stats.videoBytes > 0 ? 1 : 0)
		.appendInt("pause_count", stats.audioBytes)
		.appendString("network",stats.cacheKey)
		.appendString("source", stats.proxyHost)
		.appendString("sessionid", stats.kernelName)
		.appendString("playuniqueid", stats.videoId)
		.appendInt("seek_count", stats.ranges != null ? stats.ranges.size() : 0)
		.appendInt("replay_count", stats.seekCount)
		.appendInt("mute", stats.fromCache ? 1 : 0)
		.appendString("definition", stats.serverIp)
		.appendInt("definition_toggle_count", stats.droppedFrames)
		.appendInt("camera_mode", stats.bufferPercent)
		.appendString("device_type", DeviceInfo.getDeviceName())
		.appendString("app_source", stats.manifestUrl)
		.appendLong("log_time", stats.prepareTime);
		// These three values are written only when resultBundle exists. A key that is missing from
		// the bundle reads as 0 through Bundle.getLong.
		if (stats.resultBundle != null) {
			long player_alive_duration = stats.resultBundle.getLong("video_player_alive_duration");
			long bitrate = stats.resultBundle.getLong("video_bitrate");
			long download_size = stats.resultBundle.getLong("video_download_size");
			ext.appendLong("player_alive_duration", player_alive_duration).appendLong("bitrate", bitrate).appendLong("download_size", download_size);
		}
		ext.appendInt("log_create_opt", 1);
		ext.appendString("real_firstframe_status", stats.getStatus());
		ext.appendLong("real_firstframe_time", stats.getTotalTime());
		ext.appendLong("video_source_resolve_duration", stats.getPlayTime());
		ext.appendLong("video_log_session_start_time",  stats.startTime);
		ext.appendLong("video_log_session_end_time",  stats.endTime);
		ext.appendLong("video_log_session_duration", stats.getLoadTime());
		ext.appendInt("video_start_type", stats.maxRetry);
		ResolveInfo resInfo = stats.resolveInfo;
		if (resInfo != null) {
			if (resInfo.initDuration > 0) {
				ext.appendLong("video_init_duration", resInfo.initDuration);
			}
			// The cache type and the fetch error code never appear together: the error code is
			// written only when no cache type is set. Unlike the video builder, neither depends on
			// a manifest protocol.
			if (!TextUtils.isEmpty(resInfo.manifestCacheType)) {
				ext.appendString("video_manifest_cache_type", resInfo.manifestCacheType);
			} else if (resInfo.manifestLoadErrorCode != 0) {
				ext.appendInt("video_manifest_fetch_error_code", resInfo.manifestLoadErrorCode);
			}
		}
		if (stats.errorItem != null) {
			ext.appendInt("video_error_info_code", stats.errorItem.code);
		}
		// The trace is left out when stalls is null or empty.
		if (stats.stalls != null && !stats.stalls.isEmpty()) {
			ext.appendString("video_quality_trace", QualityInfo.joinKeys(stats.stalls));
		}
	}

}
