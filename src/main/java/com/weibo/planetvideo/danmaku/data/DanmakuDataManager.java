/*
 * Serves danmaku segments for a playback position and fetches missing or stale ones in the
 * background. A shared instance keeps one SegmentCache per item and video. pickDanmakuSegment
 * first evicts expired segments, then returns the cached segment for the position or asks
 * DanmakuRequestHelper for it, and also requests the segment about three seconds ahead. Responses
 * arrive through handleResponse, which updates the cache's lifetime and stores the parsed segment.
 * Evicted segments are reported through onSegmentTimeout to a weakly held SegmentExpiredListener.
 */
package com.weibo.planetvideo.danmaku.data;

import android.os.SystemClock;

import com.weibo.planetvideo.danmaku.DanmakuLogger;
import com.weibo.planetvideo.danmaku.DanmakuUtils;
import com.weibo.planetvideo.danmaku.data.cache.CacheEntry;
import com.weibo.planetvideo.danmaku.data.cache.DanmakuSegment;
import com.weibo.planetvideo.danmaku.data.cache.SegmentCache;
import com.weibo.planetvideo.danmaku.data.request.DanmakuRequestHelper;
import com.weibo.planetvideo.danmaku.model.DanmakuResponse;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.flame.danmaku.danmaku.model.d;

public class DanmakuDataManager implements SegmentCache.SegmentTimeoutListener {
    private static final DanmakuDataManager instance = new DanmakuDataManager();

    /**
     * Keyed by itemId + "_" + videoKey; nothing in this class removes an entry once created.
     */
    private Map<String, SegmentCache> caches = new HashMap<>();
    private DanmakuRequestHelper requestHelper = new DanmakuRequestHelper();
    /**
     * Held weakly, so the caller must keep its own reference to the listener or expiry callbacks
     * silently stop.
     */
    private Reference<SegmentExpiredListener> listenerRef;

    public static DanmakuDataManager getInstance() {
        return instance;
    }

    public void setListener(SegmentExpiredListener listener) {
        listenerRef = new WeakReference<>(listener);
    }

    /**
     * Returns the segment covering progress only when it is cached and not timed out; otherwise it
     * starts a request and returns null, so the caller has to call again later to get the data.
     */
    public DanmakuSegment pickDanmakuSegment(String itemId, String videoKey, long progress, int duration, Collection<d> visibleDanmakus) {
        SegmentCache cache = getOrCreateCache(itemId, videoKey);

        // Eviction runs before the switch check, so stale segments are still dropped and reported
        // while danmaku is switched off.
        cache.evictExpiredSegments(progress, visibleDanmakus);

        if (!DanmakuUtils.isDanmakuSwitchOn()) {
            if (DanmakuLogger.debugEnabled) {
                log("pickDanmakuSegment: danmaku switch off");
            }
            return null;
        }

        if (DanmakuLogger.debugEnabled) {
            log("pickDanmakuSegment: itemid:" + itemId + ", videoKey:" + videoKey + ", progress:" + progress);
        }

        DanmakuSegment targetSegment = cache.getSegment(progress);
        if (DanmakuLogger.debugEnabled) {
            log("pickDanmakuSegment: get segment:" + targetSegment);
        }

        // With a segment size of 60000, progress 125000 aligns to 120000; before any response the
        // size is 0 and progress is used unchanged.
        long segmentStartTime = alignToSegment(progress, cache);
        if (DanmakuLogger.debugEnabled) {
            log("pickDanmakuSegment: segmentStartTime:" + segmentStartTime);
        }

        if (targetSegment == null || targetSegment.isTimeOut(progress, visibleDanmakus)) {
            if (DanmakuLogger.debugEnabled) {
                log("pickDanmakuSegment: segment" + ((targetSegment == null) ? " null " : " timeout "));
            }
            requestDanmaku(itemId, videoKey, segmentStartTime, duration, cache);
            // Null is returned even when a timed-out segment existed, because a new copy has just
            // been requested.
            targetSegment = null;
        }

        // Preloads the segment containing progress + 3000. With size 60000, progress 118000 gives
        // 121000, aligned to 120000, which differs from 60000, so the next segment is fetched;
        // progress 125000 aligns both to 120000 and nothing is preloaded. Skipped while the size
        // is still 0.
        long preloadStartTime = alignToSegment(progress + 3000L, cache);
        if (cache.getSegmentSize() != 0 && preloadStartTime != segmentStartTime) {
            if (DanmakuLogger.debugEnabled) {
                log("pickDanmakuSegment: preload");
            }
            DanmakuSegment preloadSegment = cache.getSegment(preloadStartTime);
            // With a null visible collection, only the disabled flag, the cache age and the
            // position decide whether the preload segment is stale.
            if (preloadSegment == null || preloadSegment.isTimeOut(preloadStartTime, null)) {
                if (DanmakuLogger.debugEnabled) {
                    log("pickDanmakuSegment: preloadSegment" + ((preloadSegment != null) ? " timeout" : " null "));
                }
                requestDanmaku(itemId, videoKey, preloadStartTime, duration, cache);
            }
        }

        return targetSegment;
    }

    /**
     * Synchronized because it is reached both from callers of the public methods and, through
     * handleResponse, from the request executor thread.
     */
    private synchronized SegmentCache getOrCreateCache(String itemId, String videoKey) {
        String cacheKey = itemId + "_" + videoKey;
        SegmentCache cache = caches.get(cacheKey);
        if (cache == null) {
            cache = new SegmentCache();
            cache.setListener(this);
            caches.put(cacheKey, cache);
        }
        return cache;
    }

    /**
     * Forwards the evicted segment's createdAt, the same value isTimeOut compares with
     * BaseDanmaku.index to recognise danmakus from that segment.
     */
    @Override
    public void onSegmentTimeout(DanmakuSegment segment) {
        SegmentExpiredListener listener = listenerRef == null ? null : listenerRef.get();
        if (listener == null) {
            return;
        }
        if (segment == null) {
            return;
        }

        listener.onSegmentExpired(segment.createdAt);
    }

    public CacheEntry addEntry(String itemId, String videoKey, long time, String key, long scheme) {
        SegmentCache cache = getOrCreateCache(itemId, videoKey);
        return cache.addEntry(time, key, scheme);
    }

    public List<CacheEntry> getEntries(String itemId, String videoKey) {
        SegmentCache cache = getOrCreateCache(itemId, videoKey);
        return cache.getEntries();
    }

    /**
     * Only resets request failure counts for keys starting with videoKey; cached segments are
     * kept.
     */
    public void clearVideo(String videoKey) {
        requestHelper.clearFailures(videoKey);
    }

    private void log(String msg) {
        DanmakuLogger.log("DanmakuDataManager", msg);
    }

    /**
     * Floors time to a multiple of the cache's segment size; a null cache or a size of 0 returns
     * time unchanged.
     */
    private long alignToSegment(long time, SegmentCache cache) {
        if (cache != null && cache.getSegmentSize() != 0) {
            return (int)(time / cache.getSegmentSize()) * cache.getSegmentSize();
        }
        return time;
    }

    private void requestDanmaku(String itemId, String videoKey, long time, int duration, SegmentCache cache) {
        // Requests starting past the video's duration are dropped.
        if (time > duration) {
            if (DanmakuLogger.debugEnabled) {
                log("requestDanmaku: time > duration.  time:" + time + ", duration:" + duration);
            }
            return;
        }
        long segmentSize = cache.getSegmentSize();
        // With a known size the start is aligned again and the request is keyed by time; with size
        // 0 the raw time is sent and the helper treats all such untimed requests as equal.
        long requestStartTime = (segmentSize != 0) ? (time / cache.getSegmentSize()) * segmentSize : time;
        if (DanmakuLogger.debugEnabled) {
            log("requestDanmaku: segment_size:" + segmentSize + ", requestStartTime:" + requestStartTime);
        }
        requestHelper.requestSegment(videoKey, requestStartTime, segmentSize > 0,
                (videoKey2, response) -> handleResponse(itemId, videoKey2, response));
    }

    /**
     * Runs on the request helper's executor thread. A null response, which is how failures arrive,
     * leaves the cache untouched.
     */
    private void handleResponse(String itemId, String videoKey, DanmakuResponse response) {
        if (response == null || response.getResponse() == null) {
            return;
        }
        SegmentCache cache = getOrCreateCache(itemId, videoKey);
        // The lifetime is updated before the segment is stored, so the new segment is judged by
        // the latest cache_time.
        cache.setCacheTime(response.getResponse().getCache_time());

        DanmakuSegment segment = DanmakuUtils.parseResponse(itemId, videoKey, response);
        if (segment != null) {
            // Starts the segment's cache window in isTimeOut, measured on the same elapsedRealtime
            // clock.
            segment.setResponseTime(SystemClock.elapsedRealtime());
            cache.putSegment(segment);
        }
    }

    /**
     * Receives the createdAt of each segment evicted from any cache.
     */
    public interface SegmentExpiredListener {
        void onSegmentExpired(long createdAt);
    }
}
