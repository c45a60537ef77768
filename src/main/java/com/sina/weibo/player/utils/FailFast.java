package com.sina.weibo.player.utils;

import com.sina.weibo.player.PlayerManager;

public class FailFast {

    /**
     * 在 debug 模式下直接抛出异常
     * 在 release 模式下不抛出异常，只打印 WARN 级 log
     */
    public static final void failFast(String message) {

        if (PlayerManager.getInstance().getDebug()) {
            // Unchecked exception, so callers need no throws clause or catch.
            throw new RuntimeException(message);
        } else {
            Logger.logWarn("fail-fast", message);
        }

    }
}
