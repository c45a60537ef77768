/*
 * Holds a fixed key and enabled flag, with a duration that stays mutable after construction.
 */
package com.sina.weibo.player.logger2.model;

public class SourceInfo {
    public final String key;
    public long duration;
    public final boolean enabled;

    public SourceInfo(String k, long d, boolean e) {
        this.key = k;
        this.duration = d;
        this.enabled = e;
    }
}
