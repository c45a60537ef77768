/*
 * Folds one player instance's native report into PlaybackStats. It stores the HTTP statistics,
 * captures device decoder capabilities into stats.codecInfo, then merges the new native bundle
 * with the previous stats.nativeLog. Download size, queue count and buffering trace are added to
 * or appended after the earlier values. The first-frame trace keys are chosen only on the first
 * merge.
 */
package com.sina.weibo.player.logger2.task;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.logger2.RecordTask;
import com.sina.weibo.player.logger2.model.PlaybackStats;
import com.sina.weibo.player.utils.CodecUtils;

import tv.danmaku.ijk.media.player.WeiboMediaFirstFrameTraceInfo;
import tv.danmaku.ijk.media.player.WeiboMediaPlayerHttpStatusStatistics;

/**
 * Merges native player logs into stats.nativeLog. It runs once per player instance, so totals
 * must accumulate across runs.
 */
public class RecordPlayerNativeLog extends RecordTask {
    /**
     * Native bundle for this run; mergeNativeLog edits it in place before copying it into stats.
     */
    private Bundle nativeLog;
    private WeiboMediaPlayerHttpStatusStatistics httpStats;
    /**
     * Trace written on the first merge when the first-frame status or quitStatus is "error" or
     * "cancel".
     */
    private WeiboMediaFirstFrameTraceInfo currentTrace;
    /**
     * Trace written on the first merge when neither the first-frame status nor quitStatus is
     * "error" or "cancel".
     */
    private WeiboMediaFirstFrameTraceInfo firstFrameTrace;

    public RecordPlayerNativeLog(Bundle nativeLog, WeiboMediaPlayerHttpStatusStatistics httpStats,
                                 WeiboMediaFirstFrameTraceInfo currentTrace, WeiboMediaFirstFrameTraceInfo traceInfo) {
        super("RecordPlayerNativeLog");
        this.nativeLog = nativeLog;
        this.httpStats = httpStats;
        this.currentTrace = currentTrace;
        this.firstFrameTrace = traceInfo;
    }

    @Override // com.sina.weibo.player.logger2.RecordTask
    protected void apply(PlaybackStats stats) {
        // Overwritten on every run, so stats keep only the latest instance's HTTP statistics; a
        // null argument leaves the field null.
        stats.httpStatistics = this.httpStats;
        notifyListener(stats);
        mergeNativeLog(stats, this.nativeLog);
    }

    /**
     * Fills stats.codecInfo with AVC and HEVC decoder capabilities at most once, since a non-null
     * codecInfo returns early. Strategy 62 must be enabled and the API level must be at least 21;
     * otherwise codecInfo stays null and a later run tries again.
     */
    private void notifyListener(final PlaybackStats stats) {
        if (stats.codecInfo != null) {
            return;
        }
        if (!StrategyRegistry.isEnabled(62)) {
            return;
        }
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("video_android_api_level", Build.VERSION.SDK_INT);
        // The codec name list is always written. The selected codec name and its limits are added
        // only when findCodec and getCapabilitiesForType both return non-null.
        MediaCodecInfo codecInfo1 = CodecUtils.findCodec(MediaFormat.MIMETYPE_VIDEO_AVC);
        bundle.putString("video_avc_codec_name_list", CodecUtils.getCodecNames(MediaFormat.MIMETYPE_VIDEO_AVC));
        if (codecInfo1 != null) {
            bundle.putString("video_avc_select_codec_name", codecInfo1.getName());
            MediaCodecInfo.CodecCapabilities capabilities1 = codecInfo1.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC);
            if (capabilities1 != null) {
                bundle.putBoolean("video_avc_feature_support", CodecUtils.isAdaptivePlaybackSupported(capabilities1));
                bundle.putInt("video_max_avc_width", CodecUtils.getMaxWidth(capabilities1));
                bundle.putInt("video_max_avc_height", CodecUtils.getMaxHeight(capabilities1));
                bundle.putInt("video_max_avc_bitrate", CodecUtils.getMaxBitrate(capabilities1));
                bundle.putInt("video_max_avc_level", CodecUtils.getMaxLevel(capabilities1));
                bundle.putInt("video_max_avc_profile", CodecUtils.getMaxProfile(capabilities1));
                // Stored as getMaxLevel minus getMaxLevelForTopProfile; for example, 8 and 6 give
                // 2.
                int levelDif = CodecUtils.getMaxLevel(capabilities1) - CodecUtils.getMaxLevelForTopProfile(capabilities1);
                bundle.putInt("video_max_avc_level_dif", levelDif);
            }
        }
        MediaCodecInfo codecInfo2 = CodecUtils.findCodec(MediaFormat.MIMETYPE_VIDEO_HEVC);
        bundle.putString("video_hevc_codec_name_list", CodecUtils.getCodecNames(MediaFormat.MIMETYPE_VIDEO_HEVC));
        if (codecInfo2 != null) {
            bundle.putString("video_hevc_select_codec_name", codecInfo2.getName());
            MediaCodecInfo.CodecCapabilities capabilities2 = codecInfo2.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_HEVC);
            if (capabilities2 != null) {
                bundle.putBoolean("video_hevc_feature_support", CodecUtils.isAdaptivePlaybackSupported(capabilities2));
                bundle.putInt("video_max_hevc_width", CodecUtils.getMaxWidth(capabilities2));
                bundle.putInt("video_max_hevc_height", CodecUtils.getMaxHeight(capabilities2));
                bundle.putInt("video_max_hevc_bitrate", CodecUtils.getMaxBitrate(capabilities2));
                bundle.putInt("video_max_hevc_level", CodecUtils.getMaxLevel(capabilities2));
                bundle.putInt("video_max_hevc_profile", CodecUtils.getMaxProfile(capabilities2));
                int levelDif = CodecUtils.getMaxLevel(capabilities2) - CodecUtils.getMaxLevelForTopProfile(capabilities2);
                bundle.putInt("video_max_hevc_level_dif", levelDif);
            }
        }
        stats.codecInfo = bundle;
    }

    /**
     * Mutates the passed bundle, which then replaces nativeLog.
     */
    private void mergeNativeLog(final PlaybackStats stats, final Bundle bundle) {
        // A null bundle leaves nativeLog and its totals untouched.
        if (bundle == null) {
            return;
        }
        // Total is current + cacheSize (cacheMode 2 or 3 only) + previous total, with negatives
        // clamped to 0. For example 500 + 200 + 1000 = 1700.
        long downloadSize = bundle.getLong("video_download_size");
        if (stats.cacheMode == 2 || stats.cacheMode == 3) {
            long additionalSize = Math.max(stats.cacheSize, 0);
            downloadSize += additionalSize;
        }
        // The previous total exists only after an earlier run. It is read here, before nativeLog
        // is replaced below, which is what lets totals build up across runs.
        if (stats.nativeLog != null) {
            long previousDownloadSize = Math.max(stats.nativeLog.getLong("video_download_size"), 0);
            downloadSize += previousDownloadSize;
        }
        bundle.putLong("video_download_size", downloadSize);
        String status = stats.getFirstFrameStatus();
        // errCancel comes from the first-frame status and selfStop from quitStatus. Either one
        // picks currentTrace over firstFrameTrace.
        boolean errCancel = "error".equals(status) || "cancel".equals(status);
        boolean selfStop = "error".equals(stats.quitStatus) || "cancel".equals(stats.quitStatus);
        // Only the first merge sets the first-frame trace keys. On later merges those keys pass
        // through from the incoming bundle unchanged.
        if (stats.nativeLog == null) {
            if (!errCancel && !selfStop) {
                // On a normal start the snapshot key is dropped, and the firstFrameTrace values
                // are written if that trace is present.
                bundle.remove("video_trace_snapshot");
                if (this.firstFrameTrace != null) {
                    bundle.putString("video_trace_firstframe", this.firstFrameTrace.getFirstFrameTraceinfo());
                    bundle.putString("video_trace_step", this.firstFrameTrace.getCurrentStepName());
                    bundle.putInt("video_trace_step_duration", this.firstFrameTrace.getCurrentStepDuration());
                }
            } else if (this.currentTrace != null) {
                bundle.putString("video_trace_firstframe", this.currentTrace.getFirstFrameTraceinfo());
                bundle.putString("video_trace_step", this.currentTrace.getCurrentStepName());
                bundle.putInt("video_trace_step_duration", this.currentTrace.getCurrentStepDuration());
            }
        }
        // The playing trace survives only when quitStatus is "error" or "cancel".
        if (!selfStop) {
            bundle.remove("video_trace_playing");
        }
        if (stats.nativeLog != null) {
            int lastQeCount = stats.nativeLog.getInt("video_buf_qe_count");
            // Queue counts add up only when the previous count is positive; for example, 3 before
            // plus 2 now gives 5. Otherwise the incoming count stands.
            if (lastQeCount > 0) {
                bundle.putInt("video_buf_qe_count", lastQeCount + bundle.getInt("video_buf_qe_count"));
            }
            String lastTrace = stats.nativeLog.getString("video_buffering_trace");
            // Buffering traces are concatenated oldest first. A missing incoming trace counts as
            // empty, so the previous trace is kept alone.
            if (!TextUtils.isEmpty(lastTrace)) {
                bundle.putString("video_buffering_trace", lastTrace + bundle.getString("video_buffering_trace", ""));
            }
        }
        // nativeLog is created or cleared, then refilled with every key of this bundle. Earlier
        // keys that this run does not carry are dropped, except the ones merged above.
        if (!bundle.isEmpty()) {
            Bundle resultBundle = stats.nativeLog;
            if (resultBundle == null) {
                stats.nativeLog = new Bundle();
            } else {
                resultBundle.clear();
            }
            stats.nativeLog.putAll(bundle);
        }
    }
}
