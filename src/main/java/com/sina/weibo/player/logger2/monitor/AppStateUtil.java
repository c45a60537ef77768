/*
 * Reports whether the app is in the foreground and the current process name, both read from the
 * player's ForegroundChecker, falling back to ForegroundChecker.DEFAULT when none is set;
 * getStateName turns the flag into "foreground" or "background".
 */
package com.sina.weibo.player.logger2.monitor;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.utils.ForegroundChecker;

public class AppStateUtil {

    public static String getStateName() {
        return isForeground() ? "foreground" : "background";
    }

    public static boolean isForeground() {
        return currentState().isAppInForeground();
    }

    public static String getStateInfo() {
        return currentState().getProcessName();
    }

    private static ForegroundChecker currentState() {
        ForegroundChecker toolkit = PlayerManager.getInstance().getForegroundChecker();
        return toolkit == null ? ForegroundChecker.DEFAULT : toolkit;
    }
}
