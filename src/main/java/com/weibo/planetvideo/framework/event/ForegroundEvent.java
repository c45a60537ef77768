/*
 * Event whose public enabled flag holds the foreground value passed to the constructor.
 */
package com.weibo.planetvideo.framework.event;

public class ForegroundEvent {
    public boolean enabled;
    public ForegroundEvent(boolean foreground) {
        this.enabled = foreground;
    }
}
