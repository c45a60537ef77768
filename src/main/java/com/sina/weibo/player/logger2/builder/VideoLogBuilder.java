/*
 * Turns a PlaybackStats snapshot into a flat video log record. build writes fixed identity, timing
 * and network fields on every call. It adds conditional groups only when their source data exists:
 * buffer events, error, anti-leech detail, manifest resolve info, HTTP open and seek details,
 * headers, DNS, strategy, seek ranges, DASH switches, task timings, FPS and quality traces. Nested
 * values are built as org.json objects or arrays, and a JSONException on one element drops only
 * that element or field, never the record. build calls mapToJson, addDnsInfo and addStrategyInfo
 * as helpers, and StrategyRegistry switches gate some manifest and httpdns fields.
 */
package com.sina.weibo.player.logger2.builder;

import android.text.TextUtils;

import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.record.LogRecord;
import com.sina.weibo.player.logger2.model.BufferEvent;
import com.sina.weibo.player.logger2.model.HttpDnsInfo;
import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.logger2.model.QualityInfo;
import com.sina.weibo.player.logger2.model.ResolveInfo;
import com.sina.weibo.player.logger2.model.Size;
import com.sina.weibo.player.logger2.model.TimeSpan;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.WeiboMediaPlayerHttpOpenStatus;
import tv.danmaku.ijk.media.player.WeiboMediaPlayerHttpSeekStatus;

public final class VideoLogBuilder {

	/**
	 * stats must be non-null. Unguarded fields are written on every call, whatever their value,
	 * while the guarded groups below are added only when their source data is present.
	 */
	public static LogRecord build(String logType, PlaybackStats stats) {
		LogRecord record = new LogRecord(logType);
		record.put("video_mediaid", stats.mediaId);
		record.put("video_log_time", stats.logTime);
		record.put("video_ua", stats.userAgent);
		record.put("video_resource_type", stats.resourceType);
		record.put("video_url", stats.videoUrl);
		record.put("video_label", stats.qualityLabel);
		record.put("video_template", stats.urlTemplate);
		record.put("video_mblogid", stats.mblogId);
		record.put("video_type", stats.videoType);
		record.put("video_source", stats.source);
		record.put("video_origin_total_bitrate", stats.originTotalBitrate);
		record.put("video_camera_mode", stats.cameraMode);
		record.put("video_loop_play", stats.loopPlay ? 1 : 0);
		record.put("video_free_type", stats.freeType);
		record.put("video_sessionid", stats.sessionId);
		record.put("video_testcaseid", stats.testcaseId);
		record.put("video_playuniqueid", stats.playUniqueId);
		record.put("video_duration", stats.duration);
		record.put("video_app_source", stats.appSource);
		// Author id and scid are left out, not written, when they are null or empty.
		if (!TextUtils.isEmpty(stats.authorId)) {
			record.put("video_authorid", stats.authorId);
		}
		if (!TextUtils.isEmpty(stats.scid)) {
			record.put("video_scid", stats.scid);
		}
		record.put("video_reuse_player", stats.reusePlayer ? 1 : 0);
		record.put("video_source_resolve_duration", stats.getResolveDuration());
		record.put("video_log_session_start_time",  stats.startTime);
		record.put("video_log_session_end_time",  stats.endTime);
		record.put("video_log_session_duration", stats.getSessionDuration());
		record.put("video_firstframe_start_time", stats.createTime);
		record.put("video_real_firstframe_time", stats.getRealFirstFrameDuration());
		record.put("video_real_firstframe_status", stats.getRealFirstFrameStatus());
		record.put("cpu_type", stats.cpuType);
		record.put("video_cpu_rate", stats.cpuRate);
		record.put("video_abtests", stats.strategySummary);
		record.put("video_network",stats.networkType);
		record.put("video_local_dns",stats.localDnsServers);
		// Codec and HDR entries are merged into the top level of the record under their own keys.
		record.putAll(stats.codecInfo);
		record.putAll(stats.hdrInfo);
		//point playback Items
		if (stats.bufferEvents != null) {
			// Each non-null buffer event becomes {type, position, duration, start, canceled}, with
			// duration clamped at 0, so start 500 and end 300 give 0 rather than -200; the array
			// is written even when every event is null.
			JSONArray increment = new JSONArray();
			for (BufferEvent te: stats.bufferEvents) {
				if (te != null) {
					try {
						JSONObject job = new JSONObject();
						job.put("type", te.type);
						job.put("position", te.position);
						job.put("duration", Math.max(te.endTime - te.startTime, 0));
						job.put("start", te.startTime);
						job.put("canceled", te.ended ? 1 : 0);
						increment.put(job);
					} catch (JSONException e) { }
				}
			}
		    record.put("video_time_duration", increment);
		}
		record.put("video_firstframe_status", stats.getFirstFrameStatus());
		record.put("video_firstframe_time", stats.getFirstFrameDuration());
		record.put("video_buffering_duration", stats.getBufferingDuration());
		record.put("video_buffering_count", stats.getBufferingCount());
		if (stats.errorItem != null) {
			try {
				// A JSONException while building this object drops the whole video_error_info
				// field.
				JSONObject errorJob = new JSONObject();
				errorJob.put("error_domain", "");
				errorJob.put("error_code", stats.errorItem.code);
				errorJob.put("error_msg", stats.errorItem.message);
				record.put("video_error_info", errorJob);
			} catch (JSONException e) { }
		}
		record.putBundle(stats.nativeLog);
		record.put("video_definition", stats.definition);
		record.put("video_user_select_quality", stats.userSelectedQuality);
		record.put("video_start_play_time", stats.startPlayTime);
		record.put("video_play_duration", stats.getPlayDuration());
		record.put("video_end_position", stats.endPosition);
		record.put("video_valid_play_duration", stats.validPlayDuration);  // 有效时长
		// The status is written whenever antiLeechInfo exists; the detail object is written only
		// when the status is exactly "fail".
		if (stats.antiLeechInfo != null) { // 防盗链状态
			record.put("video_antileech_status", stats.antiLeechInfo.status);
			if ("fail".equals(stats.antiLeechInfo.status)) {
				try {
					JSONObject antiLeech = new JSONObject();
					antiLeech.put("expired_url", stats.antiLeechInfo.expiredUrl);  // 失效链接
					antiLeech.put("error_code", stats.antiLeechInfo.errorCode);  // 错误码
					antiLeech.put("error_message", stats.antiLeechInfo.errorMessage);  // 错误消息
					record.put("video_antileech_detail", antiLeech);
				} catch (JSONException e) { }
			}
		}
		// resolve info related fields
		ResolveInfo resInfo = stats.resolveInfo;
		// Apart from the init duration, which is kept only when positive, every manifest field
		// below depends on a non-empty manifestProtocol.
		if (resInfo != null) {
			if (resInfo.initDuration > 0) {
				record.put("video_init_duration", resInfo.initDuration);
			}
			if (!TextUtils.isEmpty(resInfo.manifestProtocol)) {
				record.put("video_manifest_protocol", resInfo.manifestProtocol);
				if (!TextUtils.isEmpty(resInfo.manifestCacheType)) {
					record.put("video_manifest_cache_type", resInfo.manifestCacheType);
				}
				// The error code is skipped when it is 0, but the description is written whenever
				// it is non-null, empty text included.
				if (resInfo.manifestLoadErrorCode != 0) {
					record.put("video_manifest_fetch_error_code", resInfo.manifestLoadErrorCode);
				}
				if (resInfo.manifestLoadErrorMsg != null) {
					record.put("video_manifest_fetch_error_description", resInfo.manifestLoadErrorMsg);
				}
				// A fetch duration of 0 is kept; only negative values are left out.
				if (resInfo.manifestNetFetchDuration >= 0) {
					record.put("video_manifest_fetch_net_duration", resInfo.manifestNetFetchDuration);
				}
				// These two fields are written while their switch is off, the opposite of switch
				// 15 below, which must be on for the strategy-change fields.
				if (!StrategyRegistry.isEnabled(57)) {
				    record.put("video_manifest_fetch_net_timeout", stats.manifestFetchTimeout);
			    }
				if (!StrategyRegistry.isEnabled(72)) {
				    record.put("video_manifest_fetch_error_skipped", resInfo.manifestLoadErrorSkipped);
				}
				// The UI cache type has no emptiness check and is written whenever the protocol is
				// non-empty.
				record.put("video_manifest_ui_cache_type", resInfo.manifestUiCacheType);
				if (StrategyRegistry.isEnabled(15)) {
					record.put("video_strategy_switched_on_init", resInfo.strategyChanged);
					if (resInfo.strategyChangeReason != null) {
						record.put("video_strategy_change_reason", resInfo.strategyChangeReason);
					}
				}
			}
		}
		record.put("video_cache_type", stats.cacheMode);
		record.put("video_cache_size", stats.cacheSize);
		// pageSource and endReason are joined with a comma, for example "a,b". A null field appears as
		// "null".
		record.put("video_play_scene", stats.pageSource + "," + stats.endReason); // 播放场景
		record.put("video_quit_status", stats.quitStatus);    // 具体结束原因
		record.put("video_status", stats.endStatus);        // 播放结束时状态
		if (stats.httpStatistics != null) {
			// http open info
			List<WeiboMediaPlayerHttpOpenStatus> mOpenDetail = stats.httpStatistics.mOpenDetail;
			if (mOpenDetail != null && !mOpenDetail.isEmpty()) {
				// The count is the full list size with nulls included, while the array skips
				// nulls, so three entries with one null give count 3 and two objects.
				record.put("video_http_open_count", mOpenDetail.size());
				JSONArray openInfo = new JSONArray();
				for (WeiboMediaPlayerHttpOpenStatus ot: mOpenDetail) {
					if (ot != null) {
						try {
							JSONObject job = new JSONObject();
							job.put("timestamp", ot.mTimestamp);
							job.put("offset", ot.mOffset);
							job.put("range_size", ot.mRangeSize);
							openInfo.put(job);
						} catch (JSONException e) { }
					}
				}
				record.put("video_http_open", openInfo);
			}
			// http seek info
			List<WeiboMediaPlayerHttpSeekStatus> mSeekDetail = stats.httpStatistics.mSeekDetail;
			if (mSeekDetail != null && !mSeekDetail.isEmpty()) {
				// Counted the same way as the open details, so the count can exceed the array
				// length when entries are null.
				record.put("video_http_seek_count", mSeekDetail.size());
				JSONArray seekInfo = new JSONArray();
				for (WeiboMediaPlayerHttpSeekStatus ot: mSeekDetail) {
					if (ot != null) {
						try {
							JSONObject job = new JSONObject();
							job.put("timestamp", ot.mTimestamp);
							job.put("offset", ot.mOffset);
							job.put("range_size", ot.mRangeSize);
							seekInfo.put(job);
						} catch (JSONException e) { }
					}
				}
				record.put("video_http_seek", seekInfo);
			}
		}
		// 添加上报字段 http最终真实资源链接
		record.put("video_real_url", stats.realUrl);
		List<String> urlList = stats.urlList;
		if (urlList != null) {
			// URLs are joined with ">" and no trailing separator, so [a, b, c] gives "a>b>c"; an
			// empty list gives an empty string, and a null element appears as "null".
			int size = urlList.size();
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < size; i++) {
				sb.append(urlList.get(i));
				sb.append(i < size - 1 ? ">" : "");
			}
			record.put("video_request_redirects", sb.toString());
		}
		// Only positive status codes are written; 0 or a negative value is left out.
		if (stats.httpCode > 0) {
			record.put("video_response_status_code", stats.httpCode);
		}
		// Request and response headers are kept only when quitStatus is neither "complete" nor
		// "not_complete". The CDN fields below are read from responseHeaders regardless of that
		// status.
		boolean completed = "complete".equals(stats.quitStatus) || "not_complete".equals(stats.quitStatus);
		if (!completed && stats.requestHeaders != null) {
			record.put("video_request_header", mapToJson(stats.requestHeaders));
		}
		if (stats.responseHeaders != null) {
			// save response headers unless the quit status is complete or not_complete
			if (!completed) {
				record.put("video_response_header", mapToJson(stats.responseHeaders));
			}
			// The CDN node and cache status are added only when their header values are non-empty.
			String via = stats.responseHeaders.get("X-Via-CDN");
			if (!TextUtils.isEmpty(via)) {
				record.put("video_cdn", via);
			}
			String cdnCache = stats.responseHeaders.get("X-Cache");
			if (!TextUtils.isEmpty(cdnCache)) {
				record.put("video_cdn_cache", cdnCache);
			}
		}
		// The httpdns counters are written only while switch 67 is off.
		if (!StrategyRegistry.isEnabled(67)) {
			record.put("video_httpdns_count", stats.httpDnsCount);
			record.put("video_httpdns_timeouts", stats.httpDnsTimeouts);
		}
		// httpdns map
		addDnsInfo(stats.httpDnsInfos, record);
		// add play strategy information
		addStrategyInfo(record, stats);
		// add video seek record
		if (stats.seekRanges != null) {
			JSONArray arr = new JSONArray();
			// Each seek range is held in a Size, with width as the start and height as the end, so
			// width 1000 and height 5000 give {"start":1000,"end":5000}; null ranges are skipped.
			for (Size r: stats.seekRanges) {
				if (r != null) {
					try {
						JSONObject job = new JSONObject();
						job.put("start", r.width);
						job.put("end", r.height);
						arr.put(job);
					} catch (JSONException e) { }
				}
			}
			record.put("video_seek", arr);
		}
		// add switch requests information only for dash
		if (stats.dashSwitchInfo != null) {
			// totalCount counts every entry, null or unstarted included, while the duration
			// figures use only started spans, and newDuration ends as the last started span's
			// duration; for durations 100 and 301 plus one unstarted span, this gives times 3,
			// success 2, max 301, average 200 by integer division and last 301.
			int totalCount = stats.dashSwitchInfo.size();
			int succCount = 0;
			long newDuration = 0;
			long maxDuration = 0;
			long sumDuration = 0;
			for (TimeSpan span: stats.dashSwitchInfo) {
				if (span != null && span.started) {
					succCount++;
					newDuration = span.getDuration();
					maxDuration = Math.max(maxDuration, newDuration);
					sumDuration += newDuration;
				}
			}
			record.put("video_dash_switch_times", totalCount);
			record.put("video_dash_switch_success_times", succCount);
			// Guarding on succCount avoids dividing by zero and leaves out max, average and last
			// when no switch succeeded.
			if (succCount > 0) {
				record.put("video_dash_switch_max_ms", maxDuration);
				record.put("video_dash_switch_avg_ms", sumDuration / succCount);
				record.put("video_dash_switch_last_ms", newDuration);  // last switch duration
			}
		}
		if (!TextUtils.isEmpty(stats.transcodeInfo)) {
			// transcodeInfo must be the text of a JSON object. Anything that does not parse drops the
			// field silently.
			try { // define transcode json object
				record.put("video_transcode_info", new JSONObject(stats.transcodeInfo));
			} catch (JSONException e) { }
		}
		//manifest格式
		if (stats.manifestCodecs != null){
			record.put("video_track_manifest_codecs", stats.manifestCodecs);
		}
		//解码器
		if (stats.manifestDecoder != null){
			record.put("video_track_manifest_decoder", stats.manifestDecoder);
		}
		record.put("video_start_type", stats.startType);    // 启动类型
		// 进入全屏次数
		record.put("video_enter_fullscreen_times", stats.enterFullscreenTimes);
		// 清晰度切换次数
		record.put("video_definition_toggle_count", stats.definitionToggleCount);
		// 重播次数
		record.put("video_replay_count", stats.replayCount);
		List<RecordTask.TimingEntry> taskLogs = stats.taskTimings;
		// Entries form text grouped by stage, with a header line whenever the stage changes from
		// the previous non-null entry, so (load,12,a), (load,5,b), (play,8,c) give "load:\n12.
		// a\n5. b\nplay:\n8. c"; the newline after an entry depends only on its index, so a null
		// last entry leaves a trailing newline.
		if (taskLogs != null && !taskLogs.isEmpty()) {
			int tc = taskLogs.size();
			StringBuilder sb = new StringBuilder();
			RecordTask.TimingEntry prev = null;
			for (int i = 0; i < tc; i++) {
				RecordTask.TimingEntry te = taskLogs.get(i);
				if (te != null) {
					// a stage header is written when the stage differs from the previous non-null entry
					boolean nt = prev != null && !TextUtils.equals(te.stage, prev.stage);
					if (prev == null || nt) {
						sb.append(te.stage);
						sb.append(":");
						sb.append("\n");
					}
					prev = te;
					sb.append(te.durationMs);
					sb.append(". ");
					sb.append(te.label);
					sb.append(i < tc - 1 ? "\n" : "");
				}
			}
			record.put("video_log_tasks", sb.toString());
		}
		// 播放器FPS状态
		if (stats.sceneFps != null) {
			// 最大 FPS
			record.put("video_scene_fps_max", stats.sceneFps.maxFps);
			// 最小 FPS
			record.put("video_scene_fps_min", stats.sceneFps.minFps);
			// 平均 FPS 
			record.put("video_scene_fps_average", stats.sceneFps.averageFps);
			// 中位数 FPS
			record.put("video_scene_fps_median", stats.sceneFps.medianFps);
		}
		// quality & valid info
		if (stats.qualityTrace != null) {
			// Unlike ActionLogBuilder, these fields are written even when the trace list is empty.
			record.put("video_quality_record", QualityInfo.mergeToJsonArray(stats.qualityTrace));
			record.put("video_quality_trace", QualityInfo.joinKeys(stats.qualityTrace));
			record.put("video_valid_play_duration_720p_upper", QualityInfo.sumHighQualityDuration(stats.qualityTrace));
			// 每一个清晰度的有效播放时长
			List<QualityInfo> vpds = QualityInfo.merge(stats.qualityTrace);
			if (vpds != null) {
				for (QualityInfo vpd: vpds) {
					// Each merged quality adds a field named from its label, so label 720p gives
					// video_valid_play_duration_720p.
					record.put("video_valid_play_duration_" + vpd.qualityLabel, vpd.validDuration);
				}
			}
		}
		// quality compare
		if (stats.qualityTraceCompare != null) {
			record.put("video_quality_trace_compare", QualityInfo.joinKeys(stats.qualityTraceCompare));
		}
		return record;
	}

	/**
	 * Copies each entry into a JSONObject as a string mapping; a null map gives null, and an entry
	 * whose put throws JSONException is skipped while the rest are kept.
	 */
	private static JSONObject mapToJson(Map<String, String> params) {
		if (params == null) {
			return null;
		}
		JSONObject job = new JSONObject();
		for (Map.Entry<String, String> te: params.entrySet()) {
			if (te != null) {
				try {
					job.put(te.getKey(), te.getValue());
				} catch (JSONException e) { }
			}
		}
		return job;
	}

	/**
	 * Writes nothing unless stats has a non-empty strategyRecord; otherwise it stores the array,
	 * its length and the "strategy" object of the first and last elements. With one element, both
	 * come from that same element, and optJSONObject yields null for a non-object element or a
	 * missing key, so those fields are skipped.
	 */
	private static void addStrategyInfo(LogRecord record, PlaybackStats stats) {
		if (stats == null) {
			return;
		}
		JSONArray segs = stats.strategyRecord;
		if (segs == null) {
			return;
		}
		if (segs.length() < 1) {
			return;
		}
		record.put("video_strategy_record", segs);
		record.put("video_strategy_count", segs.length());
		// add base strategy information
		JSONObject seg = segs.optJSONObject(0);
		if (seg != null) {
			JSONObject strategy = seg.optJSONObject("strategy");
			if (strategy != null) {
				record.put("video_strategy_first", strategy);
			}
		}
		// add last strategy information
		seg = segs.optJSONObject(segs.length() - 1);
		if (seg != null) {
			JSONObject strategy = seg.optJSONObject("strategy");
			if (strategy != null) {
				record.put("video_strategy_last", strategy);
			}
		}
	}

	private static void addDnsInfo(List<HttpDnsInfo> dnsList, LogRecord record) {
		if (dnsList == null || dnsList.isEmpty()) {
			return;
		}
		// Hosts keep their first-appearance order through the LinkedHashMap, while each host's IPs
		// sit in a HashSet, so duplicates collapse and their order is unspecified.
		Map<String, Set<String>> dnsMap = new LinkedHashMap<String, Set<String>>();
		int errorCode = 0;
		long lastTime = 0;
		for (HttpDnsInfo dnsInfo: dnsList) {
			// Only entries whose URL was replaced and that have both a host and an IP join the
			// map; the error code and time are read from every entry.
			if (dnsInfo.urlReplaced && dnsInfo.host != null && dnsInfo.ip != null) {
				Set<String> ips = dnsMap.get(dnsInfo.host);
				if (ips == null) {
					dnsMap.put(dnsInfo.host, ips = new HashSet<String>());
				}
				ips.add(dnsInfo.ip);
			}
			// The last positive failedType in list order wins, so 2, 0, 5 gives 5; lastTime keeps
			// the maximum, so 30, 80, 50 gives 80.
			if (dnsInfo.failedType > 0) { // error code
				errorCode = dnsInfo.failedType;
			}
			if (dnsInfo.time > lastTime) { // dns duration
				lastTime = dnsInfo.time;
			}
		}
		if (!dnsMap.isEmpty()) {
			JSONArray dnses = new JSONArray();
			for (Map.Entry<String, Set<String>> te: dnsMap.entrySet()) {
				String host = te.getKey();
				Set<String> ips = te.getValue();
				try {
					JSONObject job = new JSONObject();
					job.put("host", host);
					if (ips != null) {
						JSONArray jips = new JSONArray();
						job.put("ips", jips);
						for (String ip: ips) {
							jips.put(ip);
						}
					}
					dnses.put(job);
				} catch (JSONException e) { }
			}
			record.put("video_http_dns_map", dnses);
		}
		// The error code and the time are written only when positive, so a list with no failures
		// and no timings adds neither field.
		if (errorCode > 0) { // error code
			record.put("video_http_dns_error_code", errorCode);
		}
		if (lastTime > 0) {
			record.put("video_http_dns_time", lastTime);
		}
	}

}
