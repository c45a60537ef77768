/*
 * Collects stall samples while named sessions are open and hands each ending session the samples
 * that fall inside its time window. startSession records a start time per session name. Samples
 * arrive through a main-looper Handler as message 1 and are kept only while some session is open.
 * endSession removes the session, filters the stored samples by its start and end times, then
 * prunes the store. The session map and sample list are created lazily and shared by all sessions
 * of the single instance; startSession and endSession do nothing, and endSession returns null,
 * when strategy 61 is disabled.
 */
package com.sina.weibo.player.logger2.monitor;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.logger2.model.PlayStats.StallInfo;
import com.sina.weibo.player.utils.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SessionSampler {

    private static final String TAG = SessionSampler.class.getSimpleName();

    private static SessionSampler instance;

    private Map<String, Long> sessionStarts;
    private List<StallInfo> samples;

    /**
     * Lazily creates the single instance, checking again under the class lock so two first callers
     * do not both construct one.
     */
    public static SessionSampler getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (SessionSampler.class) {
            if (instance != null) {
                return instance;
            }
            instance = new SessionSampler();
            return instance;
        }
    }

    private SessionSampler() {
    }

    /**
     * @notice not thread safe
     */
    public void startSession(String session) {
        if (!StrategyRegistry.isEnabled(61)) {
            return;
        }

        if (TextUtils.isEmpty(session)) {
            return;
        }
        if (sessionStarts == null) {
            sessionStarts = new HashMap<>();
        }
        // A repeated start for an open session keeps the earlier start time, so the window runs
        // from the first start.
        if (sessionStarts.containsKey(session)) {
            return;
        }
        sessionStarts.put(session, System.currentTimeMillis());
        Logger.logInfo(TAG, "add session: " + session);
    }

    /**
     * @notice not thread safe
     */
    public List<StallInfo> endSession(String session) {
        if (!StrategyRegistry.isEnabled(61)) {
            return null;
        }

        if (TextUtils.isEmpty(session)) {
            return null;
        }
        if (sessionStarts == null || !sessionStarts.containsKey(session)) {
            return null;
        }
        // Removing the entry closes the session, so a second endSession with the same name returns
        // null.
        long startTime = sessionStarts.remove(session);
        long endTime = System.currentTimeMillis();

        // Null when no samples are stored or the window is invalid, and that null is what
        // endSession returns.
        List<StallInfo> considered = filterSamples(samples, startTime, endTime);
        if (considered == null || considered.isEmpty()) {
            Logger.logWarn(TAG, "remove session: " + session + ", no samples!!");
        } else {
            Logger.logInfo(TAG, "remove session: " + session + ", sample's size = " + considered.size());
        }

        // Pruning runs after filtering, and it is skipped while any session started earlier is
        // still open, so that session can still collect the same samples.
        clearSamplesBefore(endTime);
        return considered;
    }

    private boolean hasSessions() {
        return sessionStarts != null && !sessionStarts.isEmpty();
    }

    // 用户是否有启动会话早于特定时间点
    private boolean hasSessionBefore(long ts) {
        // Non-positive timestamps never match, and the comparison is strict, so a session started
        // exactly at ts does not count.
        if (ts <= 0 || sessionStarts == null) {
            return false;
        }
        Collection<Long> values = sessionStarts.values();
        if (values == null) {
            return false;
        }

        for (Long v : values) {
            if (v == null) {
                continue;
            }
            if (v < ts) {
                return true;
            }
        }
        return false;
    }

    private void addSample(StallInfo sample) {
        if (!hasSessions()) {
            return;
        }

        // Samples with no stall time or no count are dropped.
        if (sample == null || sample.totalTime <= 0 || sample.count <= 0) {
            return;
        }
        if (samples == null) {
            samples = new ArrayList<>();
        }
        samples.add(sample);
        Logger.logVerbose(TAG, "new sample: " + sample + ", size = " + samples.size());
    }

    private List<StallInfo> filterSamples(List<StallInfo> store, long startTime, long endTime) {
        if (store == null || store.isEmpty()) {
            return null;
        }
        // Example: start 1000 and end 2000 keep a sample whose totalTime is 1500 and skip one at
        // 2500; both bounds are inclusive.
        if (startTime <= 0 || endTime <= startTime) {
            return null;
        }

        // only samples whose time lies within [startTime, endTime] are considered
        List<StallInfo> considered = new ArrayList<>();
        for (StallInfo sample : store) {
            if (sample == null) {
                continue;
            }

            if (sample.totalTime < startTime || sample.totalTime > endTime) {
                continue;
            } else {
                considered.add(sample);
            }
        }
        return considered;
    }

    private void clearSamplesBefore(long time) {
        // While an open session began before this time its samples may still be needed, so nothing
        // is removed.
        if (hasSessionBefore(time)) {
            Logger.logWarn(TAG, "session exists before " + time);
            return;
        }

        if (samples == null) {
            return;
        }
        Iterator<StallInfo> iterator = samples.iterator();
        while (iterator.hasNext()) {
            StallInfo sample = iterator.next();
            // Keeps samples whose totalTime is after the cutoff and removes null ones along with
            // those at or before it.
            if (sample != null && sample.totalTime > time) {
                continue;
            }
            iterator.remove();
        }
        Logger.logVerbose(TAG, "clear store, remaining size = " + samples.size());
    }

    /**
     * Handles messages on the main looper; only what == 1 carries a StallInfo, which is passed to
     * addSample.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                addSample((StallInfo) msg.obj);
            }
        }
    };
}
