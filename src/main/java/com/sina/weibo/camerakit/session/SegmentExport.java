package com.sina.weibo.camerakit.session;

import java.util.HashMap;

/**
 * Prepares a video for upload in segments: transcodes it when asked, then hands each segment
 * (a byte range or a cut file) to the listener.
 */
public abstract class SegmentExport {

    public abstract void export();

    public abstract void cancel();

    public interface WBSegmentExportListener {
        void startExport();

        void onError(HashMap<String, Object> info);

        void onSegmentExport(SegmentOutParam param);

        /**
         * From 0 to 100.
         */
        void onExportProgress(float progress);

        void onExportCancel(HashMap<String, Object> info);

        void onFinish(HashMap<String, Object> info);
    }

    public static class SegmentInParam {
        public String inputPath;
        public String outPathDir;
        public boolean isSkipTranscode;
        /**
         * A quality name, like "720p".
         */
        public String compressStrategy;
        public long targetBitrate;
        public String uploadProtocol;
        /**
         * Seconds a cut segment spans (sve).
         */
        public int gopSize;
        /**
         * Bytes a chunk holds (binary).
         */
        public long size;
        public boolean ffmpegEnabled;
        public StreamVideoSegmentParam targetParam;
    }

    public static class SegmentOutParam {
        public int index;
        /**
         * 1 audio, 2 video.
         */
        public int mediaType;
        public String filePath;
        /**
         * In seconds.
         */
        public double startPts;
        public double stopPts;
        public long createDate;
        public long finishDate;
        public long startLoc;
        public long size;
        public int count;
    }

    /**
     * What the source is and what the output will be.
     */
    public static class StreamVideoSegmentParam {
        private final String path;
        private final String strategy;
        public int originWidth;
        public int originHeight;
        public int originRotation;
        public long originBitrate;
        public int targetWidth;
        public int targetHeight;
        public int targetRotation;
        public double target_video_bitrate;
        public int target_video_framerate;
        public long file_duration;
        public boolean hasAudio;
        public long videoDuration;

        public StreamVideoSegmentParam(String path, String strategy) {
            this.path = path;
            this.strategy = strategy;
        }

        public String getPath() {
            return path;
        }

        public String getStrategy() {
            return strategy;
        }
    }
}
