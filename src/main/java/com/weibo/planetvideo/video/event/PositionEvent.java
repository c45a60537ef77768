/*
 * Event carrying a single int position, fixed at construction.
 */
package com.weibo.planetvideo.video.event;

public class PositionEvent {

    private int position;

    public PositionEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
