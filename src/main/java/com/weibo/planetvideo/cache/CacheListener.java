/*
 * Callback that receives an entry id and a save flag for each dispatched cache change.
 */
package com.weibo.planetvideo.cache;

public interface CacheListener {
    void onCacheChanged(long id, boolean save);
}
