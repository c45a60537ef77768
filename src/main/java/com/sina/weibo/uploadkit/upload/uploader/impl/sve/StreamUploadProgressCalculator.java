/*
 * Turns per-segment progress of a stream upload into one fraction measured in playing time. Each
 * Factory create() returns a calculator with its own empty tally and the duration the factory was
 * given. Each call stores the segment's sent share under its index and returns the sum over the
 * duration.
 */
package com.sina.weibo.uploadkit.upload.uploader.impl.sve;

import com.sina.weibo.uploadkit.upload.uploader.Uploader;

import java.util.HashMap;
import java.util.Map;

/**
 * Progress by time: each video segment weighs its span (s) over the video's duration (ms).
 */
public class StreamUploadProgressCalculator implements Uploader.ProgressCalculator {
    private final long mDuration;
    private final Map<Integer, Float> mSent = new HashMap<>();

    private StreamUploadProgressCalculator(long duration) {
        mDuration = duration;
    }

    @Override
    public synchronized float onSegmentProgress(Uploader.Segment segment, float progress) {
        StreamVideoSegment s = (StreamVideoSegment) segment;
        // Segments of type 1 add nothing to the tally, but the current total is still returned for
        // them.
        if (s.getType() != 1) {
            // The span is scaled by 1000 to match mDuration; e.g. a 2.0 to 5.5 segment at 0.5
            // gives 3.5 × 1000 × 0.5 = 1750, which alone against a duration of 7000 yields 0.25.
            mSent.put(s.getIndex(), (float) ((s.getEndTime() - s.getStartTime()) * 1000 * progress));
        }
        if (mDuration <= 0) {
            return 0;
        }
        float sent = 0;
        for (Float ms : mSent.values()) {
            sent += ms;
        }
        return Math.min(1f, sent / mDuration);
    }

    public static class Factory implements Uploader.ProgressCalculator.Factory {
        private final long mDuration;

        public Factory(long duration) {
            mDuration = duration;
        }

        @Override
        public Uploader.ProgressCalculator create() {
            return new StreamUploadProgressCalculator(mDuration);
        }
    }
}
