/*
 * Receives log records through onLog; EMPTY is a shared instance that discards them.
 */
package com.sina.weibo.player.logger2.record;

public interface LogListener {

    LogListener EMPTY = new LogListener() {
        @Override
        public void onLog(LogRecord entity) {
            // no-op
        }
    };

    void onLog(LogRecord entity);
}
