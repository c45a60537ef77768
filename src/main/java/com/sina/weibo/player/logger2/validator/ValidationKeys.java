/*
 * Lists the record keys that Validator.validateFields checks for presence and a non-empty value:
 * requiredKeys always, and conditionalKeys only when playerStartTime is above zero. Array order
 * decides which missing key is reported first.
 */
package com.sina.weibo.player.logger2.validator;

public interface ValidationKeys {

    String[] requiredKeys = {
            "video_mediaid",
            "video_log_time",
            "video_network",
            "video_start_play_time",
            "video_is_autoplay",
            "video_type",
            "video_source",
            "video_sessionid",
            "video_playuniqueid",
            "cpu_type",
            "video_real_firstframe_status",
            "video_free_type",
            "video_abtests",
    };

    String[] conditionalKeys = {
            "video_url",
            "video_status",
            "video_bitrate",
            "video_firstframe_time",
            "video_width",
            "video_height",
    };

}
