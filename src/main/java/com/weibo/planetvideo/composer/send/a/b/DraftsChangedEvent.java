/*
 * Empty marker event posted on the main-thread bus whenever the task or draft lists change.
 */
package com.weibo.planetvideo.composer.send.a.b;

public class DraftsChangedEvent {

    public DraftsChangedEvent() {

    }
}
