package com.sina.weibo.player.logger2.record;

import com.sina.weibo.player.PlayerManager;

public final class LogDispatcher {

    /**
     * The record is dropped silently when PlayerManager has no log reporter.
     */
    public static void dispatch(LogRecord entity) {
        LogListener reporter = PlayerManager.getInstance().getLogReporter();
        if (reporter != null) {
            reporter.onLog(entity);
        }
    }
}
