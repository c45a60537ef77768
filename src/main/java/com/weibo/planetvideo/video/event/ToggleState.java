/*
 * Holds an enabled flag and whether the change should be animated. Both fields are public and
 * mutable.
 */
package com.weibo.planetvideo.video.event;

public class ToggleState {

    public boolean enabled;
    public boolean animated;

    /**
     * Defaults animated to true.
     */
    public ToggleState(boolean enabled) {
        this(enabled, true);
    }

    public ToggleState(boolean enabled, boolean animated) {
        this.enabled = enabled;
        this.animated = animated;
    }
}
