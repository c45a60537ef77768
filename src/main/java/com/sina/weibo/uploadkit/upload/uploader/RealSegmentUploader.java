/*
 * Each upload call creates a new UploadApi, registers it with the cancel helper and runs its
 * blocking execute on the executor. Progress, the result, a failure or a cancellation is posted
 * back to the handler's looper, so the callback runs there and not on a worker thread. The api is
 * removed from the helper on every return path. cancel records the reason, cancels the registered
 * apis through the helper and shuts the executor down; tasks already queued still run.
 */
package com.sina.weibo.uploadkit.upload.uploader;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.uploadkit.upload.utils.CancelHelper;
import com.sina.weibo.uploadkit.upload.utils.concurrent.Cancelable;
import com.sina.weibo.uploadkit.upload.utils.concurrent.ExecutorFactory;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

/**
 * Sends segments on a pool of threadCount threads, one UploadApi a segment, and reports on the
 * given looper.
 */
public class RealSegmentUploader implements Uploader.SegmentUploader {

    private final Handler mHandler;
    private final ExecutorService mExecutor;
    private final UploadApi.Factory mApiFactory;
    private final CancelHelper mCancelHelper = new CancelHelper();
    /**
     * Set by cancel and read in callbacks posted to the looper; null until cancel.
     */
    private volatile String mCancelReason;

    private RealSegmentUploader(Looper looper, ExecutorFactory executorFactory, int threadCount, UploadApi.Factory apiFactory) {
        mHandler = new Handler(looper);
        // A thread count of 0 or below becomes 1.
        mExecutor = executorFactory.create(Math.max(1, threadCount));
        mApiFactory = apiFactory;
    }

    @Override
    public void upload(final Uploader.Segment segment, final Callback callback) {
        final UploadApi api = mApiFactory.create();
        // Registered before the task is queued, so a cancel that comes before the task runs still
        // reaches this api.
        mCancelHelper.add(api);
        mExecutor.execute(() -> {
            try {
                final Uploader.SegmentUploader.SegmentResult result = api.execute(segment,
                        progress -> mHandler.post(() -> callback.onSegmentProgressChanged(segment, progress)));
                mCancelHelper.remove(api);
                mHandler.post(() -> {
                    // Checked on the looper after execute returned, so an api cancelled during its
                    // request reports a cancellation even when it returned a result.
                    if (api.isCanceled()) {
                        callback.onSegmentCanceled(segment, mCancelReason);
                    } else {
                        callback.onSegmentFinished(segment, result);
                    }
                });
            } catch (final IOException e) {
                mCancelHelper.remove(api);
                mHandler.post(() -> {
                    // An IOException from a cancelled api also counts as a cancellation, not a
                    // failure.
                    if (api.isCanceled()) {
                        callback.onSegmentCanceled(segment, mCancelReason);
                    } else {
                        callback.onSegmentFailed(segment, e);
                    }
                });
            } catch (InterruptedException e) {
                mCancelHelper.remove(api);
                // An interrupted request is reported as cancelled, whatever the api's state.
                mHandler.post(() -> callback.onSegmentCanceled(segment, mCancelReason));
            }
        });
    }

    @Override
    public void cancel(boolean notify, boolean mayInterruptIfRunning, String reason) {
        // Set before the apis are cancelled, so the callbacks they cause read this reason.
        mCancelReason = reason;
        mCancelHelper.cancel(notify, mayInterruptIfRunning, reason);
        mExecutor.shutdown();
    }

    @Override
    public boolean isCanceled() {
        return mCancelHelper.isCanceled();
    }

    /**
     * Sends one segment; blocks until the server answered.
     */
    public interface UploadApi extends Cancelable {

        /**
         * Throws IOException for request errors and InterruptedException when interrupted; upload
         * maps both as above.
         */
        Uploader.SegmentUploader.SegmentResult execute(Uploader.Segment segment, Callback callback) throws IOException, InterruptedException;

        interface Callback {
            void onProgressChanged(float progress);
        }

        interface Factory {
            UploadApi create();
        }
    }

    public static final class Factory implements Uploader.SegmentUploader.Factory {
        private final Looper mLooper;
        private final ExecutorFactory mExecutorFactory;
        private final int mThreadCount;
        private final UploadApi.Factory mApiFactory;

        public Factory(Looper looper, ExecutorFactory executorFactory, int threadCount, UploadApi.Factory apiFactory) {
            mLooper = looper;
            mExecutorFactory = executorFactory;
            mThreadCount = threadCount;
            mApiFactory = apiFactory;
        }

        @Override
        public Uploader.SegmentUploader create() {
            return new RealSegmentUploader(mLooper, mExecutorFactory, mThreadCount, mApiFactory);
        }
    }
}
