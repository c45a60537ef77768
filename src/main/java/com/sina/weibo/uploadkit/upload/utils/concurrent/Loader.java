/*
 * Runs a Loadable on an executor thread and delivers its start, progress and outcome as posts to a
 * Handler on the callback looper, so callbacks arrive in post order on that one thread. startLoad
 * records the current loadable under the lock, the worker calls load, and the final post frees the
 * slot and chooses canceled, error or complete. cancel sets a sticky flag and forwards to the
 * running loadable, so each later startLoad cancels its loadable before it runs and reports it as
 * canceled.
 */
package com.sina.weibo.uploadkit.upload.utils.concurrent;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * Runs one Loadable at a time on an executor and reports to its callback on the given looper.
 */
public class Loader {

    public interface ProgressNotifier {
        void notifyProgressChanged(float progress);
    }

    public interface Loadable extends Cancelable {
        void load(ProgressNotifier notifier) throws IOException;
    }

    public interface Callback<T extends Loadable> {
        void onLoadStart(T loadable);

        void onLoadComplete(T loadable);

        void onLoadCanceled(T loadable, String reason);

        void onLoadError(T loadable, IOException e);

        void onLoadProgressChanged(T loadable, float progress);
    }

    public static class CallbackAdapter<T extends Loadable> implements Callback<T> {
        @Override
        public void onLoadStart(T loadable) {
        }

        @Override
        public void onLoadComplete(T loadable) {
        }

        @Override
        public void onLoadCanceled(T loadable, String reason) {
        }

        @Override
        public void onLoadError(T loadable, IOException e) {
        }

        @Override
        public void onLoadProgressChanged(T loadable, float progress) {
        }
    }

    private final Handler mHandler;
    private final ExecutorService mExecutor;
    private Loadable mCurrent;
    /**
     * Sticky: set by cancel and never cleared, so it covers the running load and every later one.
     */
    private volatile boolean mCanceled;
    private volatile String mCancelReason;

    public Loader(Looper callbackLooper, ExecutorService executor) {
        mHandler = new Handler(callbackLooper);
        mExecutor = executor;
    }

    public synchronized boolean isLoading() {
        return mCurrent != null;
    }

    /**
     * Idle means no load is running and no cancel has happened; after a cancel this stays false
     * for good.
     */
    public synchronized boolean isIDLE() {
        return mCurrent == null && !mCanceled;
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    public synchronized <T extends Loadable> void startLoad(final T loadable, final Callback<T> callback) {
        // One load at a time; the slot is freed only in the final callback post, so a second
        // startLoad must wait until that callback has run.
        if (mCurrent != null) {
            throw new IllegalStateException("a load is running");
        }
        mCurrent = loadable;
        // A loadable started after a cancel is canceled before it runs, so its load is skipped and
        // it is reported as canceled.
        if (mCanceled) {
            loadable.cancel(true, true, mCancelReason);
        }
        // Posted before the worker is queued, so onLoadStart reaches the callback before any
        // progress or final post from this load.
        mHandler.post(() -> callback.onLoadStart(loadable));
        mExecutor.execute(() -> {
            IOException error = null;
            try {
                // Checked again on the worker in case a cancel came between startLoad and the
                // worker starting.
                if (!mCanceled && !loadable.isCanceled()) {
                    // Each progress value is posted to the handler, so notifyProgressChanged may
                    // be called from the load thread.
                    loadable.load(progress -> mHandler.post(() -> callback.onLoadProgressChanged(loadable, progress)));
                }
            } catch (IOException e) {
                error = e;
            } catch (RuntimeException e) {
                // Runtime failures are wrapped so the callback only ever sees IOException.
                error = new IOException(e);
            }
            final IOException result = error;
            mHandler.post(() -> {
                synchronized (Loader.this) {
                    // Cleared on the callback thread, and only if no other loadable has taken the
                    // slot.
                    if (mCurrent == loadable) {
                        mCurrent = null;
                    }
                }
                // Cancel takes precedence: a canceled load is reported as canceled even if it
                // threw or finished.
                if (mCanceled || loadable.isCanceled()) {
                    callback.onLoadCanceled(loadable, mCancelReason);
                } else if (result != null) {
                    callback.onLoadError(loadable, result);
                } else {
                    callback.onLoadComplete(loadable);
                }
            });
        });
    }

    public void cancel(boolean notify, boolean mayInterruptIfRunning, String reason) {
        Loadable current;
        synchronized (this) {
            // The reason is written before the flag, so a thread that sees the flag also sees its
            // reason.
            mCancelReason = reason;
            mCanceled = true;
            current = mCurrent;
        }
        if (current != null) {
            // Called outside the lock, so the loadable's cancel code cannot block startLoad or the
            // final post; with no load running, only the flag is set.
            current.cancel(notify, mayInterruptIfRunning, reason);
        }
    }
}
