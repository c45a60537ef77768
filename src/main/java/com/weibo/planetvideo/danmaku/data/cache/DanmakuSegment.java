/*
 * Holds one time range of danmaku items from a single response and decides when that range may be
 * dropped. SegmentCache stores it and sets owner, which isTimeOut and disable rely on.
 * createDanmakus turns the items into display objects tagged with createdAt, and isTimeOut later
 * looks for that value among the visible danmakus to keep the segment alive.
 */
package com.weibo.planetvideo.danmaku.data.cache;

import android.os.SystemClock;
import android.text.TextUtils;

import com.weibo.planetvideo.danmaku.DanmakuLogger;
import com.weibo.planetvideo.danmaku.DanmakuUtils;
import com.weibo.planetvideo.danmaku.item.BaseDanmaku;
import com.weibo.planetvideo.danmaku.item.DanmakuDelay;
import com.weibo.planetvideo.danmaku.model.DanmakuResponse;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import master.flame.danmaku.danmaku.model.d;

public class DanmakuSegment {
    public String itemId;
    public String videoKey;
    /**
     * Creation time on the elapsedRealtime clock; it doubles as the identity compared with
     * BaseDanmaku.index.
     */
    public long createdAt;
    public boolean disabled;
    /**
     * Set by SegmentCache.putSegment; isTimeOut and disable dereference it, so a segment must be
     * stored before either is called.
     */
    SegmentCache owner;
    private long startTime;
    private long endTime;
    /**
     * elapsedRealtime at which the response was stored; stays 0 until setResponseTime is called.
     */
    private long responseTime;
    private long segmentSize;
    private List<DanmakuResponse.ResponseBean.ListBean> items = new LinkedList<>();

    public DanmakuSegment() {
        createdAt = SystemClock.elapsedRealtime();
    }

    public long getSegmentSize() {
        return segmentSize;
    }

    public void setSegmentSize(long segmentSize) {
        this.segmentSize = segmentSize;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setResponseTime(long time) {
        responseTime = time;
    }

    public void setItems(List<DanmakuResponse.ResponseBean.ListBean> items) {
        this.items = items;
    }

    public List<DanmakuResponse.ResponseBean.ListBean> getItems() {
        return items;
    }

    /**
     * Skips null items, items with empty content and items longer than 30 characters; every kept
     * danmaku receives createdAt so isTimeOut can find it on screen.
     */
    public List<BaseDanmaku> createDanmakus(DanmakuDelay delay) {
        List<BaseDanmaku> res = new LinkedList<>();

        for (DanmakuResponse.ResponseBean.ListBean bean : items) {
            if (bean == null) {
                continue;
            }

            if (TextUtils.isEmpty(bean.getContent())) {
                continue;
            }

            if (bean.getContent().length() > 30) {
                continue;
            }

            res.add(DanmakuUtils.createDanmakuFromBean(delay, itemId, videoKey, bean, createdAt));
        }

        return res;
    }

    /**
     * Checks in order: disabled means expired; a response younger than the owner's cache time, or
     * progress within startTime..endTime inclusive, keeps it; otherwise it survives only if some
     * visible BaseDanmaku has index equal to createdAt. A null collection counts as nothing
     * visible.
     */
    public boolean isTimeOut(long progress, Collection<d> visibleDanmakus) {
        if (disabled) {
            if (DanmakuLogger.debugEnabled) {
                log("isTimeOut : disable");
            }
            return true;
        }

        // response is still within the cache time
        long deltaTime = SystemClock.elapsedRealtime() - responseTime;
        // Example: a cache_time of 30 becomes 30000 ms, so a response stored 12000 ms ago is still
        // fresh whatever the progress.
        if (deltaTime < owner.getCacheTime()) {
            if (DanmakuLogger.debugEnabled) {
                log("isTimeOut : cache time:" + owner.getCacheTime() + ", responseTime:" + responseTime + ", elapsed:" + SystemClock.elapsedRealtime());
            }
            return false;
        }

        // progress lies inside this segment
        if (progress >= startTime && progress <= endTime) {
            if (DanmakuLogger.debugEnabled) {
                log("isTimeOut : progress:" + progress + ", startTime:" + startTime + ", endTime:" + endTime);
            }
            return false;
        }

        if (visibleDanmakus == null) {
            if (DanmakuLogger.debugEnabled) {
                log("isTimeOut : visibleDanmakus == null");
            }
            return true;
        }

        // has danmaku showing
        for (d danmaku : visibleDanmakus) {
            if (danmaku instanceof BaseDanmaku) {
                BaseDanmaku baseDanmaku = (BaseDanmaku) danmaku;
                if (baseDanmaku.index == createdAt) {
                    if (DanmakuLogger.debugEnabled) {
                        log("isTimeOut : found");
                    }
                    return false;
                }
            }
        }
        if (DanmakuLogger.debugEnabled) {
            log("isTimeOut : not found");
        }
        return true;
    }

    @Override
    public String toString() {
        return "segment(" +
                startTime +
                "-" +
                endTime +
                ") remain time:" +
                (SystemClock.elapsedRealtime() - responseTime);
    }

    /**
     * Marks the segment and removes it from its owner; the flag keeps isTimeOut returning true for
     * any code still holding it.
     */
    public void disable() {
        disabled = true;
        owner.removeSegment(this);
        if (DanmakuLogger.debugEnabled) {
            log(toString() + " disable");
        }
    }

    private void log(String msg) {
        DanmakuLogger.log("DanmakuSegment", msg);
    }
}
