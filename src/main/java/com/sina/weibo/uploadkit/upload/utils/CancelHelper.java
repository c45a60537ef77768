package com.sina.weibo.uploadkit.upload.utils;

import com.sina.weibo.uploadkit.upload.utils.concurrent.Cancelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the running cancelables of a task; a cancel reaches each of them, and one added after the
 * cancel is canceled at once.
 */
public class CancelHelper {
    private final List<Cancelable> mCancelables = new ArrayList<>();
    /**
     * Set by the first cancel and never cleared, so one CancelHelper serves a single task run.
     */
    private boolean mCanceled;
    private boolean mNotify;
    private boolean mInterrupt;
    private String mReason;

    public synchronized void add(Cancelable cancelable) {
        if (mCanceled) {
            cancelable.cancel(mNotify, mInterrupt, mReason);
            return;
        }
        mCancelables.add(cancelable);
    }

    public synchronized void remove(Cancelable cancelable) {
        mCancelables.remove(cancelable);
    }

    public synchronized void clear() {
        mCancelables.clear();
    }

    /**
     * Only the first call acts; later calls return at once and keep the first reason and flags.
     */
    public void cancel(boolean notify, boolean mayInterruptIfRunning, String reason) {
        List<Cancelable> running;
        synchronized (this) {
            if (mCanceled) {
                return;
            }
            mCanceled = true;
            mNotify = notify;
            mInterrupt = mayInterruptIfRunning;
            mReason = reason;
            // A copy is taken under the lock and the cancels run after it is released, so cancel
            // code runs without holding this lock and a callback into remove or add cannot disturb
            // the loop.
            running = new ArrayList<>(mCancelables);
            mCancelables.clear();
        }
        for (Cancelable cancelable : running) {
            cancelable.cancel(notify, mayInterruptIfRunning, reason);
        }
    }

    public synchronized boolean isCanceled() {
        return mCanceled;
    }
}
