package com.weibo.planetvideo.framework.dot;

import android.os.Handler;
import android.os.Looper;

/**
 * Refreshes the unread dots now and then every minute.
 */
public class LoopTimer {
    private static final long INTERVAL_MS = 60 * 1000L;
    private static LoopTimer instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            DotRefresher.getInstance().refresh();
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public static synchronized LoopTimer getInstance() {
        if (instance == null) {
            instance = new LoopTimer();
        }
        return instance;
    }

    public void startLoop() {
        if (running) {
            return;
        }
        running = true;
        handler.post(tick);
    }

    /**
     * Starts over at once, e.g. after the account changed.
     */
    public void restart() {
        handler.removeCallbacks(tick);
        running = false;
        startLoop();
    }
}
