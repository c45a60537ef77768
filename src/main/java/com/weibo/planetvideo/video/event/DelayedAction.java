/*
 * Pairs a delay in milliseconds with a Runnable. Both fields are public and can be changed after
 * construction.
 */
package com.weibo.planetvideo.video.event;

public class DelayedAction {

    public int delayMillis;
    public Runnable action;

    public DelayedAction(int delayMillis, Runnable action) {
        this.delayMillis = delayMillis;
        this.action = action;
    }
}
