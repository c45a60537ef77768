/*
 * Pulls compressed samples of one media type out of a file with MediaExtractor on a background
 * thread, and keeps a short queue of them for a consumer that polls takeSample. The constructor
 * picks the matching track, records its MIME type, duration and largest sample size, and then
 * starts the thread that runs run(). That loop reads samples only after resume has set running,
 * and only while at most 10 are queued and no end of stream has been read; otherwise it waits on
 * lock until resume, pause or takeSample wakes it. seek moves the extractor and empties the queue.
 * The thread releases the extractor and ends for good once paused, or once the end-of-stream
 * sample has been queued and taken.
 */
package com.sina.weibo.camerakit.decoder.hardware;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.sina.weibo.camerakit.decoder.WBMediaSource;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

public final class MediaSampleFeeder implements Runnable {

    /**
     * Monitor for the running and paused flags and for the feeder thread's wait and notify.
     */
    private final Object lock = new Object();
    private MediaExtractor extractor = null;
    /**
     * Shared between the feeder thread and callers; each add, remove and clear is done while
     * holding this queue's own monitor.
     */
    private ArrayDeque<WBSampleInfo> sampleQueue = new ArrayDeque<WBSampleInfo>();
    /**
     * Set by readSample when the extractor returns no data, which stops further reads; seek clears
     * it.
     */
    protected boolean endOfStream = false;
    protected volatile boolean paused;
    private volatile boolean running;
    private String mimeType = "";
    private long durationUs;
    /**
     * Capacity of the buffer given to each sample, 16 KiB unless the track format sets
     * KEY_MAX_INPUT_SIZE.
     */
    private int maxInputSize = 16 * 1024;
    /**
     * Until the track scan has finished, the public methods return at once and takeSample returns
     * null.
     */
    private boolean initialized = false;
    /**
     * Set when reading from the extractor throws; takeSample then throws on every call.
     */
    private boolean failed = false;

    public MediaSampleFeeder(final WBMediaSource source, WBSampleInfo.SampleType sampleType) throws IOException {

        extractor = new MediaExtractor();
        extractor.setDataSource(source.getPath());

        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);

            if (sampleType.equals(WBSampleInfo.SampleType.VIDEO)) {

                if (mime.startsWith("video/")) {
                    // Scaled by 1000 so that it compares with the time that seek passes to
                    // MediaExtractor.seekTo, which takes microseconds.
                    durationUs = source.getTrackInfo().video_duration * 1000;
                    mimeType = mime;

                    // Every track of the wanted kind is selected; the duration, MIME type and size
                    // kept are those of the last one in track order.
                    extractor.selectTrack(i);

                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    }
                }

            } else if (sampleType.equals(WBSampleInfo.SampleType.AUDIO)) {
                if (mime.startsWith("audio/")) {
                    durationUs = source.getTrackInfo().audio_duration * 1000;
                    mimeType = mime;

                    extractor.selectTrack(i);

                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        maxInputSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
                    }
                }
            }

        }

        // Set before the thread starts so that readSample does not return early on the first pass.
        initialized = true;
        synchronized (lock) {
            new Thread(this, getClass().getSimpleName()).start();
        }
    }

    public void seek(long time) {
        if (!initialized) {
            return;
        }

        if (extractor != null) {
            // Times of zero or below, or past durationUs, are ignored. A seek lands on the sync
            // sample at or before the given time, and drops the samples (and any end of stream)
            // queued from before it.
            if (time > 0 && time <= durationUs) {
                // Holding the extractor monitor, which run also holds around readSample, keeps a
                // seek from landing in the middle of a read.
                synchronized (extractor) {
                    extractor.seekTo(time, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                    synchronized (sampleQueue) {
                        sampleQueue.clear();
                        endOfStream = false;
                    }
                }
            }
        }
    }

    /**
     * Must be called before any sample is read, because run reads only while running is true.
     */
    public void resume() {
        if (!initialized) {
            return;
        }

        synchronized (lock) {
            running = true;
            paused = false;
            lock.notifyAll();
        }
    }

    /**
     * Once the loop sees paused, it releases the extractor and the thread ends; resume does not
     * start a new thread. notifyAll wakes a waiting loop so that it notices.
     */
    public void pause() {
        if (!initialized) {
            return;
        }

        synchronized (lock) {
            if (paused) {
                return;
            }
            paused = true;
            lock.notifyAll();
        }
    }

    private void releaseExtractor() {
        if (!initialized) {
            return;
        }

        if (extractor != null) {
            try {
                // Any error from release is swallowed so that the feeder thread can still finish.
                extractor.release();
            } catch (final Exception e) {
            }
        }

    }

    private void readSample() {

        if (!initialized) {
            return;
        }

        WBSampleInfo sampleInfo = null;
        // Each sample gets its own BufferInfo and a newly allocated buffer, so samples already
        // queued never share memory with later reads.
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        if (mimeType.startsWith("audio/")) {
            sampleInfo = new WBSampleInfo(WBSampleInfo.SampleType.AUDIO, bufferInfo);
        } else if (mimeType.startsWith("video/")) {
            sampleInfo = new WBSampleInfo(WBSampleInfo.SampleType.VIDEO, bufferInfo);
        }

        if (sampleInfo != null) {
            sampleInfo.setBuffer(ByteBuffer.allocate(maxInputSize));
            final int size;
            try {
                // Any exception marks the feeder failed and queues nothing; the next takeSample
                // throws.
                size = extractor.readSampleData(sampleInfo.getBuffer(), 0);
            } catch (Exception e) {
                failed = true;
                return;
            }

            final int flags;
            try {
                // Only the key-frame bit of the extractor flags is kept.
                flags = extractor.getSampleFlags() & (MediaCodec.BUFFER_FLAG_KEY_FRAME);
            } catch (Exception e) {
                failed = true;
                return;
            }

            // A size of zero or less, such as -1 when no samples remain, queues an empty sample
            // flagged BUFFER_FLAG_END_OF_STREAM with time 0 and stops further reads.
            if (size > 0) {
                bufferInfo.set(0, size, extractor.getSampleTime(), flags);
            } else {
                bufferInfo.set(0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                endOfStream = true;
            }

            synchronized (sampleQueue) {
                sampleQueue.addLast(sampleInfo);
            }
            extractor.advance();
        }

    }

    /**
     * Returns the oldest queued sample, or null when none is ready, so callers poll. The failure
     * check comes before the initialized check.
     */
    public WBSampleInfo takeSample() throws Exception {
        if (failed) {
            throw new Exception("track exception");
        }
        if (!initialized) {
            return null;
        }

        synchronized (lock) {
            // Wakes the feeder so that it can refill the queue.
            lock.notifyAll();
            synchronized (sampleQueue) {
                if (!sampleQueue.isEmpty()) {
                    return sampleQueue.removeFirst();
                }
            }
        }

        return null;
    }

    @Override
    public void run() {
        // The thread clears paused as its first step, so a pause made before it starts is undone.
        synchronized (lock) {
            paused = false;
            lock.notify();
        }

        while (true) {

            final boolean canReadSample;
            final boolean paused;

            synchronized (lock) {
                // Reads while the queue holds 10 or fewer samples, so it can grow to 11; for
                // example, with 10 queued, one more is read.
                canReadSample = sampleQueue.size() <= 10 && running && !endOfStream;
                paused = this.paused;
            }

            // Exits when paused, or when end of stream has been read and the consumer has drained
            // the queue, including the end-of-stream sample.
            if (paused || (endOfStream && sampleQueue.isEmpty())) {
                releaseExtractor();
                break;
            }

            if (canReadSample) {
                synchronized (extractor) {
                    readSample();
                }
            } else {
                synchronized (lock) {
                    // Waits only if no resume, pause or takeSample came since the check above.
                    if (!this.paused && !(endOfStream ? sampleQueue.isEmpty() : sampleQueue.size() <= 10 && running)) {
                        try {
                            lock.wait();
                        } catch (final InterruptedException e) {
                            // An interrupt ends the loop at once; this path skips
                            // releaseExtractor.
                            break;
                        }
                    }
                }
            }
        }
        // Leaves paused set after the loop, so a later pause call returns early.
        synchronized (lock) {
            paused = true;
        }

    }
}
