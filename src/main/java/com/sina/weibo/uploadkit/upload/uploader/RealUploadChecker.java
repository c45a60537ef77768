/*
 * Runs an upload-result check in the background. check() builds a CheckApi for the size and
 * segment results, wraps it in a CheckTask and starts it on a Loader. The Loader callbacks pass
 * start, the task's CheckResult on completion, cancellation and IOException failures to the
 * listener, skipping a null listener, and progress is ignored. isChecking, cancel and isCanceled
 * delegate to the Loader.
 */
package com.sina.weibo.uploadkit.upload.uploader;

import android.os.Looper;

import com.sina.weibo.uploadkit.upload.utils.concurrent.Cancelable;
import com.sina.weibo.uploadkit.upload.utils.concurrent.ExecutorFactory;
import com.sina.weibo.uploadkit.upload.utils.concurrent.Loader;

import java.io.IOException;
import java.util.List;

public class RealUploadChecker implements Uploader.UploadResultChecker {

    private final Loader mLoader;
    private final CheckApi.Factory mCheckApiFactory;

    private RealUploadChecker(Looper callbackLooper, ExecutorFactory executorFactory, CheckApi.Factory checkApiFactory) {
        // Each checker owns a Loader built from the callback Looper and an executor that the
        // factory creates with argument 1.
        mLoader = new Loader(callbackLooper, executorFactory.create(1));
        mCheckApiFactory = checkApiFactory;
    }


    @Override
    public void check(int size, List<Uploader.SegmentUploader.SegmentResult> segments, final OnUploadResultCheckListener listener) {
        // Each call gets a new CheckApi and task, and the result is read back from that task on
        // completion.
        CheckApi checkApi = mCheckApiFactory.create(size, segments);
        CheckTask task = new CheckTask(checkApi);
        mLoader.startLoad(task, new Loader.Callback<CheckTask>() {
            @Override
            public void onLoadStart(CheckTask loadable) {
                if (listener != null) {
                    listener.onCheckStart();
                }
            }

            @Override
            public void onLoadComplete(CheckTask loadable) {
                if (listener != null) {
                    // load() stored this result when CheckApi.execute() returned, so the listener
                    // gets the value the check produced.
                    listener.onCheckFinished(loadable.mCheckResult);
                }
            }

            @Override
            public void onLoadCanceled(CheckTask loadable, String reason) {
                if (listener != null) {
                    listener.onCheckCanceled(reason);
                }
            }

            @Override
            public void onLoadError(CheckTask loadable, IOException e) {
                if (listener != null) {
                    listener.onCheckFailed(e);
                }
            }

            @Override
            public void onLoadProgressChanged(CheckTask loadable, float progress) {

            }
        });

    }

    @Override
    public boolean isChecking() {
        return mLoader.isLoading();
    }

    @Override
    public void cancel(boolean userCanceld, boolean timeOutCanceld, String cancelReason) {
        mLoader.cancel(userCanceld, timeOutCanceld, cancelReason);
    }

    @Override
    public boolean isCanceled() {
        return mLoader.isCanceled();
    }

    /**
     * Adapts a CheckApi to Loader.Loadable. The result is kept on the task so the completion
     * callback can read it.
     */
    private final static class CheckTask implements Loader.Loadable {
        private CheckApi mCheckApi;
        private CheckResult mCheckResult;
        private volatile boolean mCanceled;

        CheckTask(CheckApi checkApi) {
            mCheckApi = checkApi;
        }

        @Override
        public void load(Loader.ProgressNotifier progressNotifier) throws IOException {
            mCheckResult = mCheckApi.execute();
        }

        @Override
        public void cancel(boolean userCanceld, boolean timeOutCanceld, String cancelReason) {
            // The flag is volatile, so isCanceled() sees the change from any thread.
            mCanceled = true;
        }

        @Override
        public boolean isCanceled() {
            return mCanceled;
        }
    }

    public interface CheckApi extends Cancelable {

        interface Factory {
            CheckApi create(int size, List<Uploader.SegmentUploader.SegmentResult> segmentResults);
        }

        CheckResult execute() throws IOException;
    }

    /**
     * 实现了{@link Uploader.UploadResultChecker.Factory}接口， 创建{@link RealUploadChecker}
     */
    public static final class Factory implements Uploader.UploadResultChecker.Factory {
        private ExecutorFactory executorFactory;
        private Looper mLooper;
        private CheckApi.Factory mCheckApiFactory;

        /**
         * Holds the Looper, executor factory and CheckApi factory shared by the checkers it
         * creates. Each create() call returns a new RealUploadChecker with its own Loader.
         */
        public Factory(Looper looper, ExecutorFactory executorFactory, CheckApi.Factory checkApiFactory) {
            this.mLooper = looper;
            this.executorFactory = executorFactory;
            this.mCheckApiFactory = checkApiFactory;
        }

        @Override
        public Uploader.UploadResultChecker create() {
            return new RealUploadChecker(mLooper, executorFactory, mCheckApiFactory);
        }
    }

}
