/*
 * Carries a sort type: the header tabs post 0 for newest and 1 for hottest.
 */
package com.weibo.planetvideo.interaction.event;

public class SortEvent {
    private int type;
    public SortEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
