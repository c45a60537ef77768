/*
 * Splits one source file into uploadable segments, exporting the video track first and then, if
 * the source has audio, the audio track as a single extra segment. The constructor probes the
 * source and fills the target parameters, and export() picks the progress weights and starts the
 * video stage. The video stage either cuts the stream with FFmpeg at GOP boundaries or transcodes
 * it with MediaCodec, and each slice is reported as a numbered segment. When video finishes, the
 * audio stage starts, and its finish, failure or cancel ends the session. cancel() and the
 * video-finish handler share the object lock so that exactly one stage gets stopped.
 */
package com.sina.weibo.camerakit.session;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.sina.weibo.camerakit.config.EncoderConfigBuilder;
import com.sina.weibo.camerakit.decoder.WBTrackInfo;
import com.sina.weibo.camerakit.encoder.WBVideoEncoderParam;
import com.sina.weibo.camerakit.encoder.preset.QualityPreset;
import com.sina.weibo.camerakit.utils.ThreadUtils;

import java.io.File;
import java.util.HashMap;

/**
 * separate audio and video
 */
public class WBSegmentExport extends SegmentExport {

    private Context mContext;

    /**
     * Its targetParam is replaced in the constructor with values probed from the input file, and
     * every later stage reads its sizes, bitrate and audio flag from there.
     */
    private final SegmentInParam mParam;

    private WBSegmentExportListener mListener;

    /**
     * These are per instance, so the weights set in export() apply only to this export.
     */
    private float AUDIO_FACTOR = 0.35f;
    /**
     * Computed once from the initial audio weight; export() sets both fields again so they always
     * add up to 1.
     */
    private float VIDEO_FACTOR = 1-AUDIO_FACTOR;

    /**
     * Last weighted video progress; the audio stage adds its own weighted progress on top of it so
     * the reported value keeps rising across both stages.
     */
    private float mVideoProgress = 0;
    /**
     * Index given to the next video segment; it starts at 1 when audio exists because the audio
     * segment always takes index 0.
     */
    private int mCurrentIndex =0;
    private boolean mHasAudio = false;
    private WBFFmpegMediaSplit mAudioExport;
    /**
     * Set under the object lock when video ends, so cancel() knows whether to stop the video
     * exporter or the audio one.
     */
    private boolean mExportVideoFinish = false;
    private volatile boolean mIsCancel = false;

    private WBFFmpegMediaSplit mFFmpegVideoExport;
    private WBVideoExport mMediaCodecVideoExport;

    /**
     * Fills param.targetParam before validating, then either reports onError(null) and keeps the
     * object, or throws when no listener was given.
     */
    public WBSegmentExport(Context context, SegmentInParam param, WBSegmentExportListener listener) {
        this.mContext = context;
        this.mParam = param;
        param.targetParam = new StreamVideoSegmentParam(param.inputPath, param.compressStrategy);
        // The boolean result is ignored; the call is made only to write the probed and target
        // values into targetParam.
        getUploadSegmentOutputParam(param.isSkipTranscode, param.targetParam, param.targetBitrate);

        this.mListener = listener;
        if (!checkValid()) {
            if (mListener != null) {
                mListener.onError(null);
            } else {
                throw new IllegalArgumentException("param is not valid");
            }
        }
    }

    /**
     * Rejects a missing input file, a missing or non-directory output folder, and a zero GOP size,
     * which the FFmpeg splitter receives as its cut interval.
     */
    private boolean checkValid() {
        boolean valid = true;
        if (mParam == null) {
            valid = false;
        } else if (TextUtils.isEmpty(mParam.inputPath)) {
            valid = false;
        } else if (TextUtils.isEmpty(mParam.outPathDir)) {
            valid = false;
        } else if (!new File(mParam.inputPath).exists()) {
            valid = false;
        } else if (!new File(mParam.outPathDir).exists() || !new File(mParam.outPathDir).isDirectory()) {
            valid = false;
        } else if (mParam.gopSize == 0) {
            valid = false;
        }
        return valid;
    }

    private void spliceAudioTrack() {
        // 1 = audio track
        mAudioExport = new WBFFmpegMediaSplit(mParam.inputPath, mParam.outPathDir,
                1, mParam.gopSize, new WBOnExportListener() {
            @Override
            public void onExportProgress(int progress) {
                // With audio, a full video pass at 100 leaves mVideoProgress at 65, and audio at
                // 100 adds 35, so the total ends at 100.
                float audioProgress = mVideoProgress + progress * AUDIO_FACTOR;
                if (mListener != null && !mIsCancel) {
                    mListener.onExportProgress(audioProgress);
                }
            }

            @Override
            public void onExportFailed(Exception e) {
                if (mListener != null) {
                    mListener.onError(getLog());
                }
            }

            @Override
            public void onExportFinished(String outPath) {
                // Finishing the audio stage is what ends an export that has audio, so onFinish is
                // sent here instead of from the video listener.
                if (mListener != null) {
                    mListener.onFinish(getLog());
                }
            }

            @Override
            public void onExportCancel() {
                if (mListener != null) {
                    mListener.onExportCancel(getLog());
                }
            }

            @Override
            public void onExportStart() {
            }

        });
        mAudioExport.setSliceListener(new OnSliceListener() {
            // Captured when the listener is built, just before the audio split starts; onSlice
            // uses this field instead of its createData argument.
            long createData = System.currentTimeMillis();

            @Override
            public void onSlice(String outPath, double startPts, double stopPts, long createData, long finishDate) {
                SegmentOutParam outParam = new SegmentOutParam();
                outParam.mediaType = 1;
                outParam.index = 0;
                outParam.filePath = outPath;
                // The whole audio track is one segment, so it spans from 0 to the file duration
                // read back from the written file, divided by 1000.
                outParam.startPts = 0;
                outParam.stopPts = new WBTrackInfo(outPath).file_duration / 1000.0f;
                outParam.createDate = this.createData;
                outParam.finishDate = System.currentTimeMillis();
                if (mListener != null && !mIsCancel) {
                    mListener.onSegmentExport(outParam);
                }
            }
        });
        mAudioExport.start();
    }

    /**
     * Shared by both video exporters; segments are numbered in callback order, and the index still
     * advances when the segment is not delivered because of a cancel.
     */
    private final OnSliceListener onSliceListener = new OnSliceListener() {
        @Override
        public void onSlice(String filePath, double startPts, double stopPts, long createDate,
                long finishDate) {
            SegmentOutParam outParam = new SegmentOutParam();
            outParam.mediaType = 2;
            outParam.index = mCurrentIndex;
            outParam.filePath = filePath;
            outParam.startPts = startPts;
            outParam.stopPts = stopPts;
            outParam.createDate = createDate;
            outParam.finishDate = finishDate;

            if (mListener != null && !mIsCancel) {
                mListener.onSegmentExport(outParam);
            }
            mCurrentIndex++;
        }
    };

    private final WBOnExportListener onVideoExportListener = new WBOnExportListener() {
        @Override
        public void onExportStart() {
            if (mListener != null) {
                mListener.startExport();
            }
        }

        @Override
        public void onExportProgress(int progress) {
            mVideoProgress = progress * VIDEO_FACTOR;
            if (mListener != null && !mIsCancel) {
                mListener.onExportProgress(mVideoProgress);
            }
        }

        @Override
        public void onExportFailed(Exception e) {
            if (mListener != null) {
                mListener.onError(getLog());
            }
        }

        @Override
        public void onExportFinished(String outPath) {
            // Holding the lock while setting the flag and starting audio means cancel() either
            // runs first and blocks the audio start, or runs after mAudioExport exists and stops
            // it.
            synchronized (WBSegmentExport.this) {
                mExportVideoFinish = true;
                if (mHasAudio && !mIsCancel) {
                    spliceAudioTrack();
                    return;
                }
            }
            // Reaching here with audio means a cancel came in before audio could start, so the
            // session reports cancel, not finish.
            if (mHasAudio) {
                if (mListener != null) {
                    mListener.onExportCancel(getLog());
                }
            } else if (mListener != null) {
                mListener.onFinish(getLog());
            }
        }

        @Override
        public void onExportCancel() {
            if (mListener != null) {
                mListener.onExportCancel(getLog());
            }
        }
    };

    /**
     * Transcoding targets the size, rate, bitrate and rotation stored in targetParam, and the
     * split flag is set on the encoder parameters.
     */
    private WBVideoEncoderParam getVideoParamByStrategy() {
        WBVideoEncoderParam encoderParam = new WBVideoEncoderParam(mParam.targetParam.targetWidth,
                mParam.targetParam.targetHeight);
        encoderParam.setFps(mParam.targetParam.target_video_framerate);
        encoderParam.setBitrate(mParam.targetParam.target_video_bitrate);
        encoderParam.setRotation(mParam.targetParam.targetRotation);
        encoderParam.setNeedSplit(true);
        return encoderParam;
    }

    private void spliceVideoTrack() {
        // Skipping the transcode keeps the source stream and only cuts it; otherwise MediaCodec
        // re-encodes it into a millisecond-timestamped file in the output folder.
        if (mParam.isSkipTranscode) {
            // 0 = video track
            mFFmpegVideoExport = new WBFFmpegMediaSplit(mParam.inputPath, mParam.outPathDir,
                    0, mParam.gopSize, onVideoExportListener);
            mFFmpegVideoExport.setSliceListener(onSliceListener);
            mFFmpegVideoExport.start();
        } else {

            EncoderConfigBuilder configBuilder = new EncoderConfigBuilder(mParam.inputPath, mParam.outPathDir + "/" +
                    System.currentTimeMillis() + ".mp4");
            configBuilder.getSource().setEnabled(false);
            configBuilder.setHardwareDecode(true);
            configBuilder.getConfig().isFixUnknownInterruptErrorDisbale = true;
            configBuilder.setEncoderParams(getVideoParamByStrategy(), configBuilder.getAudioParam());
            mMediaCodecVideoExport = new WBVideoExport(configBuilder, mContext);
            mMediaCodecVideoExport.setExportListener(onVideoExportListener);
            mMediaCodecVideoExport.setSliceListener(onSliceListener);
            mMediaCodecVideoExport.export();
        }
    }

    @Override
    public synchronized void export() {
        if (mIsCancel) {
            if (mListener != null) {
                mListener.onExportCancel(null);
            }
            return;
        }

        if (mParam.targetParam.hasAudio) {
            mHasAudio = true;
            mCurrentIndex = 1;
            // 0.35 for audio and 0.65 for video; without audio, video alone fills the whole range.
            AUDIO_FACTOR = 0.35f;
            VIDEO_FACTOR = 1f - AUDIO_FACTOR;
        } else {
            AUDIO_FACTOR = 0f;
            VIDEO_FACTOR = 1f;
        }
        spliceVideoTrack();
    }

    /**
     * Returns the log of whichever exporter exists first, MediaCodec video, then FFmpeg video,
     * then audio, or null if no stage has started.
     */
    private HashMap<String, Object> getLog() {
        if (mMediaCodecVideoExport != null) {
            return mMediaCodecVideoExport.getLog();
        } else if (mFFmpegVideoExport != null) {
            return mFFmpegVideoExport.getLog();
        } else if (mAudioExport != null) {
            return mAudioExport.getLog();
        }
        return null;
    }

    @Override
    public synchronized void cancel() {
        mIsCancel = true;
        if (mExportVideoFinish) {
            if(mAudioExport != null) {
                mAudioExport.stop();
            }
        } else {
            if(mMediaCodecVideoExport != null) {
                mMediaCodecVideoExport.cancel();
            } else if(mFFmpegVideoExport != null) {
                mFFmpegVideoExport.stop();
            }
        }
    }

    /**
     * Always returns true. The origin fields, duration, audio flag and frame rate come straight
     * from the probed source in both modes.
     */
    public static boolean getUploadSegmentOutputParam(boolean skip, StreamVideoSegmentParam outParam,
            long target_video_bit) {
        WBTrackInfo trackInfo = new WBTrackInfo(outParam.getPath());

        QualityPreset qualityPreset;
        // Without a transcode the output keeps the source size, rotation and bitrate.
        if (skip) {
            outParam.targetWidth = trackInfo.video_width;
            outParam.targetHeight = trackInfo.video_height;
            outParam.targetRotation = trackInfo.video_rotation;
            outParam.target_video_bitrate = trackInfo.video_bitrate;
        } else {

            qualityPreset = CompressTemplate.create(outParam.getStrategy());
            // Source dimensions are aligned to 16 before being fitted to the preset height, and
            // the rotation is reset to 0 for the re-encoded output.
            int rotationWidth = ThreadUtils.alignTo16(trackInfo.video_width);
            int rotationHeight = ThreadUtils.alignTo16(trackInfo.video_height);
            Pair<Integer, Integer> targetSize =
                    ThreadUtils.fitSizeAligned(rotationWidth, rotationHeight,
                            qualityPreset.getHeight());

            outParam.targetWidth = targetSize.first;
            outParam.targetHeight = targetSize.second;
            outParam.targetRotation = 0;
            // An explicit bitrate is used unless it is 0 or less or Long.MAX_VALUE; otherwise the
            // preset computes one from the smaller of its height and the shorter aligned side, so
            // aligned sizes 1088 by 1920 with a preset height of 720 pass 720.
            if (target_video_bit > 0 && target_video_bit != Long.MAX_VALUE) {
                outParam.target_video_bitrate = target_video_bit;
            } else {
                outParam.target_video_bitrate = qualityPreset.computeBitrate(
                        Math.min(qualityPreset.getHeight(), Math.min(rotationWidth, rotationHeight)));
            }
        }
        outParam.file_duration = trackInfo.file_duration;
        outParam.hasAudio = trackInfo.hasAudio;
        outParam.originWidth = trackInfo.video_width;
        outParam.originHeight = trackInfo.video_height;
        outParam.originRotation = trackInfo.video_rotation;
        outParam.originBitrate = trackInfo.video_bitrate;
        outParam.videoDuration = trackInfo.video_duration;
        outParam.target_video_framerate = trackInfo.video_framerate;
        return true;
    }

}
