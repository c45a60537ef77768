/*
 * Supplies fallback values for player strategy options. Its one built-in implementation, DEFAULT,
 * builds a name-to-value table on its first getValue call and answers each later call from that
 * table. The exception is category 1 indices 14, 45 and 83, which return true before any table
 * lookup. Keys are the option's name followed by its option suffix. Flags map to Boolean true and
 * tuning values map to Integer, so callers must cast the returned Object.
 */
package com.sina.weibo.player.config;

import android.text.TextUtils;

import com.sina.weibo.player.annotation.StrategyInfo;

import java.util.HashMap;
import java.util.Map;

public interface StrategyProvider {

    /**
     * DEFAULT is a single static field, so every caller that uses it reads the same lazily built
     * map.
     */
    StrategyProvider DEFAULT = new StrategyProvider() {

        // Stays null until loadDefaults runs. After that it is never reassigned, so the null check
        // there works as a build-once guard.
        private Map<String, Object> defaults;

        @Override
        public Object getValue(StrategyInfo info) {
            // Runs on every lookup rather than once up front, so the table is only built when a
            // value is first asked for. Each later call just passes the null check.
            loadDefaults();
            // these option indices of category 1 are always enabled
            if (info.category == 1) {
                int index = info.index;
                if (index == 14 ||
                        index == 45 ||
                        index == 83) {
                    return true;
                }
            }
            // For example, name "video_dash_abr" with option "_enabled" gives the key
            // "video_dash_abr_enabled". An empty or null option leaves the name unchanged.
            String name = info.name + (TextUtils.isEmpty(info.option) ? "" : info.option);
            // An empty key yields null without touching the map. A key missing from the table also
            // yields null, which is how callers learn there is no default.
            return TextUtils.isEmpty(name) ? null : defaults.get(name);
        }

        // Synchronized so that two threads making the first lookup at the same moment cannot both
        // build and assign a table.
        private final synchronized void loadDefaults() {
            if (defaults == null) {
                // Capacity 80 with the default 0.75 load factor allows 60 entries before a resize,
                // which is above the 53 entries added below.
                defaults = new HashMap<>(80);
                defaults.put("video_hardware_decode", true);
                defaults.put("video_hardware_decode_uid", true);
                defaults.put("video_hardware_hevc_uid", true);
                defaults.put("video_hardware_accurate_seek", true);
                defaults.put("video_play_strategy_enabled", true);
                defaults.put("video_seek_optimization", true);
                defaults.put("video_drop_nonref_frame", true);
                defaults.put("video_early_abort_to_error", true);
                defaults.put("video_bandwidth_measure", true);
                defaults.put("video_whole_link_log_enable", true);
                defaults.put("video_tcp_recv_buff_size", 262144); // 256 * 1024
                defaults.put("video_seek_rebuffer_opt", true);
                defaults.put("video_max_buffer_duration_enabled", true);
                defaults.put("video_dns_callback_enabled", true);
                defaults.put("video_dash_playback", true);
                defaults.put("media_downloader_enabled", true);
                defaults.put("media_weibo_cache_in_wrapper", true);
                defaults.put("video_firstframe_workflow_stat_enable", true);
                defaults.put("video_player_raw_log", true);
                defaults.put("player_opt_seek_complete_msg", true);
                defaults.put("video_android_device_info_enable", true);
                defaults.put("video_check_log_route_enable", true);
                defaults.put("video_player_http_dns_enabled", true);
                defaults.put("video_buffering_statistic_enable", true);
                defaults.put("video_pkt_buffer_limit_enable", true);
                defaults.put("video_accurate_seek_sync_enable", true);
                defaults.put("video_first_frame_sync_enable", true);
                defaults.put("video_cache_try_lock_enable", true);
                defaults.put("video_start_opt_enable", true);
                // A few keys from here on hold Integer numbers instead of Boolean true, so the
                // type of the returned Object depends on the key.
                defaults.put("video_start_first_high_wm", 1500);
                defaults.put("video_start_next_high_wm", 3000);
                defaults.put("audio_track_pause_minsize", true);
                defaults.put("video_start_time_limit_threshold", 300);
                defaults.put("video_audio_sonic_enable", true);
                defaults.put("video_dash_abr_enabled", true);
                defaults.put("video_dash_abr_switch_history_test_enable", true);
                defaults.put("video_dash_abr_bandwidth_ratio", 81);
                defaults.put("video_dash_abr_abandon_waittime", 9);
                defaults.put("video_dash_abr_switch_history_wait_segment", 5);
                defaults.put("video_mov_box_invalid_size", true);
                defaults.put("report_mov_atom_trace_disable", true);
                defaults.put("video_dash_debug_abtest", true);
                defaults.put("video_enable_mediacodec_opengl_render", true);
                defaults.put("wbmd_cronet_engine_enabled", true);
                defaults.put("wbmd_stall_analysis", true);
                defaults.put("wbmd_v2_enabled", true);
                defaults.put("wbmd_cronet_reset_on_net_change", true);
                defaults.put("feature_httpdns_android_ipv6_enable", true);
                defaults.put("feature_httpdns_android_local_store_enable", true);
                defaults.put("feature_httpdns_android_connect_timeout_enable", true);
                defaults.put("feature_cronet_disable_auto_clear_httpdns_cache", true);
                defaults.put("feature_httpdns_disable_local_dns_upload_for_network_request", true);
                defaults.put("feature_httpdns_enable_asynchronous_localdns_lookup", true);
            }
        }
    };

    Object getValue(StrategyInfo info);
}
