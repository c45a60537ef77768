/*
 * Tracks the engine's background mode so that HTTP requests can return the native player to
 * foreground mode (0) once the app is visible again.
 */
package com.sina.weibo.player.engine;

import com.sina.weibo.player.logger2.monitor.AppStateUtil;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 控制引擎控制前后台开关
 */
public final class BackgroundState {

    public static boolean enabled;

    /**
     * Last mode passed to setBackgroundMode, which restoreBackground reads.
     */
    private static int background;

    public static void setBackgroundMode(int mode) {
        background = mode;
        IjkMediaPlayer.setBackground(mode);
    }

    /**
     * 恢复前后台状态
     */
    public static void restoreBackground() {
        // 如果后台播放并且当前在前台
        if (background == 1 && AppStateUtil.isForeground()) {
            // 恢复到前台播放
            setBackgroundMode(0);
        }
    }
}
