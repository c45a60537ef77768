/*
 * Process-wide Otto bus singleton, created lazily under a lock. A post from the main thread is
 * delivered immediately; from any other thread the event is handed to a main-looper Handler.
 * register and unregister only delegate, so the Bus's own thread rules still apply to them.
 */
package com.weibo.planetvideo.framework.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Guarantees that post is delivered on the main looper, whichever thread calls it.
 */
public class MainThreadBus extends Bus {
    private static MainThreadBus instance = null;

    public static synchronized MainThreadBus getInstance() {
        if (instance == null) {
            instance = new MainThreadBus();
        }
        return instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            // Delivery then happens later, after post has already returned to the calling thread.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.super.post(event);
                }
            });
        }
    }

    @Override
    public void register(Object object) {
        super.register(object);
    }

    @Override
    public void unregister(Object object) {
        super.unregister(object);
    }
}
