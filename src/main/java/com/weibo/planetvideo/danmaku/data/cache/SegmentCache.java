/*
 * Keeps the segments of one video indexed by startTime divided by segment size, together with the
 * shared cache lifetime and a list of time entries. The segment size comes from the stored
 * segments, and a change of size discards every stored segment. evictExpiredSegments asks each
 * segment whether it timed out, notifies the listener, then disables it, which removes it from
 * this cache.
 */
package com.weibo.planetvideo.danmaku.data.cache;

import android.util.SparseArray;

import com.weibo.planetvideo.danmaku.DanmakuLogger;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import master.flame.danmaku.danmaku.model.d;

public class SegmentCache {
    /**
     * Stays 0 until a segment is stored; while 0, getSegment returns null.
     */
    private long segmentSize = 0;
    /**
     * Compared with elapsed milliseconds in DanmakuSegment.isTimeOut; setCacheTime stores its
     * argument times 1000.
     */
    private long cacheTime = 10;
    private SparseArray<DanmakuSegment> segments = new SparseArray<>();
    private SegmentTimeoutListener listener;
    private List<CacheEntry> entries = new LinkedList<>();

    public void setListener(SegmentTimeoutListener listener) {
        this.listener = listener;
    }

    /**
     * With size 60000, time 125000 maps to index 2, the segment starting at 120000.
     */
    public DanmakuSegment getSegment(long time) {
        if (segmentSize == 0) {
            return null;
        }

        return segments.get(getSegmentIndex(time));
    }

    public long getSegmentSize() {
        return segmentSize;
    }

    private int getSegmentIndex(long time) {
        if (segmentSize == 0) {
            return -1;
        }
        int res = (int) (time / segmentSize);
        if (DanmakuLogger.debugEnabled) {
            log("res:" + res + ", time:" + time + ", segmentSize:" + segmentSize);
        }
        return res;
    }

    public long getCacheTime() {
        return cacheTime;
    }

    public void setCacheTime(long cacheTime) {
        this.cacheTime = cacheTime * 1000;
    }

    /**
     * Deduplicates by time only: an existing entry with the same time is returned unchanged even
     * if key or scheme differ.
     */
    public CacheEntry addEntry(long time, String key, long scheme) {
        for (CacheEntry entry : entries) {
            if (entry.matchesTime(time)) {
                return entry;
            }
        }
        CacheEntry entry = new CacheEntry();
        entry.time = time;
        entry.key = key;
        entry.scheme = scheme;
        entries.add(entry);
        return entry;
    }

    /**
     * Returns the live list, so callers see later additions and their changes affect this cache.
     */
    public List<CacheEntry> getEntries() {
        return entries;
    }

    public void putSegment(DanmakuSegment segment) {
        // A different size changes every index, so all stored segments are discarded.
        if (segmentSize != segment.getSegmentSize()) {
            segments.clear();
            segmentSize = segment.getSegmentSize();
        }
        // A non-positive size leaves the segment unstored and its owner unset.
        if (segmentSize <= 0) {
            return;
        }

        int index = (int) (segment.getStartTime() / segmentSize);
        segment.owner = this;
        segments.put(index, segment);
    }

    public void removeSegment(DanmakuSegment segment) {
        int index = segments.indexOfValue(segment);
        if (index >= 0) {
            segments.removeAt(index);
        }
    }

    public void evictExpiredSegments(long time, Collection<d> visibleDanmakus) {
        if (DanmakuLogger.debugEnabled) {
            log("checkTimeOut:" + time);
        }
        List<DanmakuSegment> toRemove = new LinkedList<>();
        for (int i = 0; i < segments.size(); i++) {
            DanmakuSegment segment = segments.valueAt(i);
            boolean isTimeout = segment.isTimeOut(time, visibleDanmakus);
            if (isTimeout) {
                toRemove.add(segment);
                if (listener != null) {
                    listener.onSegmentTimeout(segment);
                }
            }
            if (DanmakuLogger.debugEnabled) {
                log(segment + ", disabled?" + segment.disabled);
            }
        }


        // Disabling happens after the scan because disable removes from the SparseArray, which
        // would shift positions during the loop.
        for (DanmakuSegment segment : toRemove) {
            segment.disable();
        }
    }

    private void log(String msg) {
        DanmakuLogger.log("DanmakuCache", msg);
    }

    public interface SegmentTimeoutListener {
        void onSegmentTimeout(DanmakuSegment segment);
    }
}
