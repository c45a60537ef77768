/*
 * Records camera frames and microphone audio into an MP4 file through a hardware or FFmpeg
 * encoder, optionally retimed for speed recording. startRecord picks and starts the encoder. When
 * the video side is prepared, a GL renderer is attached; its render callback stamps and pushes
 * each frame. When the audio encoder starts, a recording thread begins pushing PCM buffers with
 * their own running timestamps. drawToEncoderSurface, called per camera frame, hands over a
 * texture and waits on mNewFrameAvailable, which the render callback opens after each frame.
 * stopRecord blocks on mRecordConditionVariable until the encoder-stopped callback opens it, and
 * RecordedState gates which calls are accepted.
 */
package com.sina.weibo.camerakit.session;

import android.content.Context;
import android.media.MediaCodec.BufferInfo;
import android.opengl.EGLContext;
import android.os.ConditionVariable;

import com.sina.weibo.camerakit.capture.AudioRecordCallback;
import com.sina.weibo.camerakit.capture.AudioRecordThread;
import com.sina.weibo.camerakit.decoder.WBTrackInfo;
import com.sina.weibo.camerakit.decoder.hardware.WBSampleInfo;
import com.sina.weibo.camerakit.effectfilter.WBEffect;
import com.sina.weibo.camerakit.effectfilter.WBEffectFrame;
import com.sina.weibo.camerakit.effectfilter.WBGLRenderer;
import com.sina.weibo.camerakit.effectfilter.input.RotatedTextureEffect;
import com.sina.weibo.camerakit.effectfilter.RenderCallback;
import com.sina.weibo.camerakit.encoder.WBAudioEncoderParam;
import com.sina.weibo.camerakit.encoder.WBVideoEncoderParam;
import com.sina.weibo.camerakit.encoder.EncoderListener;
import com.sina.weibo.camerakit.encoder.Encoder;
import com.sina.weibo.camerakit.encoder.media.HardwareEncoder;
import com.sina.weibo.camerakit.encoder.software.WBFFmpegEncoder;
import com.sina.weibo.camerakit.encoder.utils.SpeedUtils;
import com.sina.weibo.camerakit.encoder.utils.VideoSpeedHelper;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.List;

public class WBCameraRecorder {

    private static final int ERROR_UNKOWN = -1001;
    private static final int ERROR_STOPPED = -1002;
    /**
     * 100 ms expressed in nanoseconds; a first encoded frame arriving later than this after the
     * first drawn frame counts as delayed.
     */
    private static final long MAX_INTERVAL = 100 * 1000000;
    public enum RecordedState {
        INIT, STARTED, STOPPED, FINISH
    }
    /**
     * Zero means no frame has been encoded yet; it is reset each time the renderer creates its
     * effect.
     */
    private long mStartVideoPts = 0;
    /**
     * Running audio timestamp in microseconds, reset to 0 when the recording thread reports it is
     * prepared.
     */
    private long mAudioPts = 0;
    private int mVideoRotation = 0;
    private Encoder mMp4Encoder = null;
    private boolean mIsHardwareEncoder = false;
    private boolean mIsEncoderSuccess = false;
    private RecordedState mState = RecordedState.INIT;
    private long mStartRenderPts = 0l;  //开始录制的时间
    /**
     * Kept in nanoseconds and added to every video timestamp when the first frame was delayed.
     */
    private long mFirstFrameInterval = 0l;  //首帧从开始录制到第一帧渲染上的间隔
    private EGLContext mShareGLContext;
    private Context mContext;
    private RotatedTextureEffect mEncoderSource;
    private AudioRecordThread mAudioRecord;   //音频录音

    /**
     * 上一帧推送到编码器后打开，绘制下一帧前等待；
     */
    private ConditionVariable mNewFrameAvailable = new ConditionVariable(true);
    /**
     * Encoder callbacks that attach the renderer, spawn the audio thread and finish a recording.
     */
    private final EncoderListener mMp4EncoderListener = new EncoderListener() {
        /**
         * MP4 编码器准备完成
         */
        @Override
        public void onVideoEncoderPrepared() {
            if (mMp4Encoder != null) {
                setEGLContext();
            }
        }

        /**
         * MP4 编码器推送视频帧时回调
         */
        @Override
        public void onFinishFrame() {

        }

        /**
         * MP4 编码器停止运行时回调
         */
        @Override
        public void onEncoderStopped(boolean success) {
            if (mEncoderSource != null) {
                mEncoderSource = null;
            }
            if (mSpeedUtils != null) {
                mSpeedUtils.reset();
            }

            // FINISH lets startRecord accept a new recording.
            mState = RecordedState.FINISH;
            if (mMp4Encoder != null) {
                mMp4Encoder.isRunning();
            }
            mIsEncoderSuccess = success;

            if (!mIsEncoderSuccess) {
                mRecorderLogModel.setEncode_error_code(ERROR_UNKOWN);
            } else {
                // On success, polls until the output file reports a nonzero duration, up to 20
                // tries 150 ms apart (about 3 s), before waking stopRecord.
                if (mRecorderParams != null) {
                    String cacheFile = mRecorderParams.outPutPath;
                    int count = 20;
                    while (count > 0) {
                        count--;
                        WBTrackInfo trackInfo = new WBTrackInfo(cacheFile);
                        if (trackInfo.file_duration == 0) {
                            try {
                                Thread.sleep(150);
                            } catch (Exception e) {
                            }
                        } else {
                            break;
                        }
                    }
                }
            }

            // Wakes stopRecord, which waits on this for at most 3000 ms.
            mRecordConditionVariable.open();
        }

        /**
         * 音频编码器开始编码时回调
         */
        @Override
        public void onAudioEncoderStarted() {
            // Capture is set to mono with the class defaults, and the sampleRate used for audio
            // timestamps comes from these params.
            WBAudioEncoderParam audioParam = new WBAudioEncoderParam(WBAudioEncoderParam.SAMPLE_RATE, WBAudioEncoderParam.SAMPLES_PER_FRAME, WBAudioEncoderParam.BIT_RATE, WBAudioEncoderParam.FRAMES_PER_BUFFER);
            audioParam.setAudioChannels(1);
            final int sampleRate = audioParam.getSampleRate();
            mAudioRecord = new AudioRecordThread(audioParam, new AudioRecordCallback() {
                @Override
                public void onPrepared() {
                    mAudioPts = 0;
                }

                @Override
                public void onCallBackBeforeStop() {
                    // Within this class, this is the only place the encoder is stopped, so ending
                    // a recording depends on the audio thread reaching this callback.
                    if (mMp4Encoder != null) {
                        mMp4Encoder.stop();
                    }
                }

                @Override
                public void onRecordFrame(byte[] bytes, int length) {
                    try {
                        if (mSpeedUtils != null) {
                            // With speed recording active, each captured buffer is re-split into
                            // chunks for the target speed, and each chunk is timestamped
                            // separately.
                            List<SpeedUtils.SpeedChunk> chunks = mSpeedUtils.split(bytes);
                            if (chunks != null && chunks.size() > 0) {
                                for (SpeedUtils.SpeedChunk chunk : chunks) {
                                    pushAudioData(chunk.buffer, chunk.size, sampleRate);
                                }
                            }
                        } else {
                            pushAudioData(ByteBuffer.wrap(bytes), length, sampleRate);
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // start is called on the recorder object, which is then run as a Runnable on a new
            // thread.
            mAudioRecord.start();
            new Thread(mAudioRecord).start();
        }
    };
    private SpeedUtils mSpeedUtils;
    private CameraRecorderParam mRecorderParams;
    private RecorderCallBack mCallBack;
    //提前初始化编码器参数
    private WBVideoEncoderParam mPrepareParams;
    private WBCameraRecorderLogModel mRecorderLogModel = new WBCameraRecorderLogModel();
    private ConditionVariable mRecordConditionVariable = new ConditionVariable();

    public void setRecorderCallBack(RecorderCallBack callBack) {
        mCallBack = callBack;
    }

    public WBCameraRecorder(EGLContext context, Context ctx) {
        mShareGLContext = context;
        mContext = ctx;
    }

    /**
     * 为编码器创建渲染器并设置共享的 EGL 上下文;
     */
    private void setEGLContext() {
        // Renderer for the encoder surface; its effect is the RotatedTextureEffect that
        // drawToEncoderSurface feeds with camera textures.
        WBGLRenderer renderer = new WBGLRenderer(mContext, new RenderCallback() {
            @Override
            public WBEffect onRenderCreate() {
                mEncoderSource = new RotatedTextureEffect();
                mEncoderSource.init(mContext);
                mStartVideoPts = 0l;
                return mEncoderSource;
            }

            @Override
            public void onRequestRender(WBEffectFrame frame) {
                if (mMp4Encoder != null && mEncoderSource != null) {
                    // The first encoded frame's wall time becomes the zero point for video
                    // timestamps.
                    if (mStartVideoPts == 0) {
                        mStartVideoPts = System.nanoTime();
                        if (mCallBack != null) {
                            mCallBack.encoderFirstFrame();
                        }
                        // Example: first drawToEncoderSurface at T and first render at T+250 ms;
                        // 250 ms exceeds MAX_INTERVAL, so with a hardware encoder the gap is kept
                        // as an offset and the first frame is stamped 0.25 s instead of 0.
                        if (mStartVideoPts - mStartRenderPts > MAX_INTERVAL
                            && mMp4Encoder instanceof HardwareEncoder) {
                            ((HardwareEncoder) mMp4Encoder).setFirstFrameDelayed(true);
                            mFirstFrameInterval = mStartVideoPts - mStartRenderPts;
                        }
                    }
                    final long diff = System.nanoTime() - mStartVideoPts + mFirstFrameInterval;
                    // Seconds since the first encoded frame, plus any start-up offset.
                    float presentationTimeUs = (float) diff / (float) 1e9;
                    if (mSpeedUtils != null) {
                        VideoSpeedHelper.TimedFrame ret = mSpeedUtils.mapTime(presentationTimeUs);
                        // A frame rejected by the speed mapping is not encoded, but the gate is
                        // still opened so the next drawToEncoderSurface does not wait out its
                        // timeout.
                        if (ret == null || !ret.isValid()) {
                            mNewFrameAvailable.open();
                            return;
                        } else {
                            presentationTimeUs = ret.getTime();
                        }
                    }
                    try {
                        pushVideoData(presentationTimeUs);
                    } catch (Exception e) {
                    }
                    mNewFrameAvailable.open();
                }
            }

            @Override
            public List<WBEffect> getEffects() {
                return null;
            }

            @Override
            public void onFinishSwap() {
            }
        });
        // Runs once the video encoder is prepared, so the renderer shares the given EGL context.
        mMp4Encoder.setEglContext(mShareGLContext, renderer);
        if (!mIsHardwareEncoder) {
            // Only the FFmpeg path gets this renderer rotation.
            renderer.setRotation(3);
        }
    }

    /**
     * 向编码器传递纹理数据
     */
    private void pushVideoData(float presentationTimeUs) {
        if (mMp4Encoder != null) {
            BufferInfo bufferInfo = new BufferInfo();
            // Seconds to microseconds, e.g. 1.5 s becomes 1,500,000.
            bufferInfo.presentationTimeUs = (long) (presentationTimeUs * 1000.0f * 1000.0f);
            WBSampleInfo sampleInfo = new WBSampleInfo(WBSampleInfo.SampleType.VIDEO, bufferInfo);
            try {
                mMp4Encoder.encodeFrame(sampleInfo);
            } catch (Exception e) {
            }
        }
    }

    public void drawToEncoderSurface(WBEffectFrame texture) {
        // Frames are accepted only while STARTED; after stopRecord sets STOPPED they are ignored.
        if (mState != RecordedState.STARTED) {
            return;
        }
        if (mEncoderSource != null && mMp4Encoder != null) {
            // Zero means unset; the first drawn frame's time is later compared with the first
            // encoded frame's to measure start-up delay.
            if (mStartRenderPts == 0) {
                mStartRenderPts = System.nanoTime();
            }
            mEncoderSource.setTextureAndRotation(texture.getTextureId(), mVideoRotation);
            // Waits up to 300 ms for the previous frame to be pushed, then closes the gate so this
            // frame must be pushed before the next draw can pass. On timeout the frame is only
            // logged as dropped.
            boolean newframe = mNewFrameAvailable.block(300);
            mNewFrameAvailable.close();
            if (newframe) {
                // Reached only when the previous frame has been pushed; the log model marks the
                // record start at the first such frame.
                mMp4Encoder.release();
                mRecorderLogModel.drawToEncoderSurface();
            } else {
                mRecorderLogModel.setDropFrame(texture);
            }
        }
    }

    public boolean isRecording() {
        return mState == RecordedState.STARTED;
    }

    private void pushAudioData(ByteBuffer buffer, int size, int sampleRate) {
        if (mMp4Encoder != null) {
            BufferInfo audioInfo = new BufferInfo();
            WBSampleInfo sampleInfo = new WBSampleInfo(WBSampleInfo.SampleType.AUDIO, audioInfo);
            audioInfo.size = size;
            // Advances by the buffer's duration, assuming 2 bytes per sample. For example, 1024
            // bytes at 44100 Hz adds 1,024,000,000 / 2 / 44100 = 11609 µs after truncation. The
            // addition happens before stamping, so the first buffer carries its own duration
            // rather than 0.
            mAudioPts += audioInfo.size * 1000 * 1000 / 2 / sampleRate;
            audioInfo.presentationTimeUs = mAudioPts;
            sampleInfo.setBuffer(buffer);
            try {
                mMp4Encoder.encodeSample(sampleInfo);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 提前创建好编码器（当只有硬编码时）
     */
    public void prepareVideoRecorder(WBVideoEncoderParam param) {
        if (param == null) {
            return;
        }
        // A prepared encoder is always hardware; startRecord may reuse it instead of building a
        // new one.
        mIsHardwareEncoder = true;
        try {
            mMp4Encoder = new HardwareEncoder(param, mMp4EncoderListener);
            mPrepareParams = param;
            mMp4Encoder.prepare();
        } catch (Exception e) {
        }
    }

    /**
     * 开始录制；
     *
     * @param params 视频参数、音频参数等；
     * @return boolean
     */
    public boolean startRecord(CameraRecorderParam params) {
        // Only INIT or FINISH are accepted; a recording that is STARTED or still STOPPED is
        // refused.
        if (mState != RecordedState.INIT && mState != RecordedState.FINISH) {
            return false;
        }
        mRecorderParams = params;
        mIsHardwareEncoder = params.isHardWareEncoder;
        mStartRenderPts = 0l;
        mFirstFrameInterval = 0l;
        try {
            // Must run before the encoder starts, because it sets mSpeedUtils and mVideoRotation,
            // which the frame and audio callbacks read.
            checkInitSpeed(params.audioEncoderParam, params.videoEncoderParam);

            if (mIsHardwareEncoder) {
                if (mMp4Encoder instanceof HardwareEncoder) {
                    // Reuses the pre-built encoder when its video params match, or when either set
                    // is null; otherwise it is destroyed and rebuilt.
                    if (compareParams(mPrepareParams, params.videoEncoderParam)) {
                        ((HardwareEncoder) mMp4Encoder).reconfigure(params.outPutPath, params.videoEncoderParam, params.audioEncoderParam, mMp4EncoderListener);
                    } else {
                        mMp4Encoder.destroy();
                        mMp4Encoder = new HardwareEncoder(params.outPutPath, params.videoEncoderParam, params.audioEncoderParam, mMp4EncoderListener);
                    }
                } else {
                    mMp4Encoder = new HardwareEncoder(params.outPutPath, params.videoEncoderParam, params.audioEncoderParam, mMp4EncoderListener);
                }
            } else {
                mMp4Encoder = new WBFFmpegEncoder(params.outPutPath, params.videoEncoderParam, params.audioEncoderParam, mMp4EncoderListener);
            }
            mMp4Encoder.prepare();
            mMp4Encoder.start();
            mState = RecordedState.STARTED;
            // start clears every log field, so the setters below must come after it.
            mRecorderLogModel.start();
            mRecorderLogModel.setOutput_file_path(params.outPutPath);
            mRecorderLogModel.setShootMode(params.shootMode);
            mRecorderLogModel.setEncoderLogModel(mMp4Encoder.getLogModel());
            if (params.videoEncoderParam != null) {
                mRecorderLogModel.setEncoder_speed_rate(params.videoEncoderParam.getSpeed());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }

   /**
     * 停止录制；
     * @return boolean
     */
    public boolean stopRecord() {
        // Setting STOPPED first makes drawToEncoderSurface ignore further frames.
        mState = RecordedState.STOPPED;
        if (mAudioRecord != null) {
            mAudioRecord.stop();
            mAudioRecord = null;
        }
        if (mMp4Encoder != null) {
            try {
                mMp4Encoder.setMuted(false);
            } catch (Exception e) {
                mRecorderLogModel.setEncode_error_code(ERROR_STOPPED);
                mIsHardwareEncoder = false;
                return false;
            }
        }
        // Closing afterwards makes the next stopRecord wait anew. A timeout forces FINISH so a new
        // recording can start, and returns false.
        boolean success = mRecordConditionVariable.block(3000);
        mRecordConditionVariable.close();
        if (!success) {
            mState = RecordedState.FINISH;
            return false;
        }
        // The success flag reported by onEncoderStopped.
        return mIsEncoderSuccess;
    }

    /**
     * 释放资源
     */
    public void release() {
        if (mMp4Encoder != null) {
            // The encoder is destroyed, but the reference is kept.
            mMp4Encoder.destroy();
        }
    }

    public void stopRecordLog() {
        mRecorderLogModel.stop();
    }

    /**
     * A missing set counts as a match; speed is compared as an exact float.
     */
    private boolean compareParams(WBVideoEncoderParam param1, WBVideoEncoderParam param2) {
        if (param1 == null || param2 == null) {
            return true;
        }
        return param1.getWidth() == param2.getWidth()
                && param1.getHeight() == param2.getHeight()
                && param1.getBitrate() == param2.getBitrate()
                && param1.getFps() == param2.getFps()
                && param1.getGopSize() == param2.getGopSize()
                && param1.getSpeed() == param2.getSpeed();
    }

    private void checkInitSpeed(WBAudioEncoderParam audioParams, WBVideoEncoderParam videoParams) {
        boolean enableVideo = false;
        boolean enableAudio = false;
        int fps = 0;
        int sampleRate = 0;
        int channels = 0;
        // The speed comes only from the video params; when they are null it stays 1.0, even if
        // audio retiming is enabled.
        float speed = 1.f;
        if (videoParams != null) {
            // Retiming is enabled per track when that track's speed differs from 1; the audio
            // track then also supplies its sample rate and channel count.
            enableVideo = videoParams.getSpeed() != 1.f;
            fps = videoParams.getFps();
            speed = videoParams.getSpeed();
            mVideoRotation = videoParams.getRotation();
        }
        if (audioParams != null) {
            if (audioParams.getSpeed() != 1.f) {
                enableAudio = true;
                sampleRate = audioParams.getSampleRate();
                channels = audioParams.getAudioChannels();
            }
        }
        if (enableVideo || enableAudio) {
            mSpeedUtils = new SpeedUtils(speed, enableVideo, fps, enableAudio, sampleRate, channels);
        } else {
            // At normal speed mSpeedUtils is null, and the frame and audio paths then use
            // timestamps unchanged.
            mSpeedUtils = null;
        }
    }

    public static class CameraRecorderParam {
        public WBVideoEncoderParam videoEncoderParam;
        public WBAudioEncoderParam audioEncoderParam;
        public boolean isHardWareEncoder;
        public String outPutPath;
        /**
         * Passed to the log model's setShootMode: 1 boomerang, 2 shot, 3 segment, anything else
         * normal.
         */
        public int shootMode = 0;
    }

    public interface RecorderCallBack {
        void encoderFirstFrame();
    }

    /**
     * Returns the map built by the most recent stopRecordLog call.
     */
    public HashMap<String, Object> getLogs() {
        if (mRecorderLogModel != null) {
            return mRecorderLogModel.getLogs();
        }
        return null;
    }
}
