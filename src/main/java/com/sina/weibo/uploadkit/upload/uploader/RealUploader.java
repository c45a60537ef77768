/*
 * Stores every added segment by index and sends each one through the segment uploader once both
 * start and addSegment have run. Indexes in the received set count as done without a request. When
 * all segments are added, none is running and each has a result, the checker verifies the whole. A
 * failed check that lists the received indexes resends the rest, for up to three check rounds.
 * finish, fail and cancel each end the session once, stop the segment uploader and drop the
 * listener, and the flags keep late callbacks from acting.
 */
package com.sina.weibo.uploadkit.upload.uploader;

import com.sina.weibo.uploadkit.upload.log.UploadLog;
import com.sina.weibo.uploadkit.upload.log.UploadLogUtils;
import com.sina.weibo.uploadkit.upload.utils.L;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Sends each segment as it comes (skipping those the server already holds), then has the
 * checker join them; segments the server reports missing are sent once more. All calls and
 * callbacks run on the session's looper.
 */
public class RealUploader implements Uploader {
    /**
     * Counts check calls: the first check plus at most two resend rounds. A third failed check
     * fails the upload.
     */
    private static final int MAX_CHECK_ROUNDS = 3;

    private final Config mConfig;
    private final UploadLog mLog;
    private final SegmentUploader mSegmentUploader;
    private final UploadResultChecker mChecker;
    private final ProgressCalculator mProgress;
    /**
     * Indexes the server is taken to hold: seeded from the config and replaced after each failed
     * check.
     */
    private final Set<Integer> mReceived = new HashSet<>();
    /**
     * Keyed by index, so results reach the checker in index order, and a second segment with the
     * same index replaces the first.
     */
    private final Map<Integer, Segment> mSegments = new TreeMap<>();
    private final Map<Integer, SegmentUploader.SegmentResult> mResults = new TreeMap<>();
    /**
     * Segments added before start; start sends them in arrival order.
     */
    private final List<Segment> mPending = new ArrayList<>();
    private OnUploadListener mListener;
    private boolean mStarted;
    private boolean mAllAdded;
    private boolean mDone;
    private boolean mCanceled;
    /**
     * Requests handed to the segment uploader and not yet answered; no check starts while this is
     * above zero.
     */
    private int mRunning;
    private int mCheckRounds;

    private RealUploader(Config config, UploadLog log) {
        mConfig = config;
        mLog = log;
        mSegmentUploader = config.getUploaderFactory().create();
        mChecker = config.getCheckerFactory().create();
        mProgress = config.getProgressFactory() == null ? null : config.getProgressFactory().create();
        if (config.getReceivedIndexes() != null) {
            mReceived.addAll(config.getReceivedIndexes());
        }
    }

    @Override
    public void setOnUploadListener(OnUploadListener listener) {
        mListener = listener;
    }

    @Override
    public void start() {
        L.i(this, "start");
        mLog.traceLog().recordTraceStart(UploadLog.TRACE_UPLOADER);
        mStarted = true;
        if (mListener != null) {
            mListener.onUploadStart();
        }
        List<Segment> pending = new ArrayList<>(mPending);
        mPending.clear();
        for (Segment segment : pending) {
            send(segment);
        }
        // Needed when finishAddSegment ran before start, since finishAddSegment only checks once
        // the uploader has started.
        checkIfAllSent();
    }

    @Override
    public void addSegment(Segment segment) {
        if (mDone || mCanceled) {
            return;
        }
        // Stored before sending, so the size compared in checkIfAllSent counts it.
        mSegments.put(segment.getIndex(), segment);
        if (mStarted) {
            send(segment);
        } else {
            mPending.add(segment);
        }
    }

    @Override
    public void finishAddSegment() {
        mAllAdded = true;
        // Logs distinct indexes, since a duplicate index overwrites the earlier segment.
        UploadLogUtils.recordTranscodedMediaSegmentCountLog(mLog, mSegments.size());
        if (mStarted) {
            checkIfAllSent();
        }
    }

    private void send(final Segment segment) {
        if (mReceived.contains(segment.getIndex())) {
            // The server holds it from an earlier try.
            mResults.put(segment.getIndex(), new SegmentUploader.SegmentResult(true, null));
            notifyProgress(segment, 1f);
            return;
        }
        mRunning++;
        mSegmentUploader.upload(segment, new SegmentUploader.Callback() {
            @Override
            public void onSegmentProgressChanged(Segment s, float progress) {
                notifyProgress(s, progress);
            }

            @Override
            public void onSegmentFinished(Segment s, SegmentUploader.SegmentResult result) {
                mRunning--;
                // After finish, fail or cancel, a late answer only lowers the running count.
                if (mDone || mCanceled) {
                    return;
                }
                // A rejected segment ends the whole upload; it is not retried here.
                if (!result.isSuccess()) {
                    fail(new IOException("segment " + s.getIndex() + " was not accepted"));
                    return;
                }
                mResults.put(s.getIndex(), result);
                notifyProgress(s, 1f);
                checkIfAllSent();
            }

            @Override
            public void onSegmentFailed(Segment s, IOException e) {
                mRunning--;
                // fail does nothing when the upload has already ended.
                fail(e);
            }

            @Override
            public void onSegmentCanceled(Segment s, String reason) {
                // Adds no result, so no check can start until this index gets one.
                mRunning--;
            }
        });
    }

    private void notifyProgress(Segment segment, float progress) {
        // Without a calculator no progress is reported, and none is reported once the session has
        // ended.
        if (mProgress != null && mListener != null && !mDone) {
            mListener.onUploadProgressChanged(mProgress.onSegmentProgress(segment, progress));
        }
    }

    private void checkIfAllSent() {
        // isChecking keeps a second check from starting while one runs, for example when a late
        // answer arrives.
        if (!mAllAdded || mRunning > 0 || mDone || mCanceled || mChecker.isChecking()) {
            return;
        }
        // With 5 segments and 4 results, nothing happens yet.
        if (mResults.size() < mSegments.size()) {
            return;
        }
        mCheckRounds++;
        // Passes a copy of the results, in index order.
        mChecker.check(mSegments.size(), new ArrayList<>(mResults.values()), new UploadResultChecker.OnUploadResultCheckListener() {
            @Override
            public void onCheckStart() {
            }

            @Override
            public void onCheckFinished(UploadResultChecker.CheckResult result) {
                if (mDone || mCanceled) {
                    return;
                }
                if (result.isSuccess()) {
                    finish(result);
                    return;
                }
                List<Integer> received = result.getReceived();
                // Without the received list there is nothing to resend, so the upload fails; a
                // failed check in the last allowed round fails it too.
                if (received == null || mCheckRounds >= MAX_CHECK_ROUNDS) {
                    fail(new IOException("upload check failed"));
                    return;
                }
                // Sends again what the server lacks.
                List<Segment> missing = new ArrayList<>();
                for (Segment segment : mSegments.values()) {
                    if (!received.contains(segment.getIndex())) {
                        missing.add(segment);
                    }
                }
                UploadLogUtils.recordServerNotReceivedSegmentCount(mLog, missing.size());
                // Replaced with the server's list, so a segment taken as received from the config
                // but reported missing is really sent this time.
                mReceived.clear();
                mReceived.addAll(received);
                for (Segment segment : missing) {
                    // The old result is removed so the next check waits for the new answer. With 5
                    // segments and index 2 missing, 4 results stay until segment 2 answers.
                    mResults.remove(segment.getIndex());
                    send(segment);
                }
                // Covers a round in which nothing was resent.
                checkIfAllSent();
            }

            @Override
            public void onCheckCanceled(String reason) {
            }

            @Override
            public void onCheckFailed(Exception e) {
                fail(e);
            }
        });
    }

    private void finish(UploadResultChecker.CheckResult result) {
        mDone = true;
        mLog.traceLog().recordTraceEnd(UploadLog.TRACE_UPLOADER);
        // Stops the segment uploader without notifying or interrupting; fail asks for an
        // interrupt.
        mSegmentUploader.cancel(false, false, "finished");
        if (mListener != null) {
            mListener.onUploadFinished(result.getUploadResult());
        }
        mListener = null;
    }

    private void fail(Exception e) {
        if (mDone || mCanceled) {
            return;
        }
        mDone = true;
        mLog.traceLog().recordTraceEnd(UploadLog.TRACE_UPLOADER);
        mSegmentUploader.cancel(false, true, "failed");
        if (mListener != null) {
            mListener.onUploadFailed(e);
        }
        mListener = null;
    }

    @Override
    public void cancel(boolean notify, boolean mayInterruptIfRunning, String reason) {
        // Once the upload has ended, cancel does nothing, so no cancel callback follows a finish
        // or a failure.
        if (mCanceled || mDone) {
            return;
        }
        mCanceled = true;
        mSegmentUploader.cancel(notify, mayInterruptIfRunning, reason);
        mChecker.cancel(notify, mayInterruptIfRunning, reason);
        mLog.traceLog().recordTraceEnd(UploadLog.TRACE_UPLOADER);
        if (notify && mListener != null) {
            mListener.onUploadCanceled(reason);
        }
        mListener = null;
    }

    @Override
    public boolean isCanceled() {
        return mCanceled;
    }

    public static final class Factory implements Uploader.Factory {
        @Override
        public Uploader create(Config config, UploadLog log) {
            return new RealUploader(config, log);
        }
    }
}
