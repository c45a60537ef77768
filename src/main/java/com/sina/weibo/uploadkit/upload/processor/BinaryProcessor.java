/*
 * Splits a file into fixed-size byte ranges without reading or changing it. start opens the
 * processor trace and posts process to the looper of the thread that built the processor. process
 * hands the listener one BinarySegment per range, then full progress and completion. end records
 * the result, closes the trace and clears the listener, so a later run of process returns at once.
 * cancel only sets fields, and process reads them once before splitting.
 */
package com.sina.weibo.uploadkit.upload.processor;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.uploadkit.upload.log.UploadLog;
import com.sina.weibo.uploadkit.upload.log.UploadLogUtils;
import com.sina.weibo.uploadkit.upload.uploader.impl.binary.BinarySegment;
import com.sina.weibo.uploadkit.upload.utils.Asserts;
import com.sina.weibo.uploadkit.upload.utils.L;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Cuts the input file, as it is, into byte ranges of segmentBytes.
 */
public class BinaryProcessor implements Processor {
    private final Handler mHandler;
    private final Config mConfig;
    private final UploadLog mLog;
    private OnProcessListener mListener;
    private volatile boolean mCanceled;
    /**
     * Notify by default; cancel may turn it off.
     */
    private boolean mNotify = true;
    private String mCancelReason;

    private BinaryProcessor(Config config, UploadLog log) {
        // Needs a looper on the constructing thread; process runs there later, after start has
        // returned.
        mHandler = new Handler(Asserts.checkNotNull(Looper.myLooper()));
        mConfig = config;
        mLog = log;
    }

    @Override
    public void setOnProcessListener(OnProcessListener onProcessListener) {
        mListener = onProcessListener;
    }

    @Override
    public void start() {
        L.i(this, "start");
        mLog.traceLog().recordTraceStart(UploadLog.TRACE_PROCESSOR);
        mHandler.post(this::process);
    }

    private void process() {
        // Either no listener was set, or end already ran and cleared it.
        if (mListener == null) {
            return;
        }
        // Cancellation is looked at only here. Once splitting begins, every segment is reported.
        if (mCanceled) {
            end(UploadLog.RESULT_CANCELED);
            return;
        }
        mListener.onProcessStart();
        File file = new File(mConfig.inputPath());
        if (!file.exists()) {
            mListener.onProcessFailed(new FileNotFoundException(file.getAbsolutePath()));
            end(UploadLog.RESULT_FAILED);
            return;
        }
        long length = file.length();
        long segmentBytes = mConfig.segmentBytes();
        // Ceiling division with a floor of one. A length of 10 with segmentBytes 4 gives (10+3)/4
        // = 3 segments, and an empty file still gives one segment of size 0.
        int count = (int) Math.max(1, (length + segmentBytes - 1) / segmentBytes);
        for (int i = 0; i < count; i++) {
            BinarySegment segment = new BinarySegment();
            segment.setIndex(i);
            segment.setCount(count);
            segment.setFilePath(file.getAbsolutePath());
            // segmentBytes is a long, so the offset is computed in long. With the numbers above,
            // segments start at 0, 4 and 8 with sizes 4, 4 and 2.
            segment.setStartLoc(i * segmentBytes);
            segment.setSize(Math.min(segmentBytes, length - i * segmentBytes));
            mListener.onProcessSegmentResult(segment);
        }
        // Progress is reported only once, as 100, after every segment has been handed over.
        mListener.onProcessProgressChanged(100, 0);
        mListener.onProcessFinished();
        end(UploadLog.RESULT_SUCCESS);
    }

    private void end(int result) {
        // Only a cancellation is reported here; a failure was reported to the listener before end
        // was called.
        if (result == UploadLog.RESULT_CANCELED && mNotify && mListener != null) {
            mListener.onProcessCanceled(mCancelReason);
        }
        UploadLogUtils.recordProcessResult(mLog, result);
        mLog.traceLog().recordTraceEnd(UploadLog.TRACE_PROCESSOR);
        mListener = null;
    }

    @Override
    public boolean isCanceled() {
        return mCanceled;
    }

    @Override
    public void cancel(boolean notify, boolean mayInterruptIfRunning, String reason) {
        mNotify = notify;
        mCancelReason = reason;
        mCanceled = true;
    }

    public static class Factory implements Processor.Factory {
        @Override
        public Processor create(Config config, UploadLog uploadLog) {
            return new BinaryProcessor(config, uploadLog);
        }

        @Override
        public Capability capability() {
            return new Capability.Builder().protocols("binary").build();
        }
    }
}
