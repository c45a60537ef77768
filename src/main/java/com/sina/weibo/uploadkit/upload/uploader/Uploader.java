/*
 * Declares the upload stage and the parts it is built from. A Config names factories for a segment
 * uploader, a result checker and an optional progress calculator, plus the indexes the server
 * already holds. An implementation takes segments through addSegment, sends them with a
 * SegmentUploader whose Callback reports on each, and hands the per-segment results to an
 * UploadResultChecker. The checker's CheckResult carries either the final UploadResult or the
 * indexes the server holds. OnUploadListener receives the start, progress from 0 to 1 and the end.
 */
package com.sina.weibo.uploadkit.upload.uploader;

import com.sina.weibo.uploadkit.upload.UploadResult;
import com.sina.weibo.uploadkit.upload.log.UploadLog;
import com.sina.weibo.uploadkit.upload.utils.concurrent.Cancelable;

import java.io.IOException;
import java.util.List;

/**
 * Sends the segments a processor hands it, then has the server check the whole.
 */
public interface Uploader extends Cancelable {

    void setOnUploadListener(OnUploadListener listener);

    void start();

    /**
     * A segment ready to send; segments may come while earlier ones are sent.
     */
    void addSegment(Segment segment);

    /**
     * No more segments will come.
     */
    void finishAddSegment();

    interface OnUploadListener {
        void onUploadStart();

        /**
         * From 0 to 1.
         */
        void onUploadProgressChanged(float progress);

        void onUploadFinished(UploadResult result);

        void onUploadFailed(Exception e);

        void onUploadCanceled(String reason);
    }

    interface Factory {
        Uploader create(Config config, UploadLog log);
    }

    /**
     * Carries only an index and a file path; subclasses add what a request needs, such as the
     * start and size the binary processor sets.
     */
    abstract class Segment {
        /**
         * Identifies the segment in results, received lists and resends; RealUploader treats two
         * segments with the same index as one.
         */
        private int index;
        private String filePath;

        public int getIndex() {
            return index;
        }

        public void setIndex(int index) {
            this.index = index;
        }

        public String getFilePath() {
            return filePath;
        }

        public void setFilePath(String filePath) {
            this.filePath = filePath;
        }
    }

    interface ProgressCalculator {
        /**
         * A segment's own progress (0 to 1) in; the whole upload's progress (0 to 1) out.
         */
        float onSegmentProgress(Segment segment, float progress);

        interface Factory {
            ProgressCalculator create();
        }
    }

    /**
     * RealSegmentUploader posts these callbacks to the looper it was given.
     */
    interface SegmentUploader extends Cancelable {

        void upload(Segment segment, Callback callback);

        interface Callback {
            void onSegmentProgressChanged(Segment segment, float progress);

            void onSegmentFinished(Segment segment, SegmentResult result);

            void onSegmentFailed(Segment segment, IOException e);

            void onSegmentCanceled(Segment segment, String reason);
        }

        interface Factory {
            SegmentUploader create();
        }

        /**
         * The payload is not read by the uploader and is passed on to the checker; skipped
         * segments carry (true, null).
         */
        class SegmentResult {
            private final boolean success;
            private final Object result;

            public SegmentResult(boolean success, Object result) {
                this.success = success;
                this.result = result;
            }

            public boolean isSuccess() {
                return success;
            }

            public Object getResult() {
                return result;
            }
        }
    }

    interface UploadResultChecker extends Cancelable {

        /**
         * size is the number of segments; RealUploader passes the results in index order.
         */
        void check(int size, List<SegmentUploader.SegmentResult> segments, OnUploadResultCheckListener listener);

        /**
         * RealUploader starts no new check while this is true.
         */
        boolean isChecking();

        interface Factory {
            UploadResultChecker create();
        }

        interface OnUploadResultCheckListener {
            void onCheckStart();

            void onCheckFinished(CheckResult result);

            void onCheckCanceled(String reason);

            void onCheckFailed(Exception e);
        }

        /**
         * Either success with the UploadResult, or failure with the received list. RealUploader
         * fails the upload when the list is null.
         */
        class CheckResult {
            private final boolean success;
            private final List<Integer> received;
            private final UploadResult uploadResult;

            public CheckResult(boolean success, List<Integer> received, UploadResult uploadResult) {
                this.success = success;
                this.received = received;
                this.uploadResult = uploadResult;
            }

            public boolean isSuccess() {
                return success;
            }

            /**
             * The segment indexes the server holds, when it answered with them.
             */
            public List<Integer> getReceived() {
                return received;
            }

            public UploadResult getUploadResult() {
                return uploadResult;
            }
        }
    }

    class Config {
        /**
         * Segments with these indexes are not sent; null means none.
         */
        private List<Integer> receivedIndexes;
        /**
         * Optional; when null, no progress is reported.
         */
        private ProgressCalculator.Factory progressFactory;
        /**
         * Required: RealUploader's constructor calls create on it, as it does on the checker
         * factory.
         */
        private SegmentUploader.Factory uploaderFactory;
        private UploadResultChecker.Factory checkerFactory;

        public List<Integer> getReceivedIndexes() {
            return receivedIndexes;
        }

        public void setReceivedIndexes(List<Integer> receivedIndexes) {
            this.receivedIndexes = receivedIndexes;
        }

        public ProgressCalculator.Factory getProgressFactory() {
            return progressFactory;
        }

        public void setProgressFactory(ProgressCalculator.Factory progressFactory) {
            this.progressFactory = progressFactory;
        }

        public SegmentUploader.Factory getUploaderFactory() {
            return uploaderFactory;
        }

        public void setUploaderFactory(SegmentUploader.Factory uploaderFactory) {
            this.uploaderFactory = uploaderFactory;
        }

        public UploadResultChecker.Factory getCheckerFactory() {
            return checkerFactory;
        }

        public void setCheckerFactory(UploadResultChecker.Factory checkerFactory) {
            this.checkerFactory = checkerFactory;
        }
    }
}
