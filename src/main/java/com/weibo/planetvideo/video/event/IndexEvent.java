/*
 * Event carrying a single int index, fixed at construction.
 */
package com.weibo.planetvideo.video.event;

public class IndexEvent {

    private int index;

    public IndexEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
