/*
 * Runs one video export for upload on a single background thread and reports its progress,
 * segments and outcome to a listener on the thread that created it. start() wraps the work in a
 * TranscodeTask, a FutureTask that builds a segment exporter from the Config and also acts as that
 * exporter's callback. Every callback is turned into a Handler message, and handleMessageInner
 * delivers it on the looper thread. A finished, failed or canceled message ends the run by closing
 * the trace, shutting the executor down and dropping the listener.
 */
package com.sina.weibo.uploadkit.process;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sina.weibo.camerakit.session.SegmentExport;
import com.sina.weibo.camerakit.session.WBBinaryExport;
import com.sina.weibo.camerakit.session.WBSegmentExport;
import com.sina.weibo.uploadkit.Uploadkit;
import com.sina.weibo.uploadkit.upload.log.UploadLog;
import com.sina.weibo.uploadkit.upload.log.UploadLogUtils;
import com.sina.weibo.uploadkit.upload.processor.Processor;
import com.sina.weibo.uploadkit.upload.uploader.Uploader;
import com.sina.weibo.uploadkit.upload.uploader.impl.binary.BinarySegment;
import com.sina.weibo.uploadkit.upload.uploader.impl.sve.StreamVideoSegment;
import com.sina.weibo.uploadkit.upload.utils.Asserts;
import com.sina.weibo.uploadkit.upload.utils.FileUtils;
import com.sina.weibo.uploadkit.upload.utils.L;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class WBVideoProcessor implements Handler.Callback, Processor {

    private static final int MSG_ON_START = 0;
    private static final int MSG_ON_PROGRESS_CHANGED = 2;
    private static final int MSG_ON_SEGMENT_RESULT = 3;
    private static final int MSG_ON_FINISHED = 4;
    private static final int MSG_ON_FAILED = 5;
    private static final int MSG_ON_CANCELED = 6;
    /**
     * Bound to the creating thread's looper, so every listener callback runs on that thread
     * whatever thread posted it.
     */
    private final Handler mHandler;
    private final ExecutorService mExecutorService;
    private Processor.OnProcessListener mOnProcessListener;
    /**
     * Written by cancel() and read on the looper thread, hence volatile. When false, listener
     * calls are suppressed but cleanup still happens.
     */
    private volatile boolean mNotify = true;
    private volatile boolean mCanceled = false;
    private volatile String mCancelReason;
    private UploadLog mLog;

    private TranscodeTask mTask;
    private Config mProcessConfig;

    /**
     * Must run on a thread with a Looper, or the assert fails. The pool has a single thread, and
     * each processor runs at most one task.
     */
    private WBVideoProcessor(Config config, UploadLog log) {
        Asserts.checkNotNull(Looper.myLooper());
        mHandler = new Handler(Looper.myLooper(), this);
        mExecutorService = Executors.newFixedThreadPool(1);
        mProcessConfig = config;
        mLog = log;
    }

    /**
     * 设置WBVideoProcessor的监听器.
     */
    @Override
    public void setOnProcessListener(Processor.OnProcessListener l) {
        mOnProcessListener = l;
    }

    /**
     * 开始转码任务
     */
    @Override
    public void start() {
        L.i(this, "start");
        mLog.traceLog().recordTraceStart("trace_processor");
        // A processor runs once. A second start() throws because mTask is already set, and
        // finish() has shut the pool down anyway.
        if (mTask != null) {
            throw new IllegalStateException("mTask should be null!");
        }
        mTask = new TranscodeTask(new Callable<Void>() {
            @Override
            public Void call() {
                try {
                    // Reads the field at run time. mTask is assigned before execute(), so it is
                    // set by the time the worker calls this.
                    return mTask.doTask();
                } catch (RuntimeException e) {
                    notifyProcessFailed(e);
                    // The failure is posted to the listener, then rethrown so the FutureTask also
                    // records the exception.
                    throw e;
                }
            }
        });
        mExecutorService.execute(mTask);
        notifyProcessStart();
    }

    @Override
    public void cancel(boolean notify, boolean mayInterruptIfRunning, String reason) {
        L.i(this, "cancel", String.valueOf(notify));
        // TranscodeTask.cancel either tells the running exporter to cancel or posts the canceled
        // message itself.
        if (mTask != null) {
            mTask.cancel(mayInterruptIfRunning);
        }
        mNotify = notify;
        // When cancel() is called on the looper thread, the reason is set before the posted
        // canceled message is handled, so onProcessCanceled sees it.
        mCancelReason = reason;
        mCanceled = true;
    }

    @Override
    public boolean isCanceled() {
        // The second clause covers a cancel request that arrives after the task has already
        // completed, when FutureTask.cancel changes nothing.
        return mTask != null
                && (mTask.isCancelled() || (mTask.isDone() && mCanceled));
    }

    /**
     * 处理由MessageHandler接收的Message
     *
     * @return true，阻断Message后面所有步骤
     */
    @Override
    public boolean handleMessage(Message msg) {
        handleMessageInner(msg);
        // Returning true marks the message as handled by this callback.
        return true;
    }

    /**
     * 转码结束的回收工作，包括记录结束trace，关闭线程池，清理内存...
     */
    private void finish() {
        mLog.traceLog().recordTraceEnd("trace_processor");
        mExecutorService.shutdown();
        // With the listener cleared, later messages take the early branch of handleMessageInner.
        // The isShutdown check there keeps finish from running twice, for example when a cancel
        // posts a second canceled message.
        mOnProcessListener = null;
    }

    /**
     * 真正的Handle逻辑，调用OnProcessListener的方法
     */
    private void handleMessageInner(Message msg) {
        // Terminal messages still trigger cleanup when notifications are off or no listener is
        // set. Other messages are dropped.
        if (!mNotify || mOnProcessListener == null) {
            if ((msg.what == MSG_ON_FINISHED || msg.what == MSG_ON_FAILED || msg.what == MSG_ON_CANCELED)
                    && !mExecutorService.isShutdown()) {
                finish();
            }
            return;
        }
        switch (msg.what) {
            case MSG_ON_START:
                mOnProcessListener.onProcessStart();
                break;
            case MSG_ON_PROGRESS_CHANGED:
                mOnProcessListener.onProcessProgressChanged(msg.arg1, (Float) msg.obj);
                break;
            case MSG_ON_SEGMENT_RESULT:
                mOnProcessListener.onProcessSegmentResult((Uploader.Segment) msg.obj);
                break;
            case MSG_ON_FINISHED:
                mOnProcessListener.onProcessFinished();
                // Each outcome is logged after the listener call and before cleanup.
                UploadLogUtils.recordProcessResult(mLog, UploadLog.RESULT_SUCCESS);
                finish();
                break;
            case MSG_ON_FAILED:
                mOnProcessListener.onProcessFailed((Exception) msg.obj);
                UploadLogUtils.recordProcessResult(mLog, UploadLog.RESULT_FAILED);
                finish();
                break;
            case MSG_ON_CANCELED:
                mOnProcessListener.onProcessCanceled(mCancelReason);
                UploadLogUtils.recordProcessResult(mLog, UploadLog.RESULT_CANCELED);
                finish();
                break;
            default:
                throw new IllegalStateException("Wrong msg type!");
        }
    }

    /**
     * 分别向Handler中发送msg
     */
    private void notifyProcessStart() {
        mHandler.obtainMessage(MSG_ON_START).sendToTarget();
    }

    private void notifyProgressChanged(int progress, float factor) {
        // Whole-percent progress goes in arg1 and the factor is boxed into obj, which the handler
        // unboxes as a Float.
        mHandler.obtainMessage(MSG_ON_PROGRESS_CHANGED, progress, 0, factor).sendToTarget();
    }

    private void notifyProcessSegmentResult(Uploader.Segment segment) {
        mHandler.obtainMessage(MSG_ON_SEGMENT_RESULT, segment).sendToTarget();
    }

    private void notifyProcessFinished() {
        mHandler.obtainMessage(MSG_ON_FINISHED).sendToTarget();
    }

    private void notifyProcessCanceled() {
        mHandler.obtainMessage(MSG_ON_CANCELED).sendToTarget();
    }

    private void notifyProcessFailed(Exception e) {
        mHandler.obtainMessage(MSG_ON_FAILED, e).sendToTarget();
    }


    /**
     * 记录转码日志
     *
     * @param info 以Map形式存储的log信息
     */
    private void recordTransLog(HashMap<String, Object> info) {
        // Null or empty maps are ignored, so an earlier transcode log is not overwritten with
        // nothing.
        if (info != null && info.size() > 0) {
            mLog.setTranscodeLog(info);
        }
    }

    /**
     * Runs doTask on the executor thread and receives the exporter's callbacks, translating each
     * into a message for the outer handler.
     */
    private class TranscodeTask extends FutureTask<Void> implements SegmentExport.WBSegmentExportListener {

        private int mProgress;
        private float mProcessFactor;
        /**
         * Volatile because it is assigned on the worker thread and read by cancel() from whichever
         * thread calls it.
         */
        private volatile SegmentExport mSegmentExport;

        /**
         * Creates a {@code FutureTask} that will, upon running, execute the
         * given {@code Callable}.
         *
         * @param callable the callable task
         * @throws NullPointerException if the callable is null
         */
        public TranscodeTask(Callable<Void> callable) {
            super(callable);
        }

        /**
         * Runs on the executor thread. It fills a SegmentInParam from the Config, picks an
         * exporter by protocol and starts the export. Results arrive later through the listener
         * methods below.
         */
        protected Void doTask() {
            // 将Config中的配置信息转化为转码信息
            SegmentExport.SegmentInParam param = new SegmentExport.SegmentInParam();
            param.inputPath = mProcessConfig.inputPath();
            Config.CompressStrategy strategy = mProcessConfig.compressStrategy();
            // 对于转码信息,若有转码方案,则不跳过转码,指定输出文件路径
            // 若没有转码方案,则跳过转码
            if (strategy != null) {
                // The output directory is required whenever a strategy exists. Any existing
                // directory is deleted and then recreated empty, so stale segments never mix with
                // new ones.
                File outFile = new File(Asserts.checkNotNull(mProcessConfig.outputDir()));
                if (outFile.exists()) {
                    // 如果文件已存在,则删除
                    FileUtils.delete(outFile);
                }
                outFile.mkdirs();
                // A strategy that does not compress still skips transcoding but keeps the output
                // directory.
                param.isSkipTranscode = !strategy.isCompress();
                param.outPathDir = outFile.getAbsolutePath();
                param.compressStrategy = strategy.quality();
                param.targetBitrate = strategy.bitrate();
            } else {
                param.isSkipTranscode = true;
            }

            // 获取上传协议,若为sve,则建立相应的WBSegmentExport,传入param和listener
            // 若为binary，则创建相应的WBBinaryExport
            param.uploadProtocol = mProcessConfig.protocol();
            if ("sve".equals(mProcessConfig.protocol())) {
                // Milliseconds become whole seconds by integer division: 3000 gives 3 and 1500
                // gives 1.
                param.gopSize = (int) (mProcessConfig.segmentMs() / 1000L);
                // For any other protocol mSegmentExport stays null, so export() below throws a
                // NullPointerException that start()'s callable reports as a failure.
                mSegmentExport = new WBSegmentExport(Uploadkit.context(), param, this);
            } else if ("binary".equals(mProcessConfig.protocol())) {
                param.size = mProcessConfig.segmentBytes();
                mSegmentExport = new WBBinaryExport(Uploadkit.context(), param, this);
            }

            // targetParam is checked after the exporter has been built from param. A factor of 0.1
            // is passed with each progress report only when transcoding actually happens.
            if (param.targetParam != null && !param.isSkipTranscode) {
                mProcessFactor = 0.1f;
            } else {
                mProcessFactor = 0f;
            }
            // 记录转码相关信息
            UploadLogUtils.recordVideoTransInfo(param.isSkipTranscode, mLog, transParam2LogParam(param.targetParam));
            // 开始执行export
            if (isCancelled()) {
                WBVideoProcessor.this.notifyProcessCanceled();
                return null;
            }
            // Results come back through the listener methods below, so this task returns null
            // whatever the export outcome.
            mSegmentExport.export();
            // 返回null
            return null;
        }


        /**
         * Copies the exporter's source and target video details into the upload log's format. A
         * null input gives a null result.
         */
        private UploadLog.VideoProcessInfo transParam2LogParam(SegmentExport.StreamVideoSegmentParam param) {
            if (param == null)
                return null;
            UploadLog.VideoProcessInfo logInfo = new UploadLog.VideoProcessInfo();
            logInfo.path = param.getPath();
            logInfo.strategy = param.getStrategy();
            logInfo.originWidth = param.originWidth;
            logInfo.originHeight = param.originHeight;
            logInfo.originRotation = param.originRotation;
            logInfo.originBitrate = param.originBitrate;
            logInfo.targetWidth = param.targetWidth;
            logInfo.targetHeight = param.targetHeight;
            logInfo.targetRotation = param.targetRotation;
            logInfo.target_video_bitrate = param.target_video_bitrate;
            logInfo.target_video_framerate = param.target_video_framerate;
            logInfo.file_duration = param.file_duration;
            logInfo.hasAudio = param.hasAudio;
            logInfo.videoDuration = param.videoDuration;
            return logInfo;
        }

        @Override
        public void startExport() {
            // Do nothing.
        }

        @Override
        public void onError(HashMap<String, Object> info) {
            WBVideoProcessor.this.recordTransLog(info);
            deleteTransOutputIfFailed();
            notifyProcessFailed(new IOException("unknown Exception while Transcode!"));
        }

        @Override
        public void onSegmentExport(SegmentExport.SegmentOutParam param) {
            // Converts each exported piece into the segment type of the configured protocol.
            // mediaType values other than 1 or 2 leave the stream segment's type unset.
            if ("sve".equals(mProcessConfig.protocol())) {
                StreamVideoSegment segment = new StreamVideoSegment();
                segment.setIndex(param.index);
                if (param.mediaType == 1) {
                    segment.setType(1);
                } else if (param.mediaType == 2) {
                    segment.setType(2);
                }
                segment.setFilePath(param.filePath);
                segment.setStartTime(param.startPts);
                segment.setEndTime(param.stopPts);
                segment.setCreateDate(param.createDate);
                segment.setFinishDate(param.finishDate);
                notifyProcessSegmentResult(segment);
            } else if ("binary".equals(mProcessConfig.protocol())) {
                BinarySegment segment = new BinarySegment();
                segment.setCount(param.count);
                segment.setFilePath(param.filePath);
                segment.setStartLoc(param.startLoc);
                segment.setSize(param.size);
                segment.setIndex(param.index);
                notifyProcessSegmentResult(segment);
            }
        }

        @Override
        public void onExportProgress(float progress) {
            // The fraction is truncated and only strictly higher whole values are forwarded. 12.7
            // sends 12, a later 12.9 is ignored and 13.0 sends 13. Because mProgress starts at 0,
            // values below 1 are never sent.
            int persentProgress = (int) (progress);
            if (persentProgress > mProgress) {
                L.v(this, "onExportProgress", String.valueOf(persentProgress));
                mProgress = persentProgress;
                notifyProgressChanged(mProgress, mProcessFactor);
            }
        }

        @Override
        public void onExportCancel(HashMap<String, Object> info) {
            WBVideoProcessor.this.recordTransLog(info);
            WBVideoProcessor.this.notifyProcessCanceled();
            L.v(this, "onExportCancel", "onExportCancel");
        }

        @Override
        public void onFinish(HashMap<String, Object> info) {
            WBVideoProcessor.this.recordTransLog(info);
            // Both messages are posted from the same thread to the same handler, so the listener
            // sees 100 before onProcessFinished.
            WBVideoProcessor.this.notifyProgressChanged(100, mProcessFactor);
            WBVideoProcessor.this.notifyProcessFinished();
            L.v(this, "onFinish", "onExportFinish");
        }

        private void deleteTransOutputIfFailed() {
            // Nothing was created when no strategy supplied an output directory.
            if (mProcessConfig.outputDir() == null) {
                return;
            }
            FileUtils.delete(new File(mProcessConfig.outputDir()));
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            // The future is marked canceled first. A running exporter then reports through
            // onExportCancel, while a task whose exporter is not yet built posts the canceled
            // message directly.
            boolean canceled = super.cancel(mayInterruptIfRunning);
            if (mSegmentExport != null) {
                mSegmentExport.cancel();
            } else {
                WBVideoProcessor.this.notifyProcessCanceled();
            }
            return canceled;
        }
    }

    public static class Factory implements Processor.Factory {

        @Override
        public Processor create(Config config, UploadLog log) {
            return new WBVideoProcessor(config, log);
        }

        @Override
        public Capability capability() {
            // Advertises the binary and sve protocols handled in doTask, with the openh264 encoder
            // at level 1.
            return new Capability.Builder()
                    .protocols("binary", "sve")
                    .encoders(new Capability.Encoder("openh264", 1))
                    .build();
        }
    }
}
