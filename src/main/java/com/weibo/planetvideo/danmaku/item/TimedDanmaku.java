/*
 * Item bound to a cache entry: it sets its ids, time and text at construction and copies the
 * entry's loaded flag into E, C and N whenever that flag changes. Leaving the window, or being
 * outside it once D() is below T.a, marks the entry loaded.
 */
package com.weibo.planetvideo.danmaku.item;

import com.weibo.planetvideo.danmaku.data.cache.CacheEntry;

/**
 * 描述：定时弹幕
 */
public class TimedDanmaku extends BaseDanmaku {

    public boolean started;
    public CacheEntry cacheEntry;
    private boolean wasReleased; // 记录上次同步的释放状态

    public TimedDanmaku(final DanmakuDelay delay, String itemId, String videoKey,
                        String text, long playTime, CacheEntry cacheEntry) {
        super(delay);
        this.itemId = itemId;
        this.cacheEntry = cacheEntry;
        this.videoKey = videoKey;
        f(playTime);
        setText(text);
        this.started = true;
    }

    /**
     * Writes only when the derived flag changes; e.g. loaded false gives released true, so E
     * becomes 1, C becomes -1 and N is cleared.
     */
    private void syncReleaseState() {
        boolean currentlyReleased = !cacheEntry.loaded;
        if (wasReleased != currentlyReleased) {
            wasReleased = currentlyReleased;
            E = (byte) (wasReleased ? 1 : 0);
            C = wasReleased ? -1 : 0;
            N = null;
        }
    }

    @Override
    public boolean a(long currMS) {
        if (H.a == -1) {
            return false;
        }
        boolean visible = super.a(currMS);
        long currentTime = T.a;
        long spentTime = currentTime - E();
        if (spentTime > 0 && spentTime < H.a) {
            if (!inWindow) {
                inWindow = true;
                onEnter();
            }
        } else {
            if (inWindow) {
                inWindow = false;
                onExit();
            }
        }
        if (!inWindow && D() < currentTime) {
            // 不在有效窗口内，标记缓存并同步释放状态
            cacheEntry.loaded = true;
            syncReleaseState();
        }
        return visible;
    }

    @Override
    protected void onEnter() {
        syncReleaseState();
        super.onEnter();
    }

    @Override
    protected void onExit() {
        // loaded is set before syncing, so leaving always moves the copied state to not released.
        cacheEntry.loaded = true;
        syncReleaseState();
        super.onExit();
    }

}
