package com.weibo.planetvideo.framework.event;

import android.os.Handler;
import android.os.Looper;

import com.squareup.a.b_2;

/**
 * Guarantees that c is delivered on the main looper, whichever thread calls it.
 */
public class MainThreadBus extends b_2 {
    /**
     * Created lazily on first getInstance; every caller shares this one bus.
     */
    private static MainThreadBus instance = null;

    public static MainThreadBus getInstance() {
        if (instance == null) {
            instance = new MainThreadBus();
        }
        return instance;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void c(final Object event) {
        // Already on the main thread: deliver now, without queueing.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.c(event);
        } else {
            // Off the main thread: the call is queued on the main handler, so delivery happens
            // later and not inside the caller's stack.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.super.c(event);
                }
            });
        }
    }

    @Override
    public void a(Object object) {
        super.a(object);
    }

    @Override
    public void b(Object object) {
        super.b(object);
    }
}
