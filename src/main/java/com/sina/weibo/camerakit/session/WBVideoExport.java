/*
 * Exports a media source to an MP4 file at the builder's path, copying the file directly when the
 * source is neither enabled nor paused and otherwise decoding and re-encoding it. init picks a
 * hardware or FFmpeg encoder and prepares it, and the encoder's listener creates the GL renderer
 * that draws video frames. export runs a worker thread that reads frames from the pipeline, routes
 * them to the encoder or the renderer, and waits on a condition variable between frames until each
 * draw is done. finish waits for the encoder to stop, tears it down, checks the output, and may
 * restart once without hardware decoding. Listener callbacks are posted to the main thread.
 */
package com.sina.weibo.camerakit.session;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.ConditionVariable;
import android.text.TextUtils;

import com.sina.weibo.camerakit.decoder.WBMediaSource;
import com.sina.weibo.camerakit.decoder.WBTrackInfo;
import com.sina.weibo.camerakit.decoder.WBFrameBuffer;
import com.sina.weibo.camerakit.decoder.hardware.WBSampleInfo;
import com.sina.weibo.camerakit.effectfilter.WBGLRenderer;
import com.sina.weibo.camerakit.effectfilter.input.RotatedTextureEffect;
import com.sina.weibo.camerakit.effectfilter.input.SurfaceTextureEffect;
import com.sina.weibo.camerakit.effectfilter.util.GlUtil;
import com.sina.weibo.camerakit.encoder.WBEncoderLogModel;
import com.sina.weibo.camerakit.encoder.EncoderListener;
import com.sina.weibo.camerakit.encoder.media.HardwareEncoder;
import com.sina.weibo.camerakit.encoder.Encoder;
import com.sina.weibo.camerakit.encoder.software.WBFFmpegEncoder;
import com.sina.weibo.camerakit.encoder.software.WBFFmpegFrame;
import com.sina.weibo.camerakit.config.EncoderConfigBuilder;
import com.sina.weibo.camerakit.pipeline.MediaPipeline;
import com.sina.weibo.camerakit.log.ExportLogParams;
import com.sina.weibo.camerakit.log.ExportModel;
import com.sina.weibo.camerakit.log.NativeVersion;
import com.sina.weibo.camerakit.utils.CameraUtils;
import com.sina.weibo.camerakit.utils.ThreadUtils;

import java.io.File;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.egl.EGLConfig;

public class WBVideoExport {

    private static final String TAG = "WBVideoExport";
    private WBMediaSource mMediaSource = null;
    private MediaPipeline mReader;
    private VideoRenderer mVideoRenderer = null;
    private Encoder mMp4Encoder = null;
    /**
     * Set by cancel and by any failure, possibly from another thread; the worker loop and
     * doProcessFile read it to decide whether to stop and whether to discard the output.
     */
    private volatile boolean mRequestStop = false;
    private Thread mWorkThread = null;
    private WBOnExportListener mExportListener = null;
    private int transFrames;
    private Context mContext;
    /**
     * Released when the encoder reports it stopped and also by interrupt, so finish's wait is cut
     * short once the export is interrupted.
     */
    private CountDownLatch mEnd = new CountDownLatch(1);
    private ExportModel mPerformanceModel = new ExportModel();
    /**
     * Becomes 1 only in processException, and only while it is 0, so the export restarts without
     * hardware decoding at most once.
     */
    private int retry;
    private boolean needRetry;
    private ExportModel.Status status = ExportModel.Status.Init;
    private EncoderConfigBuilder mBuilder;
    /**
     * Opened after each frame is drawn or handled without the renderer; the worker blocks on it
     * before reading the next frame and closes it again.
     */
    private ConditionVariable mNewFrameAvailable;
    private double mBgmVolume = 0;
    /**
     * The count is 1 when the source is enabled and is released in onSurfaceCreated; otherwise it
     * is 0, so the worker does not wait for a GL surface.
     */
    private CountDownLatch mStartLatch;
    private volatile boolean mIsEncoderSuccess = false;
    /**
     * encoder发出的消息
     */
    private final EncoderListener encoderListener = new EncoderListener() {
        // The renderer exists only after this callback, so the worker loop idles until it is set;
        // handing it to the encoder is what later triggers onSurfaceCreated.
        @Override
        public void onVideoEncoderPrepared() {
            mVideoRenderer = new VideoRenderer(mContext);
            mVideoRenderer.startLog();
            mMp4Encoder.setEglContext(null, mVideoRenderer);
        }

        @Override
        public void onAudioEncoderStarted() {
        }

        @Override
        public void onEncoderStopped(boolean isSuccess) {
            // Read by finish after the wait on mEnd; a false value makes a hardware export fail
            // even when the latch was released in time.
            mIsEncoderSuccess = isSuccess;
            mEnd.countDown();
        }

        @Override
        public void onFinishFrame() {
            // The estimate is cut to an int, so a value of 42.9 is reported as 42.
            double progress = mMp4Encoder.estimateDuration(mMediaSource);
            onExportProgress((int) progress);
        }
    };

    public WBVideoExport(EncoderConfigBuilder builder,
                         Context context) {
        CameraUtils.init(context);
        mContext = context;
        mBuilder = builder;
        init();
    }

    /**
     * 初始化
     */
    private void init() {
        // Called again by doProcessFile for the retry, so it resets the status and stop flag and
        // rebuilds the pipeline and encoder with the builder's current settings. Any exception is
        // routed to processException, which leaves the status at Fail so that a later export
        // reports failure.
        try {
            status = ExportModel.Status.Init;
            mRequestStop = false;
            mNewFrameAvailable = new ConditionVariable();
            mMediaSource = mBuilder.getSource();
            if (mMediaSource.isEnabled()) {
                mStartLatch = new CountDownLatch(1);
            } else {
                mStartLatch = new CountDownLatch(0);
            }
            mReader = new MediaPipeline(mBuilder);
            if (null != mBuilder.getAudioParam()) {
                mBgmVolume = mBuilder.getAudioParam().getBgmVolume();
            }
            // The builder's hardware-decode flag also picks the encoder, so when the retry clears
            // the flag the FFmpeg encoder is used.
            if (mBuilder.isHardwareDecode()) {
                mMp4Encoder = new HardwareEncoder(mBuilder.getPath(), mMediaSource, mBuilder.getVideoParam(), mBuilder.getAudioParam(), encoderListener);
            } else {
                mMp4Encoder = new WBFFmpegEncoder(mBuilder, encoderListener);
            }
            mMp4Encoder.prepare();
        } catch (Exception e) {
            processException(e);
        }
    }

    public void setExportListener(WBOnExportListener listener) {
        mExportListener = listener;
    }

    public void setSliceListener(OnSliceListener listener) {
        // The listener is only passed on to the hardware encoder; with the FFmpeg encoder the call
        // has no effect.
        if (mMp4Encoder instanceof HardwareEncoder) {
            ((HardwareEncoder) mMp4Encoder).setSliceListener(listener);
        }
    }


    /**
     * 取消本次导出
     */
    public void cancel() {
        // Only marks the stop; the worker sees it at its next check, which can come up to 3
        // seconds later while it blocks on mNewFrameAvailable.
        interrupt(ExportModel.Status.Cancel);
    }

    /**
     * 执行操作
     */
    public void export() {
        // If init failed the status is already Fail, so this runs the normal finish path. Example:
        // a hardware init that throws with a config set arms the retry, and finish then deletes
        // any output and restarts in software mode.
        if (status != ExportModel.Status.Init) {
            finish();
            return;
        }
        //重置统计帧数
        transFrames = 0;
        onExportStart();
        mPerformanceModel.start();
        mWorkThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A source that is neither enabled nor paused is copied unchanged to the output
                // path instead of being re-encoded.
                if (!mMediaSource.isEnabled() && !mMediaSource.isPaused()) {
                    if (!ThreadUtils.copyFile(mMediaSource.getPath(), mBuilder.getPath())) {
                        processException(new Exception("copy failed"));
                    }
                    // The encoder is not used for a copy, so finish() must not wait for it.
                    mIsEncoderSuccess = true;
                    mEnd.countDown();
                    finish();
                    return;
                }
                boolean isFirstFrame = false;
                try {
                    // The wait ends after 3 seconds even if the surface was never created; the
                    // renderer may then still be null and the loop below waits for it.
                    mStartLatch.await(3000, TimeUnit.MILLISECONDS);
                    if (mVideoRenderer != null) {
                        mReader.setSurface(mVideoRenderer.getSurfaceTexture());
                    }
                    mReader.rewind();
                    mMp4Encoder.start();
                } catch (Exception e) {
                    processException(e);
                    finish();
                    return;
                }
                while (true) {
                    // Counts loop passes, including the passes that only wait for the renderer,
                    // and is reported through getLog.
                    transFrames++;
                    // 跳过初始化没有完成的过程
                    if (null == mVideoRenderer) {
                        // A stop requested before the renderer exists is honoured here, since the
                        // frame-handling checks below are not reached until then.
                        if (mRequestStop) {
                            finish();
                            return;
                        }
                        mNewFrameAvailable.block(3000);
                        continue;
                    }
                    // No frame has been drawn before the first read, so the first pass does not
                    // wait for the signal.
                    if (!isFirstFrame) {
                        isFirstFrame = true;
                    } else {
                        // 两帧之间等待GL执行完成
                        mNewFrameAvailable.block(3000);
                        mNewFrameAvailable.close();
                    }
                    // The encoder watchdog relies on onDrawFrame marking the log model's start
                    // time after each draw: more than 3000 ms since the mark, at least one decoded
                    // video frame, and still zero encoded video frames count as a failure.
                    if (mRequestStop) {
                        finish();
                        return;
                    } else if (mMp4Encoder.getLogModel().getElapsedMillis() > 3000 && mReader.getVideoCount() > 0 && mMp4Encoder.getLogModel().getVideoFrameCount() == 0) {
                        //编码器3s无输出，且已解码出videoFrame
                        processException(new Exception("encoder no response"));
                        finish();
                        return;
                    }
                    WBFrameBuffer frame;
                    try {
                        frame = mReader.readFrame();
                    } catch (Exception e) {
                        processException(e);
                        finish();
                        return;
                    }
                    // In hardware mode, audio samples go straight to the encoder. An end-of-stream
                    // video sample is encoded directly and the signal is opened. Any other video
                    // sample is left for the renderer, whose onDrawFrame encodes it and opens the
                    // signal. With no video sample at all, the signal is opened at once so the
                    // next read is not delayed.
                    if (mBuilder.isHardwareDecode()) {
                        WBSampleInfo audioSample = frame.getAudioSample();
                        try {
                            if (audioSample != null) {
                                mMp4Encoder.encodeSample(audioSample);
                            }
                            WBSampleInfo videoSample = frame.getVideoSample();
                            if (videoSample != null) {
                                if (videoSample.isEndOfStream()) {
                                    mMp4Encoder.encodeFrame(videoSample);
                                    mNewFrameAvailable.open();
                                } else {
                                    // Throws if an earlier encode inside onDrawFrame failed, which
                                    // ends the export through the catch below.
                                    mVideoRenderer.setVideoFrame(frame);
                                    mMp4Encoder.release();
                                }
                            } else {
                                mNewFrameAvailable.open();
                            }
                        } catch (Exception e) {
                            processException(e);
                            finish();
                            return;
                        }
                    } else {
                        // In software mode, a frame of media type 2 is written to the FFmpeg
                        // encoder and the signal is opened here. A frame of media type 1 goes to
                        // the renderer, which writes it after drawing. Any other type, or a null
                        // frame, is neither written nor signalled, so the next pass waits up to 3
                        // seconds.
                        WBFFmpegFrame wbFrame = frame.getFrame();
                        if (wbFrame != null) {
                            if (wbFrame.getMediaType() == 2) {
                                ((WBFFmpegEncoder) mMp4Encoder).writeFrame(frame);
                                mNewFrameAvailable.open();
                            } else if (wbFrame.getMediaType() == 1) {
                                try {
                                    mVideoRenderer.setVideoFrame(frame);
                                } catch (Exception e) {
                                    //忽略渲染器的异常
                                }
                                mMp4Encoder.release();
                            }
                        }
                    }
                    // The loop ends only at the pipeline's finished frame, a stop request, the
                    // encoder watchdog, or an exception.
                    if (frame.isFinished()) {
                        finish();
                        return;
                    }
                }
            }
        });
        mWorkThread.start();
    }

    /**
     * 停止，得出结果
     */
    private void finish() {
        try {
            if (mReader != null) {
                // Cancel mutes the reader and the encoder before they are torn down; any other
                // status leaves them unmuted.
                mReader.setMuted(status == ExportModel.Status.Cancel);
            }
            if (mMp4Encoder != null) {
                mMp4Encoder.setMuted(status == ExportModel.Status.Cancel);
            }
            // After a stop request the output is discarded anyway, so only an uninterrupted
            // hardware export waits, for up to 10 seconds, for onEncoderStopped.
            if (mBuilder.isHardwareDecode() && !mRequestStop) {
                //仅在硬解输出的场景需要判断输出内容。
                boolean isAwait = mEnd.await(10000, TimeUnit.MILLISECONDS);
                if (!isAwait || !mIsEncoderSuccess) {
                    //编码10s没有回调encoderListener.onEncoderStopped(),或者没有成功。
                    throw new Exception("time out");
                }
            }
        } catch (Exception e) {
            processException(e);
        }
        // Teardown runs after the wait, including the failure case, so the encoder is destroyed
        // before the output file is checked or deleted.
        if (mReader != null) {
            mReader.pause();
        }
        if (mMp4Encoder != null) {
            mMp4Encoder.destroy();
        }
        doProcessFile();
    }


    private void doProcessFile() {
        // Both cancel and failure delete the partial output; the retry happens only if
        // processException armed it.
        if (mRequestStop) {
            File exportFile = new File(mBuilder.getPath());
            if (exportFile.exists()) {
                exportFile.delete();
            }
            if (retry == 1 && needRetry) {
                //仅在硬解模式的情况下尝试重试
                needRetry = false;
                // The retry runs on the same thread and with the same builder, with hardware
                // decoding turned off; no result is reported for the failed attempt.
                mBuilder.setHardwareDecode(false);
                init();
                export();
                return;
            }
        } else {
            status = ExportModel.Status.Success;
            // A successful run is checked again here; a bad file turns it into a failure.
            String errorMessage = verifyOutputFile(mBuilder.getPath());
            if (!TextUtils.isEmpty(errorMessage)) {//文件不完整
                processException(new Exception(errorMessage));
                // processException has set mRequestStop, so this recursive call takes the failure
                // branch: it deletes the file, may retry, and reports the failure.
                doProcessFile();
                return;
            }
            processAfterFinish();
        }
        processEndPerformanceLog();
        if (status == ExportModel.Status.Success) {
            onExportSuccess(mBuilder.getPath());
        } else if (status == ExportModel.Status.Cancel) {
            onExportCancel();
        } else {
            onExportFailed(mPerformanceModel.getLastException());
        }
    }

    /**
     * Returns null when the output looks valid, or else a message describing the first problem
     * found.
     */
    private String verifyOutputFile(String outputPath) {
        if (mMediaSource == null) {
            return "media source is null";
        }
        WBTrackInfo info = mMediaSource.getTrackInfo();
        if (info == null) {
            return "track info is null";
        }
        if (TextUtils.isEmpty(outputPath)) {
            return "output path is null";
        }
        WBTrackInfo outTrackInfo = new WBTrackInfo(outputPath);
        // While the source has video but the output reports none, the track info is read again
        // every 200 ms. After 10 attempts, about 2 seconds, the output is rejected.
        int time = 10;
        while (info.video_frames > 0 && outTrackInfo.video_frames == 0) {
            if (time == 0) {
                return "output file generate failed";
            }
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
            }
            time--;
            outTrackInfo = new WBTrackInfo(outputPath);
        }
        File file = new File(outputPath);
        if (!file.exists()) {
            return "output file is not exists";
        }
        // A framerate over 1000 in the output fails when the source's rate was nonzero and below
        // 1000; for example, a source rate of 30 against an output rate of 90000.
        if (info.video_framerate != 0 && info.video_framerate < 1000 && outTrackInfo.video_framerate > 1000) {
            return "output file framerate is spilled";
        }
        if (info.video_framerate > 0 && outTrackInfo.video_framerate == 0) {
            return "output file framerate is zero";
        }
        return null;
    }

    /**
     * 最后收尾
     */
    private void processAfterFinish() {
        // 如果source里没有音频，尝试增加bgm
        if (!mMediaSource.hasActiveAudio() && mBuilder.getBgmSource() != null && !TextUtils.isEmpty(mBuilder.getBgmSource().getPath())) {
            // Background music is added only when the source has no active audio and the music
            // file exists; the volume is the one read in init, or 0 if no audio parameters were
            // set.
            File bgmFile = new File(mBuilder.getBgmSource().getPath());
            if (bgmFile.exists()) {
                WBFFmpegUtils.addMusic(mBuilder.getPath(), mBuilder.getBgmSource(), mBgmVolume);
            }
        }
        // Runs after the music step, so it acts on the final file.
        if (mBuilder.getVideoParam() != null && mBuilder.getVideoParam().isNeedTransMoov()) {
            WBFFmpegUtils.transMoov(mBuilder.getPath());
        }
    }

    /**
     * 生成执行中的结果
     */
    private void processEndPerformanceLog() {
        // Frame counts are recorded only when both the reader and the encoder were built; the
        // final status is recorded in any case.
        if (mMp4Encoder != null && mReader != null) {
            WBEncoderLogModel model = mMp4Encoder.getLogModel();
            mPerformanceModel
                    .setDecodeVideoFrames(mReader.getVideoCount())
                    .setEncodeVideoFrames(model.getVideoFrameCount())
                    .setDecodeAudioFrames(mReader.getAudioCount())
                    .setEncodeAudioFrames(model.getAudioFrameCount());
            mPerformanceModel.setRetryCount(retry);
        }
        mPerformanceModel.finish(mBuilder, status);
    }


    /**
     * 获取本次输出的日志信息
     */
    public HashMap<String, Object> getLog() {
        // Maps added later overwrite earlier keys, so renderer and native-version entries win over
        // builder parameters on a clash.
        HashMap<String, Object> map = new ExportLogParams(mBuilder).build();
        // Lets getLog be called before the export has ended by recording the current status first.
        if (mPerformanceModel.getStatus() == null) {
            mPerformanceModel.finish(mBuilder, status);
        }
        mPerformanceModel.setTransFrames(transFrames);
        if (mMp4Encoder != null) {
            mPerformanceModel.setTempVideoFrames(mMp4Encoder.getLogModel().getVideoFrameCount());
            mPerformanceModel.setTempAudioFrames(mMp4Encoder.getLogModel().getAudioFrameCount());
        }
        if (mReader != null) {
            if (mReader.getStats().getErrors().size() != 0) {
                // Reader errors are added to the performance model before its log map is built, so
                // they show in the exception entries.
                for (Exception e : mReader.getStats().getErrors()) {
                    mPerformanceModel.addException(e);
                }
            }
            if (mReader.getMetadata() != null) {
                map.putAll(mReader.getMetadata());
            }
        }
        HashMap<String, Object> videoExportLog = mPerformanceModel.toLogMap(mBuilder);
        if (videoExportLog != null) {
            map.putAll(videoExportLog);
        }
        if (mVideoRenderer != null) {
            // Stops the renderer's logging, so calls to getLog after this one get no further
            // renderer data.
            mVideoRenderer.stopLog();
            map.putAll(mVideoRenderer.getLog());
        }
        map.putAll(NativeVersion.getVersionInfo());
        return map;
    }

    /**
     * 处理报错信息
     *
     * @param e 要处理的异常
     */
    private void processException(Exception e) {
        // A null exception is replaced by a placeholder, so the performance model always gets an
        // entry.
        if (e == null) {
            mPerformanceModel.addException(new Exception("no error msg"));
        } else {
            mPerformanceModel.addException(e);
        }
        // Only the first failure of a hardware-decoded export with a config set arms a retry.
        if (retry == 0 && mBuilder.isHardwareDecode() && mBuilder.getConfig() != null) {
            retry++;
            needRetry = true;
        }
        interrupt(ExportModel.Status.Fail);
    }

    /**
     * 因为发生了某些中断导致的结束
     *
     * @param status 状态
     */
    private void interrupt(ExportModel.Status status) {
        // Sets the status before the stop flag, so code that sees mRequestStop also sees why the
        // export stopped.
        this.status = status;
        mEnd.countDown();
        mRequestStop = true;
    }

    /**
     * 导出失败
     */
    private void onExportFailed(final Exception exception) {
        // Posted to the main thread, so the listener never runs on the worker or GL thread.
        if (null != mExportListener) {
            ThreadUtils.postToMainThread(mContext, new Runnable() {
                @Override
                public void run() {
                    mExportListener.onExportFailed(exception);
                }
            });
        }
    }

    /**
     * 开始导出
     */
    private void onExportStart() {
        if (null != mExportListener) {
            ThreadUtils.postToMainThread(mContext, new Runnable() {
                @Override
                public void run() {
                    mExportListener.onExportStart();
                }
            });
        }
    }

    /**
     * 取消导出
     */
    private void onExportCancel() {
        if (null != mExportListener) {
            ThreadUtils.postToMainThread(mContext, new Runnable() {
                @Override
                public void run() {
                    mExportListener.onExportCancel();
                }
            });
        }
    }

    /**
     * 导出完成
     */
    private void onExportSuccess(final String path) {
        if (null != mExportListener) {
            ThreadUtils.postToMainThread(mContext, new Runnable() {
                @Override
                public void run() {
                    mExportListener.onExportFinished(path);
                }
            });
        }
    }


    /**
     * 导出进度回调
     */
    private void onExportProgress(final int cur) {
        if (null != mExportListener) {
            ThreadUtils.postToMainThread(mContext, new Runnable() {
                @Override
                public void run() {
                    mExportListener.onExportProgress(cur);
                }
            });
        }
    }


    /**
     * Draws each video frame through the effect chain and then passes it to the encoder, opening
     * mNewFrameAvailable so the worker can move on.
     */
    private final class VideoRenderer extends WBGLRenderer {
        private int mTextureId;
        private WBFrameBuffer mAVFrame;
        private SurfaceTexture mSurfaceTexture;
        private boolean mException = false;
        public VideoRenderer(Context context) {
            super(context, null);
        }

        @Override
        public void onSurfaceCreated(EGLConfig config) {
            // The hardware path draws from a SurfaceTexture that the worker hands to the pipeline
            // as the decode target. The software path draws from a texture that onDrawFrame fills
            // through mReader.seek. Effects are set before the start latch is released.
            super.onSurfaceCreated(null);
            if (mBuilder.isHardwareDecode()) {
                mEffectSource = new SurfaceTextureEffect();
                mEffectSource.init(mContext);
                if (mEffectSource != null) {
                    mEffectSource.setRunOnDrawQueue(mRunOnDraw);
                    ((SurfaceTextureEffect) mEffectSource).setRotation(mBuilder.getVideoParam().getRotation());
                }
                mSurfaceTexture = ((SurfaceTextureEffect) mEffectSource).getSurfaceTexture();
            } else {
                mEffectSource = new RotatedTextureEffect();
                mEffectSource.init(mContext);
                if (mEffectSource != null) {
                    mEffectSource.setRunOnDrawQueue(mRunOnDraw);
                }
                mTextureId = GlUtil.createTexture();
                setRotation(3);
                ((RotatedTextureEffect) mEffectSource).setTextureAndRotation(mTextureId, mBuilder.getRotation());
            }
            if (mBuilder.getEffects() != null) {
                mVideoRenderer.setEffectList(mBuilder.getEffects());
            }
            // Unblocks the worker waiting on mStartLatch in export.
            mStartLatch.countDown();
        }

        @Override
        public void onSurfaceChanged(int width, int height) {
            super.onSurfaceChanged(width, height);
        }

        public SurfaceTexture getSurfaceTexture() {
            return mSurfaceTexture;
        }


        /**
         * Only stores the frame; it is drawn and encoded on the next onDrawFrame.
         */
        public void setVideoFrame(WBFrameBuffer avFrame) throws Exception {
            if (hasException()) {
                throw new Exception("VideoRenderer Exception");
            }
            mAVFrame = avFrame;
        }

        @Override
        public void onDrawFrame() {
            // Nothing is drawn or signalled until the worker has passed a first frame.
            if (mAVFrame == null) {
                return;
            }
            WBFFmpegFrame frame = mAVFrame.getFrame();
            if (frame != null) {
                // Only software frames carry a native frame, which is loaded into the texture
                // created in onSurfaceCreated.
                mReader.seek(frame.getNativeFrameClassId(), mTextureId);
            }
            super.onDrawFrame();
            if (mMp4Encoder instanceof WBFFmpegEncoder) {
                ((WBFFmpegEncoder) mMp4Encoder).writeFrame(mAVFrame);
            } else if (mMp4Encoder instanceof HardwareEncoder && mAVFrame.getVideoSample() != null) {
                // An encode failure is only recorded here; the next setVideoFrame call raises it
                // on the worker thread.
                try {
                    mMp4Encoder.encodeFrame(mAVFrame.getVideoSample());
                } catch (Exception e) {
                    mException = true;
                }
            }
            // Restarts the timer that the worker's encoder watchdog checks.
            mMp4Encoder.getLogModel().markStartTime();
            mNewFrameAvailable.open();
        }

        private boolean hasException() {
            return mException;
        }
    }
}
