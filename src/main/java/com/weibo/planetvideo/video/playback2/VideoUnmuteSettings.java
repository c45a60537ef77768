/*
 * Keeps the global play-with-sound choice as one int in the default shared prefs: 1 means sound
 * (also the value when nothing is stored) and 0 means muted.
 */
package com.weibo.planetvideo.video.playback2;

import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.SharedPrefs;

public class VideoUnmuteSettings {

    /**
     * 播放静音设置保存的key
     */
    private static final String KEY_NAME = "video_unmute";

    /**
     * 1：播放声音（默认值）
     * 0：静音
     */
    public static int getVideoUnmute() {
        return SharedPrefs.getDefaultInstance(BaseApp.getApp()).getInt(KEY_NAME, 1);
    }

    public static void setVideoUnmute(boolean isMute) {
        // The argument is inverted: true stores 0.
        SharedPrefs.getDefaultInstance(BaseApp.getApp()).putInt(KEY_NAME, (!isMute ? 1 : 0));
    }
}
