/*
 * Produces upload segments for one video by splitting a file into byte ranges of mParam.size. The
 * file is either the input itself, when transcoding is skipped, or a new .mp4 transcoded into
 * outPathDir. Transcoding runs through WBFFmpegTranscoder for short inputs when FFmpeg is enabled
 * and through WBVideoExport otherwise, and both report back through exportListener. When the file
 * is ready, createOutParamList reports each range, then progress 100 and onFinish, to the caller's
 * listener. cancel() is forwarded to whichever transcoder exists until the export has ended.
 */
package com.sina.weibo.camerakit.session;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.camerakit.config.EncoderConfigBuilder;
import com.sina.weibo.camerakit.encoder.WBVideoEncoderParam;

import java.io.File;

/**
 * transcode video, and split to media segment with fixed size.
 */

public class WBBinaryExport extends SegmentExport {

    private final SegmentInParam mParam;
    private WBSegmentExportListener mListener;

    private WBVideoExport mVideoExport;
    private WBFFmpegTranscoder mFFmpegTranscoder;
    private Context mContext;
    /**
     * volatile so that a cancel or finish written on one thread is seen by other threads reading
     * it, such as listener callbacks.
     */
    private volatile boolean mIsCancel = false;
    private volatile boolean mExportedFinish = false;
    /**
     * Computed once in the constructor, so export() does not recheck files that are created or
     * removed later.
     */
    private boolean mIsValid;

    public WBBinaryExport(Context context, SegmentInParam seginParam, WBSegmentExportListener segexportListener) {
        this.mParam = seginParam;
        this.mListener = segexportListener;
        this.mContext = context;
        // targetParam is set here because transcodeVideo and getVideoParamByStrategy read it
        // later.
        mParam.targetParam = new StreamVideoSegmentParam(seginParam.inputPath, mParam.compressStrategy);
        WBSegmentExport.getUploadSegmentOutputParam(mParam.isSkipTranscode, mParam.targetParam, mParam.targetBitrate);
        mIsValid = checkValid();
    }

    /**
     * Valid only when the input path is non-empty and exists and, unless the transcode is skipped,
     * outPathDir is an existing directory.
     */
    private boolean checkValid() {

        if (mParam == null) {
            return false;
        }

        if (TextUtils.isEmpty(mParam.inputPath) || (!mParam.isSkipTranscode && TextUtils.isEmpty(mParam.outPathDir))) {
            return false;
        } else {

            if (!new File(mParam.inputPath).exists()) {
                return false;
            }
            // output is a file?
            if (!mParam.isSkipTranscode && (!new File(mParam.outPathDir).exists() || !new File(mParam.outPathDir).isDirectory())) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void export() {
        // A cancel before export reports onExportCancel with no log and skips startExport.
        if (mIsCancel) {
            if (mListener != null) {
                mListener.onExportCancel(null);
            }
            return;
        }

        if (mListener != null) {
            mListener.startExport();
        }
        if (!mIsValid) {
            if (mListener != null) {
                mListener.onError(null);
            }
            return;
        }
        if (mParam.isSkipTranscode) {
            createOutParamList(mParam.inputPath);
        } else {
            transcodeVideo();
        }

    }

    private void transcodeVideo() {

        // The output name is the current time in milliseconds plus ".mp4", inside outPathDir.
        final String outFile = mParam.outPathDir + "/" + System.currentTimeMillis() + ".mp4";
        EncoderConfigBuilder builder = new EncoderConfigBuilder(mParam.inputPath, outFile);
        builder.getConfig().isFixUnknownInterruptErrorDisbale = true;
        WBVideoEncoderParam vparam = getVideoParamByStrategy();
        builder.setEncoderParams(vparam, builder.getAudioParam());

        // FFmpeg is used only when enabled and the duration is at most 60*1000, so a duration of
        // 90000 goes to WBVideoExport.
        if (mParam.ffmpegEnabled && mParam.targetParam.videoDuration <= 60*1000L) {
            mFFmpegTranscoder = new WBFFmpegTranscoder(mParam.inputPath, outFile, vparam, exportListener);
            mFFmpegTranscoder.startTranscoder();
        } else {
            mVideoExport = new WBVideoExport(builder, mContext);
            mVideoExport.setExportListener(exportListener);
            mVideoExport.export();
        }
    }

    private void createOutParamList(String outFile) {

        File out = new File(outFile);
        // A 2500-byte file with size 1000 gives 3 ranges, starting at 0, 1000 and 2000, with sizes
        // 1000, 1000 and 500.
        int chunkcount = calculateChunkCount(out.length(), mParam.size);
        for (int i = 0; i < chunkcount; i++) {
            SegmentOutParam outParam = new SegmentOutParam();
            outParam.filePath = outFile;
            outParam.index = i;
            outParam.startLoc = i * mParam.size;
            outParam.size = mParam.size;
            // The last range takes whatever remains, which can be smaller than size.
            if (i == chunkcount - 1) {
                outParam.size = out.length() - i * mParam.size;
            }
            outParam.count = chunkcount;
            if (mListener != null) {
                mListener.onSegmentExport(outParam);
            }
        }
        // After cancel only the progress call is skipped; segments and onFinish are still
        // reported. An empty file yields no segments but still gets progress 100 and onFinish.
        if (mListener != null && !mIsCancel) {
            mListener.onExportProgress(100);
        }
        if (mListener != null) {
            mListener.onFinish(null);
        }
    }

    private static int calculateChunkCount(long sourceLength, long chunkSize) {
        if (sourceLength == 0) {
            return 0;
        }

        // Rounds up so a partial trailing chunk gets its own range.
        int chunkCount = (int) Math.ceil((double) sourceLength / chunkSize);
        if (chunkCount < 1) {
            chunkCount = 1;
        }
        return chunkCount;
    }

    private WBVideoEncoderParam getVideoParamByStrategy() {
        StreamVideoSegmentParam segmentParam = mParam.targetParam;
        // Width, height, fps, bitrate and rotation are all copied from targetParam.
        WBVideoEncoderParam videoParam = new WBVideoEncoderParam(segmentParam.targetWidth,
                segmentParam.targetHeight);
        videoParam.setFps(segmentParam.target_video_framerate);
        videoParam.setBitrate(segmentParam.target_video_bitrate);
        videoParam.setRotation(segmentParam.targetRotation);

        videoParam.setNeedSplit(true);
        return videoParam;
    }

    private WBOnExportListener exportListener = new WBOnExportListener() {
        @Override
        public void onExportStart() {

        }

        @Override
        public void onExportProgress(int progress) {
            if (mListener != null && !mIsCancel) {
                mListener.onExportProgress(progress);
            }
        }

        @Override
        public void onExportFailed(Exception e) {
            // Marking the export finished stops cancel() from forwarding to a transcoder that has
            // already failed.
            mExportedFinish = true;
            if (mListener != null) {
                // Only the WBVideoExport path has a log to pass, so the FFmpeg path reports null.
                if (mVideoExport != null)
                    mListener.onError(mVideoExport.getLog());
                else
                    mListener.onError(null);
            }
        }

        @Override
        public void onExportFinished(String mFilePath) {
            createOutParamList(mFilePath);
            // Set only after splitting returns, so a cancel during splitting still reaches the
            // transcoder.
            mExportedFinish = true;
        }

        @Override
        public void onExportCancel() {
            if (mListener != null) {
                if (mVideoExport != null) {
                    mListener.onExportCancel(mVideoExport.getLog());

                }
                else
                    mListener.onExportCancel(null);
            }
        }
    };

    @Override
    public void cancel() {
        mIsCancel = true;
        // Once the export has failed or finished, only the flag is set. Otherwise the cancel goes
        // to whichever transcoder was created, and both are null if transcoding has not started.
        if (!mExportedFinish) {
            if (mVideoExport != null)
                mVideoExport.cancel();
            if (mFFmpegTranscoder != null) {
                mFFmpegTranscoder.stopTranscoder();
            }
        }
    }
}
