/*
 * Marks a record whose level LogSender uses to pick the statistics extras.
 */
package com.weibo.planetvideo.framework.log;

public interface IndexedLog {

    int getLevel();
}
