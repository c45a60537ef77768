/*
 * Runs a MediaCodec encoder whose output is pulled on its own thread and written as one track of a
 * SliceMuxer. A subclass's prepare must create codec before startEncoder starts it and the drain
 * thread. Producers then call frameAvailableSoon, which adds to pendingDrains under lock and wakes
 * run; each wake-up is spent on one drain pass that writes every ready output buffer. stopEncoder
 * either marks end of stream and asks for a last pass, which polls until the codec's end-of-stream
 * buffer, or sets the emergency flag that ends the loop at once. When the loop ends, run stops and
 * releases the codec and reports the outcome.
 */
package com.sina.weibo.camerakit.encoder.media;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * A MediaCodec encoder whose own thread drains the output into a SliceMuxer track. Subclasses
 * configure the codec and feed it.
 */
public abstract class MediaEncoder implements Runnable {
    /**
     * Wait per dequeue: 10,000 µs is 10 ms, so after end of stream a drain pass polls about every
     * 10 ms until the final buffer comes.
     */
    private static final long TIMEOUT_US = 10_000;

    /**
     * Hears an encoding track: made, started, one output written, finished.
     */
    public interface EncoderCallback {
        void onPrepare(MediaEncoder encoder);

        void onStarted();

        void onSampleDrained();

        void onFinished(boolean success);
    }

    protected final Object lock = new Object();
    protected final WeakReference<SliceMuxer> muxerRef;
    protected final EncoderCallback callback;
    protected MediaCodec codec;
    /**
     * Stays -1 until the codec reports its output format; while negative, samples are dropped and
     * the muxer is not told the track stopped.
     */
    private int trackIndex = -1;
    private boolean started;
    /**
     * Wake-ups not yet handled; a pass that finds nothing ready returns at once, so surplus counts
     * cost little.
     */
    private int pendingDrains;
    protected volatile boolean endOfStream;
    protected volatile boolean stopRequested;
    private volatile boolean failed;
    private volatile long lastTimestampUs;

    protected MediaEncoder(SliceMuxer muxer, EncoderCallback callback) {
        this.muxerRef = new WeakReference<>(muxer);
        this.callback = callback;
        // The muxer is called on directly, so it must not be null.
        muxer.registerTrack();
    }

    /**
     * Makes and configures the codec.
     */
    abstract void prepare() throws IOException;

    /**
     * Tells the codec no more input comes.
     */
    abstract void signalEndOfInput();

    void startEncoder() {
        synchronized (lock) {
            codec.start();
            started = true;
            // The thread is named after the subclass, e.g. "MediaVideoEncoder".
            new Thread(this, getClass().getSimpleName()).start();
        }
        if (callback != null) {
            callback.onStarted();
        }
    }

    /**
     * Output is ready or soon will be.
     */
    void frameAvailableSoon() {
        synchronized (lock) {
            // Signals before start or after an emergency stop are dropped, so no count builds up
            // that nothing will consume.
            if (!started || stopRequested) {
                return;
            }
            pendingDrains++;
            lock.notifyAll();
        }
    }

    /**
     * Ends the track; an emergency stop drops what the codec still holds.
     */
    void stopEncoder(boolean isEmergencyStop) {
        synchronized (lock) {
            // Only the first stop acts; later calls, of either kind, are ignored.
            if (!started || stopRequested || endOfStream) {
                return;
            }
            if (isEmergencyStop) {
                stopRequested = true;
            } else {
                endOfStream = true;
                signalEndOfInput();
                // The extra count forces one more pass; with endOfStream set, that pass keeps
                // polling past empty dequeues until the end-of-stream flag.
                pendingDrains++;
            }
            lock.notifyAll();
        }
    }

    long getTimestampUs() {
        return lastTimestampUs;
    }

    @Override
    public void run() {
        boolean success = true;
        while (true) {
            boolean drain;
            synchronized (lock) {
                if (stopRequested) {
                    break;
                }
                drain = pendingDrains > 0;
                if (drain) {
                    pendingDrains--;
                } else {
                    try {
                        // The 100 ms timeout makes the loop recheck stopRequested even when no
                        // notify arrives.
                        lock.wait(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
            // Draining outside the lock keeps frameAvailableSoon and stopEncoder from blocking
            // while the codec is dequeued.
            if (drain) {
                if (drain()) {
                    break;
                }
            }
        }
        SliceMuxer muxer = muxerRef.get();
        try {
            codec.stop();
        } catch (Exception e) {
            success = false;
        }
        // Release runs even when stop threw.
        codec.release();
        if (muxer != null && trackIndex >= 0) {
            try {
                muxer.onTrackStopped();
            } catch (Exception e) {
                success = false;
            }
        }
        if (callback != null) {
            // True only if stopping raised nothing, no write or dequeue failed, and the stop was
            // not an emergency.
            callback.onFinished(success && !failed && !stopRequested);
        }
    }

    /**
     * Writes what the codec has out; true once the end of the stream was written.
     */
    private boolean drain() {
        SliceMuxer muxer = muxerRef.get();
        if (muxer == null) {
            // Once the muxer is gone there is nowhere to write, so the thread ends.
            return true;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!stopRequested) {
            int index;
            try {
                index = codec.dequeueOutputBuffer(info, TIMEOUT_US);
            } catch (IllegalStateException e) {
                failed = true;
                return true;
            }
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    // Before end of stream, nothing ready means wait for the next signal.
                    return false;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = codec.getOutputFormat();
                trackIndex = muxer.addTrack(format);
                // When the muxer is not yet started, this thread waits on the muxer's monitor,
                // rechecking every 100 ms, and a stop request also ends the wait.
                if (!muxer.onTrackStarted()) {
                    synchronized (muxer) {
                        while (!muxer.isStarted() && !stopRequested) {
                            try {
                                muxer.wait(100);
                            } catch (InterruptedException e) {
                                return true;
                            }
                        }
                    }
                }
            } else if (index >= 0) {
                ByteBuffer data = codec.getOutputBuffer(index);
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // Codec config data is not written as a sample.
                    info.size = 0;
                }
                if (info.size > 0 && data != null && trackIndex >= 0) {
                    data.position(info.offset);
                    // Limits the buffer to the sample: offset 0, size 4096 gives position 0, limit
                    // 4096.
                    data.limit(info.offset + info.size);
                    try {
                        muxer.writeSample(trackIndex, data, info);
                        lastTimestampUs = info.presentationTimeUs;
                    } catch (Exception e) {
                        // A failed write is recorded but draining goes on, and the outcome reports
                        // failure.
                        failed = true;
                    }
                    if (callback != null) {
                        callback.onSampleDrained();
                    }
                }
                codec.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                }
            }
        }
        // Reached only after an emergency stop.
        return true;
    }
}
