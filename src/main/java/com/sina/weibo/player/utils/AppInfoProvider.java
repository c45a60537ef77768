/*
 * Reports to the player whether the app is in the foreground, using the app-wide AppState, and
 * returns the AppCore channel as the process name.
 */
package com.sina.weibo.player.utils;

import com.weibo.planetvideo.framework.appstate.AppState;
import com.weibo.planetvideo.framework.base.AppCore;

/**
 * <P>应用信息提供者，是否位于前台/后台，当前App进程
 *
 */
public class AppInfoProvider implements ForegroundChecker {

    @Override
    public boolean isAppInForeground() {
        return AppState.getInstance().isAppForeground();
    }

    @Override
    public String getProcessName() {
        return AppCore.getInstance().getChannel();
    }
}
