/*
 * Carries a single on/off flag in a public field.
 */
package com.weibo.planetvideo.interaction.event;

public class SwitchEvent {
    public boolean enabled;

    public SwitchEvent(boolean enabled) {
        this.enabled = enabled;
    }

}
