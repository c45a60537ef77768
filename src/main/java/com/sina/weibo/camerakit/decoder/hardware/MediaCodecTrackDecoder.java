/*
 * Base for single-track decoders. The constructor opens the file with MediaExtractor and selects
 * the first track whose MIME type starts with the given prefix. Subclasses then call configure,
 * after which callers run start and then readSample repeatedly. Each readSample call feeds at most
 * one compressed sample and takes at most one decoded buffer, which the subclass turns into a
 * WBSampleInfo. seek moves the extractor back to a sync sample and flushes a running codec, and
 * release frees both codec and extractor.
 */
package com.sina.weibo.camerakit.decoder.hardware;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.view.Surface;

import com.sina.weibo.camerakit.decoder.WBMediaSource;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes one track of a media file with MediaCodec, a sample at a time on the caller's thread.
 */
abstract class MediaCodecTrackDecoder {
    /**
     * Each dequeue waits up to 10 ms (10,000 µs), so one readSample call can block for about 20 ms
     * when no buffer is free.
     */
    private static final long TIMEOUT_US = 10_000;

    protected final WBMediaSource source;
    protected final MediaExtractor extractor = new MediaExtractor();
    protected MediaFormat format;
    protected MediaCodec codec;
    /**
     * inputDone is set once end of stream has been queued, and outputDone once it has come out;
     * seek resets both.
     */
    private boolean inputDone;
    private boolean outputDone;
    /**
     * Set by start so that seek flushes only a running codec, since MediaCodec.flush is valid only
     * after start.
     */
    private boolean started;

    MediaCodecTrackDecoder(WBMediaSource source, String mimePrefix) throws IOException {
        this.source = source;
        try {
            extractor.setDataSource(source.getPath());
        } catch (IOException e) {
            extractor.release();
            throw e;
        }
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat trackFormat = extractor.getTrackFormat(i);
            String mime = trackFormat.getString(MediaFormat.KEY_MIME);
            // The first match wins: in a file with two audio tracks, only the first is decoded.
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                format = trackFormat;
                break;
            }
        }
        // No matching track: the extractor is freed and an IOException names the prefix and the
        // path.
        if (format == null) {
            extractor.release();
            throw new IOException("no " + mimePrefix + " track in " + source.getPath());
        }
    }

    protected void configure(Surface surface) throws IOException {
        codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        // A null surface makes the codec hand out ByteBuffers; with a surface, frames are rendered
        // onto it.
        codec.configure(format, surface, null, 0);
    }

    public void start() {
        // Before configure the codec is null, and start does nothing.
        if (codec != null) {
            codec.start();
            started = true;
        }
    }

    /**
     * Moves to the sync sample at or before the time (µs, as the pipeline and MediaSampleFeeder take it).
     */
    public void seek(long timeUs) {
        extractor.seekTo(timeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        if (codec != null && started) {
            // The flush drops buffers queued before the seek, so older samples cannot come out
            // after it.
            codec.flush();
        }
        inputDone = false;
        outputDone = false;
    }

    /**
     * The next decoded sample, an end-of-stream sample at the end, or null when none is ready yet.
     */
    public WBSampleInfo readSample() throws Exception {
        // Also null after end of stream, until seek resets the flags.
        if (codec == null || outputDone) {
            return null;
        }
        if (!inputDone) {
            int inputIndex = codec.dequeueInputBuffer(TIMEOUT_US);
            if (inputIndex >= 0) {
                ByteBuffer input = codec.getInputBuffer(inputIndex);
                // A null input buffer is treated like the extractor's -1 at the end: an
                // end-of-stream buffer is queued.
                int size = input == null ? -1 : extractor.readSampleData(input, 0);
                if (size < 0) {
                    codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    inputDone = true;
                } else {
                    // The extractor's sample time becomes the presentation time the codec reports
                    // on output.
                    codec.queueInputBuffer(inputIndex, 0, size, extractor.getSampleTime(), 0);
                    extractor.advance();
                }
            }
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int outputIndex = codec.dequeueOutputBuffer(info, TIMEOUT_US);
        // Every negative index, whether try-again or a format or buffer change, yields null; the
        // caller calls again.
        if (outputIndex < 0) {
            return null;
        }
        WBSampleInfo sample = onOutput(outputIndex, info);
        // The end-of-stream flag can arrive on an empty buffer; the subclass still builds a
        // sample, which is marked here.
        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
            outputDone = true;
            sample.setEndOfStream(true);
        }
        return sample;
    }

    /**
     * Must give the codec buffer back and return a non-null sample, since readSample marks end of
     * stream on it.
     */
    protected abstract WBSampleInfo onOutput(int index, MediaCodec.BufferInfo info);

    public void release() {
        if (codec != null) {
            try {
                // stop throws IllegalStateException on a codec that was never started; it is
                // ignored so that release still runs.
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
            codec = null;
        }
        // The extractor is freed even if no codec was ever created.
        extractor.release();
    }
}
