/*
 * Gathers playback statistics for one IjkVideoPlayer session into a Bundle of named entries,
 * reading most of them as numbered properties of the IjkMediaPlayer the session returns. Player
 * reads go through getPlayer, which yields null once detach has cleared the session, and then fall
 * back to a fixed default (0, -1, -2, -100, an empty string or null) instead of touching the
 * player. getExtras is the main entry: it refuses a detached or completed session, then adds fixed
 * fields, connection timings, media metadata, workflow step timings and decoder, seek, DASH and
 * bandwidth figures, several groups gated by StrategyRegistry switches or CodecSupport checks. The
 * trace helpers trim multi-line property strings to their newest lines before they go into the
 * bundle.
 */
package com.sina.weibo.player.engine;

import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.core.PlayerStats;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.utils.CodecSupport;
import com.sina.weibo.player.utils.Logger;

import java.util.ArrayList;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;
import tv.danmaku.ijk.media.player.WeiboMediaFirstFrameTraceInfo;
import tv.danmaku.ijk.media.player.WeiboMediaPlayerHttpStatusStatistics;
import tv.danmaku.ijk.media.player.WeiboMediaPlayerWorkflowStatistic;
import tv.danmaku.ijk.media.player.WeiboMediaPlayerWorkflowStepStatistic;

/**
 * Reads playback statistics from the native player and collects them into a log bundle.
 * Numeric arguments of the property getters are native property ids; those of
 * {@link StrategyRegistry#isEnabled} are strategy switch ids.
 */
public class PlayerLogCollector implements PlayerStats {
    /**
     * Session being reported on; cleared by detach. Methods copy it into a local first so the null
     * check and the use see the same value.
     */
    private IjkVideoPlayer session;

    /**
     * Package-private, so the owning session creates and attaches its own collector.
     */
    PlayerLogCollector(IjkVideoPlayer session) {
        this.session = session;
    }

    /**
     * Reports the player's getVideoWidth(), or 0 without a player.
     */
    @Override
    public int getVideoWidth() {
        IjkMediaPlayer mp = getPlayer();
        return null != mp ? mp.getVideoWidth() : 0;
    }

    /**
     * Reports the player's getVideoHeight(), or 0 without a player.
     */
    @Override
    public int getVideoHeight() {
        IjkMediaPlayer mp = getPlayer();
        return null != mp ? mp.getVideoHeight() : 0;
    }

    @Override
    public int getBufferedPercent() {
        IjkMediaPlayer mp = getPlayer();
        return null != mp ? mp.getVideoSarNum() : 0;
    }

    @Override
    public int getRotation() {
        IjkMediaPlayer mp = getPlayer();
        return null != mp ? mp.getVideoSarDen() : 0;
    }

    /**
     * The long property is narrowed to int; -1 is returned when there is no player.
     */
    @Override
    public int getPosition() {
        return (int) getPropertyLong(30026, -1);
    }

    /**
     * Despite the name this is a general float property reader; -2f means no player or no value,
     * the same marker getPropertyLongOrMissing uses for longs.
     */
    @Override
    public float getSpeedRatio(int who) {
        IjkMediaPlayer mp = getPlayer();
        return null != mp ? mp.getPropertyFloat(who, -2f) : -2f;
    }

    /**
     * Yields an empty string, never null, when there is no player, so callers can test with
     * TextUtils.isEmpty.
     */
    public String getPropertyString(int who) {
        IjkMediaPlayer mp = getPlayer();
        return null != mp ? mp.getPropertyString(who, "") : "";
    }

    /**
     * Uses -2 as the "not reported" value, matching the check done in addConnectionTimings.
     */
    public long getPropertyLongOrMissing(int who) {
        return getPropertyLong(who, -2);
    }

    public long getPropertyLong(int who, long def) {
        IjkMediaPlayer mp = getPlayer();
        return null != mp ? mp.getPropertyLong(who, def) : def;
    }

    /**
     * Does nothing without a player; getSnapshotTrace calls this right before reading the snapshot
     * trace property.
     */
    public void takeSnapshot() {
        IjkMediaPlayer mp = getPlayer();
        if (null != mp) {
            mp.createSnapshot();
        }
    }

    public MediaInfo getMediaInfo() {
        IjkMediaPlayer mp = getPlayer();
        return null != mp ? mp.getMediaInfo() : null;
    }

    /**
     * An OutOfMemoryError while fetching the trace is swallowed and reported as null, the same
     * result as having no player.
     */
    @Override
    public WeiboMediaFirstFrameTraceInfo getFirstFrameTrace(int dataSource) {
        IjkMediaPlayer mp = getPlayer();
        if (null != mp) {
            try {
                return mp.getFirstFrameTraceInfo(dataSource);
            } catch (OutOfMemoryError ignored) {
            }
        }
        return null;
    }

    public WeiboMediaPlayerWorkflowStatistic getWorkflowStatistic() {
        IjkMediaPlayer mp = getPlayer();
        return null != mp ? mp.getPlayerWorkflowStatisticInfo() : null;
    }

    @Override
    public WeiboMediaPlayerHttpStatusStatistics getHttpStatistics() {
        IjkMediaPlayer mp = getPlayer();
        return null != mp ? mp.getPlayerHttpStatusStatistics() : null;
    }

    /**
     * Reports 0 without a player, unlike the -1 or -2 defaults of the property readers.
     */
    public long getCachedDuration() {
        IjkMediaPlayer mp = getPlayer();
        return null != mp ? mp.getVideoCachedDuration() : 0;
    }

    /**
     * Returns a bitrate divided by 1024, taken from the media metadata first and from the
     * session's selected track otherwise; for example a metadata bitrate of 2048000 gives 2000.
     */
    public long getBitrate() {
        MediaInfo info = getMediaInfo();
        long ret = 0;
        if (null != info && null != info.mMeta) {
            // Integer division: a metadata bitrate below 1024 becomes 0 and so also triggers the
            // track fallback.
            ret = info.mMeta.mBitrate / 1024;
        }
        if (ret <= 0) {
            // fall back to the bitrate of the selected track
            IjkVideoPlayer current = session;
            VideoSource source = null != current ? current.getVideoSource() : null;
            VideoTrack track = null != source ? source.getPlayTrack() : null;
            // 0 when the session, its source or its play track is missing.
            return null != track ? track.bitrate / 1024 : 0;
        }
        return ret;
    }

    public Bundle getRawPlayerLog() {
        IjkMediaPlayer mp = getPlayer();
        return null != mp ? mp.getRawPlayerLog() : null;
    }

    /**
     * True when detached or when the session reports completion; getExtras and the trace helpers
     * stop early on this.
     */
    public boolean isSessionInvalid() {
        IjkVideoPlayer current = session;
        return null == current || current.isCompleted();
    }

    /**
     * After this every player read returns its default and getExtras returns null.
     */
    void detach() {
        session = null;
    }

    /**
     * Whatever initComponents returns is used as the player, so that call runs on each property
     * read.
     */
    IjkMediaPlayer getPlayer() {
        IjkVideoPlayer current = session;
        return current != null ? current.initComponents() : null;
    }

    /**
     * Falls back to 1 both with no session and through the getInt default.
     */
    public int getCacheModuleFlag() {
        IjkVideoPlayer current = session;
        return current != null ? current.getInt(2, 1) : 1;
    }


    /**
     * Returns null for an invalid session; otherwise a bundle, possibly partly filled if an
     * IllegalStateException stops the try block.
     */
    @Override
    public Bundle getExtras() {
        if (isSessionInvalid()) return null;
        final Bundle bundle = new Bundle();
        bundle.putLong("video_bitrate", getBitrate());
        bundle.putInt("video_width", getVideoWidth());
        bundle.putInt("video_height", getVideoHeight());
        bundle.putFloat("video_render_type", getSpeedRatio(50001));
        bundle.putString("ffmpeg_version", getPropertyString(50000));
        bundle.putInt("video_cache_module_active", getCacheModuleFlag());
        // -100 is this entry's own "no player" default, distinct from the -1 and -2 used
        // elsewhere.
        bundle.putLong("video_download_size", getPropertyLong(30025, -100));

        // Runs before the try block, so an IllegalStateException thrown while adding connection
        // timings is not caught by the handler below.
        if (!StrategyRegistry.isEnabled(52)) {
            addConnectionTimings(bundle);
        }

        // Everything put before an IllegalStateException stays in the bundle; the rest of the
        // entries are skipped.
        try {
            if (!StrategyRegistry.isEnabled(53)) {
                MediaInfo mediaInfo = getMediaInfo();
                if (null != mediaInfo && null != mediaInfo.mMeta) {
                    bundle.putLong("video_header_size", mediaInfo.mMeta.mMovHeaderSize);
                    bundle.putLong("video_mov_buffer_size", mediaInfo.mMeta.mMovBufferSize);
                    bundle.putString("video_meta_format", mediaInfo.mMeta.mFormat);
                }

                // Workflow step timings are added only when switch 53 is off and switch 54 is on.
                if (StrategyRegistry.isEnabled(54)) {
                    addWorkflowSteps(bundle);
                }
            }

            if (StrategyRegistry.isEnabled(23)) {
                bundle.putLong("video_acc_seek_frame_cnt", getPropertyLong(10038, -1));
                bundle.putFloat("video_drop_nonref_rate", getSpeedRatio(10037));
            }

            // Decoder entries are added when either software decoding or HEVC hardware decoding is
            // available.
            if (CodecSupport.isSoftwareDecodeAvailable() || CodecSupport.isHevcHardwareDecodable()) {
                bundle.putFloat("video_mediacodec_status", getSpeedRatio(40000));
                bundle.putFloat("video_mediacodec_error_codec", getSpeedRatio(40001));
                bundle.putLong("video_decoder", getPropertyLong(10026, -1));
                bundle.putString("video_codec_name", getPropertyString(40002));
                bundle.putLong("video_output_surface_cnt", getPropertyLong(10036, -1));
            }
            bundle.putLong("video_lag_count", getPropertyLong(20005, -1));
            bundle.putString("video_lag_info", getPropertyString(20006));
            bundle.putFloat("video_decode_frames_per_second", getSpeedRatio(20000));
            bundle.putFloat("video_output_frames_per_second", getSpeedRatio(20001));
            bundle.putLong("video_2ndmax_decode_time", getPropertyLongOrMissing(20009));
            bundle.putLong("video_avg_decode_time", getPropertyLongOrMissing(20010));
            bundle.putFloat("video_firstframe_cache_packet_ratio", getSpeedRatio(30028));
            bundle.putFloat("video_firstframe_decode_duration", getSpeedRatio(30030));
            bundle.putFloat("video_trace_firstframe_time", getSpeedRatio(30031));
            bundle.putLong("video_cacheopen_error", getPropertyLongOrMissing(30016));

            // Same condition as the decoder block above, guarding the codec initialisation
            // durations.
            if (CodecSupport.isSoftwareDecodeAvailable() || CodecSupport.isHevcHardwareDecodable()) {
                bundle.putFloat("video_mediacodec_init_codec_duration", getSpeedRatio(30029));
                bundle.putFloat("video_mediacodec_init_configsurface_duration", getSpeedRatio(30032));
                bundle.putFloat("video_mediacodec_init_start_duration", getSpeedRatio(30033));
            }

            bundle.putLong("video_drop_frame_rate", getPropertyLong(20008, -1));
            bundle.putLong("video_player_cache_duration", getCachedDuration());
            bundle.putLong("video_pthread_joinable", getPropertyLongOrMissing(50002));

            // Mosaic status uses a different check, canUseHevcPlayback, than the two decoder
            // blocks.
            if (CodecSupport.canUseHevcPlayback()) {
                bundle.putFloat("video_mediacodec_mosaic", getSpeedRatio(40003));
            }

            bundle.putLong("video_trace_vdec_err", getPropertyLongOrMissing(30005));
            bundle.putLong("video_trace_adec_err", getPropertyLongOrMissing(30006));
            bundle.putLong("video_early_abort_time", getPropertyLongOrMissing(30018));
            bundle.putLong("video_early_abort_error_code", getPropertyLongOrMissing(30019));

            bundle.putLong("video_cache_return_code", getPropertyLongOrMissing(30020));
            bundle.putLong("video_display_result", getPropertyLongOrMissing(30017));
            bundle.putFloat("video_display_err_rate", getSpeedRatio(10023));
            bundle.putFloat("video_trace_vdec_err_rate", getSpeedRatio(10021));
            bundle.putFloat("video_trace_adec_err_rate", getSpeedRatio(10022));
            bundle.putLong("video_trace_vdec_count", getPropertyLongOrMissing(30023));
            bundle.putLong("video_trace_adec_count", getPropertyLongOrMissing(30024));

            bundle.putLong("video_seek_count", getPropertyLongOrMissing(30037));
            bundle.putLong("video_acc_seek_count", getPropertyLongOrMissing(30038));
            bundle.putLong("video_acc_seek_opt_count", getPropertyLongOrMissing(30039));

            bundle.putLong("audio_filter_config_status", getPropertyLongOrMissing(30040));
            bundle.putLong("audio_filter_add_frame_status", getPropertyLongOrMissing(30041));
            bundle.putLong("audio_filter_get_frame_status", getPropertyLongOrMissing(30042));

            bundle.putLong("video_acc_seek_time_cost", getPropertyLongOrMissing(30051));
            bundle.putLong("video_dns_block_time", getPropertyLongOrMissing(30052));

            bundle.putFloat("video_cache_preload_rate", getSpeedRatio(30054));
            bundle.putFloat("video_net_bandwidth_instant", getSpeedRatio(30050));
            bundle.putFloat("video_net_bandwidth_middle", getSpeedRatio(30053));
            bundle.putFloat("video_net_bandwidth_average", getSpeedRatio(30049));

            // The DASH packet, error and header entries depend on switch 42, which also gates the
            // DASH switch trace in addConnectionTimings.
            if (StrategyRegistry.isEnabled(42)) {
                bundle.putLong("video_dash_droppkt_num", getPropertyLongOrMissing(30055));
                bundle.putLong("video_dash_droppkt_size", getPropertyLongOrMissing(30056));

                bundle.putLong("video_dash_error_code", getPropertyLongOrMissing(30057));
                bundle.putLong("video_dash_step", getPropertyLongOrMissing(30058));
                bundle.putLong("video_dash_readheader_time", getPropertyLongOrMissing(30059));
            }

            // -1 stays as the value when there is no video stream metadata or its fps text does
            // not parse.
            float videoOriginalFps = -1;
            MediaInfo mediaInfo = getMediaInfo();
            if (null != mediaInfo && null != mediaInfo.mMeta && null != mediaInfo.mMeta.mVideoStream) {
                String fps = mediaInfo.mMeta.mVideoStream.getFpsInline();
                try {
                    videoOriginalFps = Float.parseFloat(fps);
                } catch (NumberFormatException ignore) {
                }
            }
            // A parsed fps of zero or below is also written as -1.
            bundle.putFloat("video_original_fps", videoOriginalFps > 0 ? videoOriginalFps : -1);

            // Reads the same property as video_output_frames_per_second above.
            float renderFps = getSpeedRatio(20001);
            float renderOriginalFpsRatio = -1;

            // Ratio only when both rates are positive; for example render 15 and original 30 gives
            // 0.5, otherwise -1.
            if (renderFps > 0 && videoOriginalFps > 0) {
                renderOriginalFpsRatio = renderFps / videoOriginalFps;
            }

            bundle.putFloat("video_render_original_fps_ratio", renderOriginalFpsRatio > 0 ? renderOriginalFpsRatio : -1);
            bundle.putLong("video_instant_bitrate_when_buffering", getPropertyLongOrMissing(30060));
            bundle.putFloat("video_instant_bandwidth_when_buffering", getSpeedRatio(30061));
            bundle.putFloat("video_preload_bandwidth", getSpeedRatio(30062));
            bundle.putLong("video_player_alive_duration", getPropertyLongOrMissing(30063));
            bundle.putLong("video_trace_log_count", getPropertyLongOrMissing(30065));

            bundle.putLong("video_preload_net_size", getPropertyLongOrMissing(30067));
            bundle.putLong("video_request_cb_time_cost", getPropertyLongOrMissing(30068));
            bundle.putLong("video_stream_end_error_times", getPropertyLongOrMissing(30069));
            bundle.putLong("video_dash_vswitch_times", getPropertyLongOrMissing(30070));
            bundle.putFloat("video_gap_of_video_audio_rendering", getSpeedRatio(30072));
            bundle.putLong("video_request_redirect_count", getPropertyLongOrMissing(30076));

            // Added last, so any raw log key that matches a name written above replaces the
            // earlier value.
            if (StrategyRegistry.isEnabled(55)) {
                Bundle logExtras = getRawPlayerLog();
                if (null != logExtras) {
                    bundle.putAll(logExtras);
                }
            }
        } catch (IllegalStateException e) {
            // Logged and otherwise ignored; the partly filled bundle is still returned.
            Logger.logError(PlayerLogCollector.class.getSimpleName(), e);
        }

        Logger.logVerbose(this, "getPlayerLog");
        return bundle;
    }

    /**
     * Adds first-connection timings only where the player reported them, then the snapshot,
     * playing and, under switch 42, DASH switch traces.
     */
    private void addConnectionTimings(Bundle bundle) {
        if (null == bundle) return;

        // -2 marks a value the player did not report
        long firstTcpDnsDur = getPropertyLong(30047, -2);
        long firstTcpConnectDur = getPropertyLong(30048, -2);
        long firstHttpResponseDur = getPropertyLong(30046, -2);
        String traceDnsIp = getPropertyString(30012);
        long firstTcpStartTime = getPropertyLong(30043, -2);
        long firstHttpConnectDur = getPropertyLong(30044, -2);
        long firstframeHttpCount = getPropertyLong(30045, -2);
        long firstframeHttpDuration = getPropertyLong(30064, -2);

        // Each timing is left out of the bundle rather than stored as -2, so absent keys mean "not
        // reported".
        if (-2 != firstTcpDnsDur) {
            bundle.putLong("video_first_tcp_dns_dur", firstTcpDnsDur);
        }
        if (-2 != firstTcpConnectDur) {
            bundle.putLong("video_first_tcp_connect_dur", firstTcpConnectDur);
        }
        if (-2 != firstHttpResponseDur) {
            bundle.putLong("video_first_http_response_dur", firstHttpResponseDur);
        }
        // An empty string, the default when there is no player, is also left out.
        if (!TextUtils.isEmpty(traceDnsIp)) {
            bundle.putString("video_trace_dns_ip", traceDnsIp);
        }
        if (-2 != firstTcpStartTime) {
            bundle.putLong("video_first_http_startTime", firstTcpStartTime);
        }
        if (-2 != firstHttpConnectDur) {
            bundle.putLong("video_first_Http_connect_dur", firstHttpConnectDur);
        }
        if (-2 != firstframeHttpCount) {
            bundle.putLong("video_firstframe_http_count", firstframeHttpCount);
        }
        if (-2 != firstframeHttpDuration) {
            bundle.putLong("video_firstframe_http_duration", firstframeHttpDuration);
        }

        // The trace helpers return null for an invalid session, and putString then stores a null
        // value under the key.
        bundle.putString("video_trace_snapshot", getSnapshotTrace());
        bundle.putString("video_trace_playing", getPlayingTrace());
        if (StrategyRegistry.isEnabled(42)) {
            bundle.putString("video_dash_switch_trace", getDashSwitchTrace());
        }

    }

    /**
     * Copies the duration, bytes read and network read time of the format-open (0), stream-prepare
     * (1) and first-frame (2) workflow steps into the bundle.
     */
    private void addWorkflowSteps(Bundle bundle) {
        if (null == bundle) return;
        WeiboMediaPlayerWorkflowStatistic workflowStatistic = getWorkflowStatistic();
        // No entries are added when the player or its step list is missing.
        ArrayList<WeiboMediaPlayerWorkflowStepStatistic> statistics = null != workflowStatistic ? workflowStatistic.mStepStatistic : null;

        if (null != statistics) {
            for (WeiboMediaPlayerWorkflowStepStatistic statistic : statistics) {
                // Step types other than 0, 1 and 2 are ignored; if a type appears twice, the later
                // step overwrites the earlier values.
                switch (statistic.mStepType) {
                    case 0:
                        // Negative values are treated as unset and not written.
                        if (statistic.mStepDur >= 0) {
                            bundle.putLong("video_step_formatopen_dur", statistic.mStepDur);
                        }
                        if (statistic.mStepBytesRead >= 0) {
                            bundle.putLong("video_step_formatopen_iobytes", statistic.mStepBytesRead);
                        }
                        if (statistic.mStepTcpReadConsumedTime >= 0) {
                            bundle.putLong("video_step_formatopen_netio_time", statistic.mStepTcpReadConsumedTime);
                        }
                        break;

                    case 1:
                        if (statistic.mStepDur >= 0) {
                            bundle.putLong("video_step_streamprepare_dur", statistic.mStepDur);
                        }
                        if (statistic.mStepBytesRead >= 0) {
                            bundle.putLong("video_step_streamprepare_iobytes", statistic.mStepBytesRead);
                        }
                        if (statistic.mStepTcpReadConsumedTime >= 0) {
                            bundle.putLong("video_step_streamprepare_netio_time", statistic.mStepTcpReadConsumedTime);
                        }
                        break;

                    case 2:
                        if (statistic.mStepDur >= 0) {
                            bundle.putLong("video_step_firstframe_dur", statistic.mStepDur);
                        }
                        if (statistic.mStepBytesRead >= 0) {
                            bundle.putLong("video_step_firstframe_iobytes", statistic.mStepBytesRead);
                        }
                        if (statistic.mStepTcpReadConsumedTime >= 0) {
                            bundle.putLong("video_step_firstframe_netio_time", statistic.mStepTcpReadConsumedTime);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Returns the newest 20 non-empty lines of the snapshot trace, each ended with "\n"; empty
     * string if the trace is empty, null for an invalid session.
     */
    private String getSnapshotTrace() {
        if (isSessionInvalid()) return null;

        // The snapshot is requested before its trace property is read.
        takeSnapshot();
        StringBuffer traceInfo = new StringBuffer();
        String rawInfo = getPropertyString(30036);
        if (!TextUtils.isEmpty(rawInfo)) {
            // keep only the last 20 lines
            String[] lineInfos = rawInfo.split("\r\n");
            int start = lineInfos.length - 20;
            start = start >= 0 ? start : 0;
            for (int i = start; i < lineInfos.length; i++) {
                // Empty lines count toward the 20 but are not appended.
                if (!TextUtils.isEmpty(lineInfos[i])) {
                    traceInfo.append(lineInfos[i]);
                    traceInfo.append("\n");
                }
            }
        }
        return traceInfo.toString();
    }

    /**
     * Same trimming as getSnapshotTrace but keeps up to 25 lines and takes no snapshot first.
     */
    private String getPlayingTrace() {
        if (isSessionInvalid()) return null;

        StringBuffer traceInfo = new StringBuffer();
        String rawInfo = getPropertyString(30035);
        if (!TextUtils.isEmpty(rawInfo)) {
            // keep only the last 25 lines
            String[] lineInfos = rawInfo.split("\r\n");
            // With 40 lines, start is 15 and the last 25 lines are kept; shorter traces are kept
            // whole.
            int start = lineInfos.length - 25;
            start = start >= 0 ? start : 0;

            for (int i = start; i < lineInfos.length; i++) {
                if (!TextUtils.isEmpty(lineInfos[i])) {
                    traceInfo.append(lineInfos[i]);
                    traceInfo.append("\n");
                }
            }
        }
        return traceInfo.toString();
    }

    /**
     * Returned as read, without trimming; empty when there is no player, null for an invalid
     * session.
     */
    private String getDashSwitchTrace() {
        if (isSessionInvalid()) return null;
        return getPropertyString(30071);
    }
}
