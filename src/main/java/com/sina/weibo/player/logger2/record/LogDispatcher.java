package com.sina.weibo.player.logger2.record;

import com.sina.weibo.player.PlayerManager;

public final class LogDispatcher {

    /**
     * The record is dropped silently when PlayerManager has no logger factory.
     */
    public static void dispatch(LogRecord entity) {
        LogListener loggerFactory = PlayerManager.getInstance().getLoggerFactory();
        if (loggerFactory != null) {
            loggerFactory.onLog(entity);
        }
    }
}
