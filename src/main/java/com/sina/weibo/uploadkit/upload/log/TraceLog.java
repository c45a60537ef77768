package com.sina.weibo.uploadkit.upload.log;

import java.util.HashMap;
import java.util.Map;

/**
 * Start and end times (ms) of named steps of an upload.
 */
public class TraceLog {
    private final Map<String, Long> mStarts = new HashMap<>();
    private final Map<String, Long> mEnds = new HashMap<>();

    public synchronized void recordTraceStart(String key) {
        mStarts.put(key, System.currentTimeMillis());
        mEnds.remove(key);
    }

    public synchronized void recordTraceEnd(String key) {
        mEnds.put(key, System.currentTimeMillis());
    }

    /**
     * 0 when not recorded.
     */
    public synchronized long getTraceStart(String key) {
        Long value = mStarts.get(key);
        return value == null ? 0 : value;
    }

    public synchronized long getTraceEnd(String key) {
        Long value = mEnds.get(key);
        return value == null ? 0 : value;
    }

    /**
     * End minus start, or 0 until both are recorded.
     */
    public synchronized long duration(String key) {
        long start = getTraceStart(key);
        long end = getTraceEnd(key);
        return start > 0 && end >= start ? end - start : 0;
    }
}
