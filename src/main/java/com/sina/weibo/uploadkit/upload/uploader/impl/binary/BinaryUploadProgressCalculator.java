/*
 * Turns per-segment upload progress into one whole-file fraction measured in bytes. The Factory
 * keeps the file length, so each create() yields a calculator with its own empty tally. Each
 * onSegmentProgress call records that segment's bytes sent, then returns the sum over every
 * segment seen so far divided by the length.
 */
package com.sina.weibo.uploadkit.upload.uploader.impl.binary;

import com.sina.weibo.uploadkit.upload.uploader.Uploader;

import java.util.HashMap;
import java.util.Map;

/**
 * Progress by bytes: each chunk weighs its size over the file length.
 */
public class BinaryUploadProgressCalculator implements Uploader.ProgressCalculator {
    private final long mFileLength;
    private final Map<Integer, Float> mSent = new HashMap<>();

    private BinaryUploadProgressCalculator(long fileLength) {
        mFileLength = fileLength;
    }

    @Override
    public synchronized float onSegmentProgress(Uploader.Segment segment, float progress) {
        BinarySegment s = (BinarySegment) segment;
        // Keyed by segment index, so a repeat report for a segment replaces its earlier figure
        // instead of adding to it; e.g. a 400-byte segment at 0.5 counts 200.
        mSent.put(s.getIndex(), s.getSize() * progress);
        if (mFileLength <= 0) {
            return 0;
        }
        float sent = 0;
        for (Float bytes : mSent.values()) {
            sent += bytes;
        }
        // E.g. 200 and 600 bytes sent of a 1000-byte file give 0.8; the cap keeps the result at 1
        // even if segment sizes sum past the length.
        return Math.min(1f, sent / mFileLength);
    }

    public static class Factory implements Uploader.ProgressCalculator.Factory {
        private final long mFileLength;

        public Factory(long fileLength) {
            mFileLength = fileLength;
        }

        @Override
        public Uploader.ProgressCalculator create() {
            return new BinaryUploadProgressCalculator(mFileLength);
        }
    }
}
