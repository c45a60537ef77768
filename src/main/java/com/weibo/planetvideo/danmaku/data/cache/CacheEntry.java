/*
 * Plain record of a time point with its key, scheme and loaded flag, matched by time.
 */
package com.weibo.planetvideo.danmaku.data.cache;

public class CacheEntry {
    public boolean loaded;
    public long time;
    public long scheme;
    public String key;

    public boolean matchesTime(long time) {
        return this.time == time;
    }
}
