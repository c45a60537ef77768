/*
 * Estimates upload speed and remaining time for a known total size from progress percentages that
 * the caller feeds in. start schedules a sample every 500 ms on a Timer thread, and setProgress
 * stores a 0 to 100 percentage, sampling at once when it reaches exactly 100. Each sample with
 * positive progress derives bytes done from the percentage and records the average rate since
 * start. It estimates remaining time from the mean of all recorded rates, computes the rate since
 * the last sample, then notifies the listener unless cancelled. All state is read and written
 * under the instance lock. Speeds are in bytes per millisecond.
 */
package com.weibo.planetvideo.composer.send.upload;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 专门用于上传速度监控
 */
public class UploadSpeedMonitor {
    private final long totalBytes;
    private long startTime;
    private long lastTime;
    private float lastBytes;
    private final Timer timer;
    private boolean cancelled;
    private float progress;
    private SpeedMonitorListener listener;
    /**
     * Estimated time left in milliseconds, zero while progress is zero.
     */
    private long remainingMillis;
    private float currentSpeed;//current average speed
    private float speedDelta;//compare with last time
    /**
     * One entry per sample with positive progress; start does not clear it, so the mean spans
     * every sample since construction.
     */
    private final List<Float> speedSamples;

    public UploadSpeedMonitor(long totalBytes) {
        this.totalBytes = totalBytes;
        this.timer = new Timer();
        this.speedSamples = new ArrayList<>();
    }

    public synchronized void setListener(SpeedMonitorListener listener) {
        this.listener = listener;
    }

    public synchronized void start() {
        progress = 0;
        startTime = System.currentTimeMillis();
        lastTime = startTime;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                sample();
            }
        };
        // The first sample runs 500 ms after start, then every 500 ms; calling start after cancel
        // throws, as a cancelled java.util.Timer accepts no new tasks.
        timer.scheduleAtFixedRate(task, 500, 500);
    }

    public synchronized void cancel() {
        cancelled = true;
        // Stops the timer for good; the cancelled flag also stops a final sample from setProgress
        // notifying.
        timer.cancel();
    }

    private void sample() {
        synchronized (this) {
            float p = progress / 100f;
            if (p > 0) {
                long now = System.currentTimeMillis();
                long passed = now - startTime;
                // For example, 10,000,000 total bytes at progress 25 after 2,000 ms gives
                // 2,500,000 bytes and 1,250 bytes per ms.
                float currBytes = totalBytes * p;
                float curr = passed > 0 ? (currBytes / passed) : 0;
                synchronized (this) {
                    speedSamples.add(curr);
                }
                // A sample was just added, so the mean is over at least one entry; with only the
                // sample above this gives 7,500,000 / 1,250 = 6,000 ms.
                long ms = (long) (totalBytes * (1f - p) / averageSpeed());
                currentSpeed = curr;
                remainingMillis = ms;
                long delta = now - lastTime;
                lastTime = now;
                // lastBytes starts at 0 and lastTime at startTime, so the first delta covers
                // everything since start.
                speedDelta = delta > 0 ? ((currBytes - lastBytes) / delta) : 0;
                lastBytes = currBytes;
            } else {
                // Zero progress clears all outputs rather than keeping stale figures.
                currentSpeed = 0;
                remainingMillis = 0;
                speedDelta = 0;
            }
            if (listener != null && !cancelled) {
                // The listener is called on the sampling thread while the lock is held.
                listener.onUpdate();
            }
        }
    }

    public synchronized void setProgress(float progress) {
        this.progress = progress;
        // Reaching exactly 100 forces an immediate final sample instead of waiting for the next
        // tick.
        if (progress == 100) {
            sample();
        }
    }

    public interface SpeedMonitorListener {
        void onUpdate();
    }

    public synchronized float getSpeedDelta() {
        return speedDelta;
    }

    public synchronized float getCurrentSpeed() {
        return currentSpeed;
    }

    public synchronized long getRemainingMillis() {
        return remainingMillis;
    }

    /**
     * Arithmetic mean of every recorded average-since-start rate.
     */
    private float averageSpeed() {
        synchronized (this) {
            float sum = 0;
            for (Float curr : speedSamples) sum += curr;
            return sum / speedSamples.size();
        }
    }
}
