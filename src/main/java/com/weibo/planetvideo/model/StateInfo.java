/*
 * Pairs an integer value with an enabled flag, both set through the constructor.
 */
package com.weibo.planetvideo.model;

public class StateInfo {
    public boolean enabled;
    public int value;

    public StateInfo(int v, boolean e) {
        this.value = v;
        this.enabled = e;
    }
}
