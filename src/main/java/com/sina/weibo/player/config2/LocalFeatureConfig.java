/*
 * Supplies built-in default values for feature switches. Each construction writes a fixed set of
 * flags into a static map shared by every instance, and isEnabled reads from that map.
 */
package com.sina.weibo.player.config2;

import android.text.TextUtils;

import com.weibo.planetvideo.framework.abtest.ABFacade;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地默认开关配置
 */
@Deprecated
public class LocalFeatureConfig implements FeatureConfig2 {

    /**
     * Public and static, so a write from anywhere changes what every instance and FeatureManager
     * see. Constructing another instance puts the defaults back over any such change.
     */
    public static Map<String, Boolean> switches = new HashMap<String, Boolean>();

    public LocalFeatureConfig() {
        switches.put("video_localize_log", false);
        switches.put("video_mediacodec_android_decoder_ability_forbidden", false);
        switches.put("video_hardware_decode", true);
        switches.put("video_mediacodec_output_surface", true);
        switches.put("video_decoder_optimization", false);
        switches.put("video_mediacodec_decoder_opengl", false);
        switches.put("video_opengl_render_disable", false);
        switches.put("video_mediacodec_mosaic_check", false);
        switches.put("video_hardware_accurate_seek", true);
        switches.put("video_seek_optimization", true);
        switches.put("video_async_init_mediacodec", true);
        switches.put("optimize_video_player_buffer_enable", true);
        switches.put("video_delay_check_buffer", false);
        switches.put("video_open_trace_info", true);
        switches.put("vod_skip_fmt_probe_and_stream_finding", false);
        switches.put("video_reduce_early_abort", true);
        switches.put("video_early_abort_to_error", true);
        switches.put("video_tcp_open_retry_enable", true);
        switches.put("video_http_trace_info_enable", true);
        switches.put("video_retry_urlopen_disabled", false);
        switches.put("video_open_retry_opt", true);
        switches.put("video_open_seek_opt", true);
        switches.put("video_mov_buffer_optimization", false);
        switches.put("video_forbid_background_loading_enabled_android", false);
        switches.put("video_clear_surface_enable", true);
        switches.put("video_water_mark_update_opt_enable", false);
        // This value is read only when an instance is built, so a later change in the A/B result
        // is not seen until another instance is constructed.
        switches.put("native_log_enable", ABFacade.isEnabled("player_native_log_enable"));
        switches.put("video_transform_enabled", true);
        switches.put("video_hls_playback_cache_enable", false);
        switches.put("video_http_open_async_disable", false);
        switches.put("video_play_strategy_enabled", true);
        switches.put("video_dash_playback", true);
        switches.put("video_dash_abr_while_playing", true);
        switches.put("video_dash_abr_enabled", true);
        switches.put("video_audio_sonic_enable", true);
        switches.put("media_downloader_enabled", true);
        switches.put("wbmd_stall_analysis", true);
        switches.put("wbmd_v2_enabled", true);
    }

    /**
     * Unknown flags, a null or empty name, and flags stored as false all return false, so a switch
     * missing from the defaults reads as off.
     */
    @Override
    public boolean isEnabled(String flag) {
        if (!TextUtils.isEmpty(flag) && switches != null) {
            Boolean enabled = switches.get(flag);
            return enabled != null && enabled.booleanValue();
        }
        return false;
    }
}
