/*
 * Bus event carrying an integer state; the report panel posts 1 and 2.
 */
package com.weibo.planetvideo.danmaku.event;

public class DanmakuStateEvent {
    public final int state;

    public DanmakuStateEvent(int state) {
        this.state = state;
    }
}
