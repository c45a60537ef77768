/*
 * Holds one public enabled flag set at construction.
 */
package com.weibo.planetvideo.system.state;

public class SwitchState {

    public boolean enabled;

    public SwitchState(boolean enabled) {
        this.enabled = enabled;
    }
}
