/*
 * Event carrying a single public boolean, enabled, set at construction.
 */
package com.weibo.planetvideo.framework.event;

public class VisibilityEvent {
    public boolean enabled;

    public VisibilityEvent(boolean enabled) {
        this.enabled = enabled;
    }
}
