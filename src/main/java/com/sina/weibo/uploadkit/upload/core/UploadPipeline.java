/*
 * Owns one upload from config fetch to result. The fetcher's listener stores the uploader and
 * processor in whichever order they arrive, and startIfReady wires and starts them once both
 * exist. finish, fail and canceled each set mEnded, so the first of them to run is the only
 * outcome the listener gets. The saved init answer is removed only on success, leaving it in place
 * for a later resume after failure or cancel.
 */
package com.sina.weibo.uploadkit.upload.core;

import com.sina.weibo.uploadkit.upload.UploadClient;
import com.sina.weibo.uploadkit.upload.UploadParam;
import com.sina.weibo.uploadkit.upload.UploadResult;
import com.sina.weibo.uploadkit.upload.configurator.ConfigFetcher;
import com.sina.weibo.uploadkit.upload.configurator.ConfigSaver;
import com.sina.weibo.uploadkit.upload.configurator.OnConfigFetchListener;
import com.sina.weibo.uploadkit.upload.log.UploadLog;
import com.sina.weibo.uploadkit.upload.log.UploadLogUtils;
import com.sina.weibo.uploadkit.upload.processor.Processor;
import com.sina.weibo.uploadkit.upload.uploader.Uploader;
import com.sina.weibo.uploadkit.upload.utils.L;

/**
 * One upload, run on a looper thread: the config fetcher makes the processor and uploader; the
 * processor's segments go to the uploader as they come; the uploader's check gives the result.
 * Progress (0 to 100) weighs processing by the processor's factor and sending by the rest.
 */
public class UploadPipeline {

    public interface Listener {
        void onProgress(float progress);

        void onFinished(UploadResult result, String uploadLog);

        void onFailed(PipelineException e, String uploadLog);
    }

    public static class PipelineException extends Exception {
        public PipelineException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private final UploadClient mClient;
    private final UploadParam mParam;
    private final UploadLog mLog;
    private final ConfigSaver mConfigSaver;
    private ConfigFetcher mFetcher;
    private Processor mProcessor;
    private Uploader mUploader;
    private Listener mListener;
    /**
     * Taken from onProcessProgressChanged as given and mixed with mUploadProgress on a 0 to 100
     * scale, so loaded must use that scale too.
     */
    private float mProcessProgress;
    /**
     * Stays 0 until the processor first reports, so progress is upload progress alone until then.
     */
    private float mProcessFactor;
    private float mUploadProgress;
    private boolean mEnded;

    public UploadPipeline(UploadClient client, UploadParam param) {
        mClient = client;
        mParam = param;
        mLog = UploadLogUtils.startRecord(param);
        UploadLogUtils.recordUploadParam(mLog, param);
        // One saver per pipeline. It is given to the fetcher and used again in finish to drop the
        // saved entry.
        mConfigSaver = client.configSaverFactory().create();
    }

    /**
     * Must be called on a looper thread; every callback comes on it.
     */
    public void start(Listener listener) {
        mListener = listener;
        mLog.traceLog().recordTraceStart(UploadLog.TRACE_USER_SEND);
        // The fetcher comes from the client's factory, so which API flow runs depends on the
        // client.
        mFetcher = mClient.configFetcherFactory().create(mClient, mConfigSaver, mParam, mLog);
        mFetcher.setOnConfigFetchListener(new OnConfigFetchListener() {
            @Override
            public void onFetchConfigStarted() {
                L.i(UploadPipeline.this, "fetch config");
            }

            @Override
            public void onFetchConfigProgressChanged(float progress) {
            }

            @Override
            public void onUploaderCreated(Uploader uploader) {
                mUploader = uploader;
                startIfReady();
            }

            @Override
            public void onProcessorCreated(Processor processor) {
                mProcessor = processor;
                startIfReady();
            }

            @Override
            public void onFetchConfigFailed(Exception e) {
                fail("config", e);
            }

            @Override
            public void onFetchConfigCanceled(String reason) {
                canceled(reason);
            }
        });
        mFetcher.start();
    }

    private void startIfReady() {
        // Waits for both parts and does nothing once the pipeline has ended, for example when one
        // arrives after a failure.
        if (mUploader == null || mProcessor == null || mEnded) {
            return;
        }
        mUploader.setOnUploadListener(new Uploader.OnUploadListener() {
            @Override
            public void onUploadStart() {
            }

            @Override
            public void onUploadProgressChanged(float progress) {
                // The uploader reports 0 to 1; this scales it to 0 to 100.
                mUploadProgress = progress * 100f;
                notifyProgress();
            }

            @Override
            public void onUploadFinished(UploadResult result) {
                finish(result);
            }

            @Override
            public void onUploadFailed(Exception e) {
                fail("upload", e);
            }

            @Override
            public void onUploadCanceled(String reason) {
                canceled(reason);
            }
        });
        mProcessor.setOnProcessListener(new Processor.OnProcessListener() {
            @Override
            public void onProcessStart() {
            }

            @Override
            public void onProcessSegmentResult(Uploader.Segment segment) {
                // Segments are handed on as they are produced, so sending overlaps with
                // processing.
                mUploader.addSegment(segment);
            }

            @Override
            public void onProcessProgressChanged(float loaded, float factor) {
                mProcessProgress = loaded;
                mProcessFactor = factor;
                notifyProgress();
            }

            @Override
            public void onProcessFinished() {
                // Tells the uploader that no more segments will come.
                mUploader.finishAddSegment();
            }

            @Override
            public void onProcessFailed(Exception e) {
                fail("process", e);
            }

            @Override
            public void onProcessCanceled(String reason) {
                canceled(reason);
            }
        });
        // The uploader starts first, so it is running before the processor hands it any segment.
        mUploader.start();
        mProcessor.start();
    }

    private void notifyProgress() {
        if (mListener != null && !mEnded) {
            // Example: factor 0.3, processing 100 and upload 50 give 0.3 × 100 + 0.7 × 50 = 65.
            mListener.onProgress(mProcessFactor * mProcessProgress + (1 - mProcessFactor) * mUploadProgress);
        }
    }

    /**
     * Each part is cancelled with notify false and then reported here once. Any late cancel
     * callback is dropped by the mEnded check.
     */
    public void cancel(String reason) {
        if (mEnded) {
            return;
        }
        if (mFetcher != null) {
            mFetcher.cancel(false, true, reason);
        }
        if (mProcessor != null) {
            mProcessor.cancel(false, true, reason);
        }
        if (mUploader != null) {
            mUploader.cancel(false, true, reason);
        }
        canceled(reason);
    }

    private void finish(UploadResult result) {
        if (mEnded) {
            return;
        }
        mEnded = true;
        // Removing the entry on success keeps a finished upload from being resumed later.
        mConfigSaver.remove(mParam.resumeTag());
        String log = UploadLogUtils.recordSuccess(mLog);
        if (mListener != null) {
            // Progress is forced to 100 before onFinished, whatever the last weighted value was.
            mListener.onProgress(100f);
            mListener.onFinished(result, log);
        }
    }

    private void fail(String step, Exception e) {
        if (mEnded) {
            return;
        }
        mEnded = true;
        // Only the processor and uploader are cancelled here; the fetcher has either finished or
        // is the part that failed.
        if (mProcessor != null) {
            mProcessor.cancel(false, true, step + " failed");
        }
        if (mUploader != null) {
            mUploader.cancel(false, true, step + " failed");
        }
        String log = UploadLogUtils.recordException(mLog, e);
        if (mListener != null) {
            mListener.onFailed(new PipelineException(step + " failed", e), log);
        }
    }

    private void canceled(String reason) {
        if (mEnded) {
            return;
        }
        mEnded = true;
        String log = UploadLogUtils.recordCancel(mLog, reason);
        if (mListener != null) {
            // A cancel reaches the listener as onFailed with a null cause and the message
            // "canceled: " followed by the reason.
            mListener.onFailed(new PipelineException("canceled: " + reason, null), log);
        }
    }
}
