/*
 * Declares a private model of duet playback metrics, each field marked with LogField: the video's
 * path, duration, width and height; the player's start and stop times and positions; the played
 * length; the frame rate; and the final frame count.
 */
package com.sina.weibo.camerakit.capture;

import com.sina.weibo.camerakit.utils.LogField;

public class WBCameraDuetPlayer {

    private class WBCameraDuetPlayerLogModel {
        @LogField
        private String duet_video_path; // 文件path
        @LogField
        private long duet_video_duration; // 该文件总时长
        @LogField
        private int duet_video_width; // video 宽
        @LogField
        private int duet_video_height; // video 高
        @LogField
        private long duet_player_start_time; // 开始播放时间
        @LogField
        private long duet_player_stop_time; // 结束播放时间
        @LogField
        private long duet_player_start_position; // 开始播放位置
        @LogField
        private long duet_player_stop_position; //  结束播放位置
        @LogField
        private long duet_player_play_duration; // 播放长度
        @LogField
        private long duet_player_frame_rate; // 帧率
        @LogField
        private long duet_player_frame_count; // 最终帧数
    }

}
