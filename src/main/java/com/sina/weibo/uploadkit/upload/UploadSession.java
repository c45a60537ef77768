/*
 * Runs one UploadPipeline for one file on a dedicated HandlerThread while execute waits on a latch
 * until the pipeline reports finished or failed. Progress is passed to the caller's callback on
 * that thread, and the result, the failure and the JSON log are handed back to the waiting caller.
 * cancel posts to the same thread, so it only reaches a pipeline once execute has created the
 * handler.
 */
package com.sina.weibo.uploadkit.upload;

import android.os.Handler;
import android.os.HandlerThread;

import com.sina.weibo.uploadkit.upload.core.UploadPipeline;

import java.util.concurrent.CountDownLatch;

/**
 * One upload of one file with a client's collaborators. execute blocks the caller while the
 * pipeline runs on a thread of its own.
 */
public class UploadSession {

    public interface ProgressCallback {
        /**
         * From 0 to 100.
         */
        void onProgress(UploadParam param, float progress);
    }

    private final UploadClient mClient;
    private final UploadParam mParam;
    private volatile String mUploadLog;
    private volatile UploadPipeline mPipeline;
    private volatile Handler mHandler;

    private UploadSession(UploadClient client, UploadParam param) {
        mClient = client;
        mParam = param;
    }

    static UploadSession newSession(UploadClient client, UploadParam param) {
        return new UploadSession(client, param);
    }

    public UploadParam param() {
        return mParam;
    }

    /**
     * Blocks until the pipeline ends. It returns the result or rethrows the PipelineException; on
     * interrupt it cancels the pipeline and rethrows the InterruptedException.
     */
    public UploadResult execute(final ProgressCallback callback) throws UploadPipeline.PipelineException, InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        // One-element arrays let the listener, which runs on the session thread, hand values back.
        // The latch's countDown and await make those writes visible to the waiting caller.
        final UploadResult[] result = new UploadResult[1];
        final UploadPipeline.PipelineException[] error = new UploadPipeline.PipelineException[1];
        HandlerThread thread = new HandlerThread("uploadkit-session");
        thread.start();
        mHandler = new Handler(thread.getLooper());
        // The pipeline is built and started on the session thread, so its listener calls and any
        // cancel all run on that thread's looper in posting order.
        mHandler.post(() -> {
            mPipeline = new UploadPipeline(mClient, mParam);
            mPipeline.start(new UploadPipeline.Listener() {
                @Override
                public void onProgress(float progress) {
                    if (callback != null) {
                        callback.onProgress(mParam, progress);
                    }
                }

                @Override
                public void onFinished(UploadResult uploadResult, String uploadLog) {
                    mUploadLog = uploadLog;
                    result[0] = uploadResult;
                    done.countDown();
                }

                @Override
                public void onFailed(UploadPipeline.PipelineException e, String uploadLog) {
                    mUploadLog = uploadLog;
                    error[0] = e;
                    done.countDown();
                }
            });
        });
        try {
            done.await();
        } catch (InterruptedException e) {
            cancel();
            throw e;
        } finally {
            // quitSafely still handles messages that are already due, so a cancel posted just
            // before it on interrupt runs before the thread stops.
            thread.quitSafely();
        }
        if (error[0] != null) {
            throw error[0];
        }
        return result[0];
    }

    public void cancel() {
        Handler handler = mHandler;
        if (handler != null) {
            handler.post(() -> {
                if (mPipeline != null) {
                    mPipeline.cancel("user canceled");
                }
            });
        }
    }

    /**
     * The JSON log of the last execute, or null before one ended.
     */
    public String uploadLog() {
        return mUploadLog;
    }
}
