/*
 * Decodes the first video track of a URI onto a Surface made from the given SurfaceTexture,
 * polling a MediaCodec with zero timeouts. pumpOnce is the step both public calls repeat: it feeds
 * at most one extractor sample, gathers free input and ready output buffer indices into two
 * queues, and releases the oldest ready output. seek moves the extractor to the sync sample before
 * the target and pumps with every output rendered; drainToEnd pumps while dropping frames earlier
 * than that target. Once failed is set, both return at once.
 */
package com.weibo.planetvideo.composer.util;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Queue;

public class VideoDecoder {

    private MediaExtractor extractor = new MediaExtractor();

    private MediaCodec codec;

    /**
     * Indices handed out by the codec but not yet filled or released; flush invalidates them, so
     * they must be cleared with it.
     */
    private Queue<Integer> availableInputIndices;
    private Queue<Integer> availableOutputIndices;
    /**
     * Indexed by output buffer index, holding the BufferInfo captured when that buffer was
     * dequeued.
     */
    private MediaCodec.BufferInfo[] outputBufferInfos;

    private ByteBuffer[] inputBuffers;
    private ByteBuffer[] outputBuffers;

    private static MediaCodec.CryptoInfo cryptoInfo = new MediaCodec.CryptoInfo();

    private Handler callbackHandler;

    private Surface surface;


    public VideoDecoder(Context context, Uri videoUri, SurfaceTexture surfaceTexture) throws IOException {
        prepare(context, videoUri, surfaceTexture);
    }

    private void prepare(Context context, Uri videoUri, SurfaceTexture surfaceTexture) throws IOException {
        try {
            extractor.setDataSource(context, videoUri, null);
            int trackNum = extractor.getTrackCount();
            for(int i = 0; i < trackNum; i++) {
                extractor.unselectTrack(i);
            }
            for(int i = 0; i < trackNum; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                // A fresh Surface per candidate track; one not taken by a video track is released
                // at the end of that iteration.
                Surface surface = new Surface(surfaceTexture);
                boolean configResult = configureDecoder(format, surface, i);
                if(configResult) {
                    this.surface = surface;
                    break;
                }
                surface.release();
            }
            if(codec == null) {
                // No track was a video track. Field initializers run before the constructor body,
                // so this flag is not reset by the declaration of failed below.
                failed = true;
            }
        } catch (Exception e) {
            failed = true;
            // Frees whatever was created before the failure, then rethrows to the caller.
            release();
            throw e;
        }

    }


    public void seek(long tm) {
        if(failed) {
            return;
        }
        // flush is only called when some index is pending, and both queues are emptied with it.
        if(!availableInputIndices.isEmpty() || !availableOutputIndices.isEmpty()) {
            codec.flush();
            availableInputIndices.clear();
            availableOutputIndices.clear();
        }

        seekTimeUs = tm;
        // seeking false makes releaseOutput render every frame, including the sync frame before
        // tm.
        seeking = false;
        seekExtractor(tm);
        while (!pumpOnce()) {
        }
    }

    private synchronized void seekExtractor(long tm) {
        extractor.seekTo(tm, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
    }

    private OnOutputFormatListener formatListener = null;

    public interface OnOutputFormatListener {
        void onOutputFormatChanged(VideoDecoder decoder, MediaFormat format);
    }

    /**
     * Target of the last seek in microseconds; 0 until seek runs, so drainToEnd without a prior
     * seek renders the first decoded frame.
     */
    private long seekTimeUs = 0;
    /**
     * true in drain mode: releaseOutput drops frames earlier than seekTimeUs and pumpOnce skips
     * its repeated-sync-sample exit.
     */
    private boolean seeking = false;
    private boolean failed = false;

    public void drainToEnd() {
        if(failed) {
            return;
        }
        seeking = true;
        // Example: after seek(2_000_000), a frame at 1_960_000 is dropped and the loop ends once
        // the 2_000_000 frame is rendered, or at end of stream.
        while (!pumpOnce()) {
        }
    }

    /**
     * Last sync-sample time seen by pumpOnce; kept across calls to detect that the extractor has
     * stopped moving.
     */
    private long lastSampleTime = -1;

    private synchronized boolean pumpOnce() {
        boolean eOSSeen = (extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM;
        if (!eOSSeen) {
            int sampleFlags = extractor.getSampleFlags();
            // The extractor advances only when the sample was queued; with no free input buffer
            // the same sample is retried on the next call.
            if (queueInput(extractor, false, extractor.getSampleTime(), sampleFlags) ) {
                extractor.advance();
            }
            // Outside drain mode, pumping ends when the time read after a sync sample equals the
            // last recorded one, as happens when that sample could not be queued and the extractor
            // did not move.
            if(sampleFlags == MediaExtractor.SAMPLE_FLAG_SYNC) {
                long sampleTime = extractor.getSampleTime();
                if(lastSampleTime != sampleTime || seeking) {
                    lastSampleTime = sampleTime;
                } else {
                    return true;
                }
            }
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        peekOutput(bufferInfo);

        // 已到结尾且没有输出数据时直接结束
        if(bufferInfo.size <= 0 && eOSSeen) {
            return true;
        }

        // Done when a frame was rendered, or once the stream end is reached even if the released
        // frame was dropped.
        return releaseOutput(bufferInfo) || eOSSeen;
    }

    /**
     * Shares the monitor with pumpOnce and seekExtractor, so it cannot interleave with a pump step
     * on another thread.
     */
    public synchronized void release() {
        if(codec != null) {
            codec.stop();
            codec.release();
            codec = null;
        }
        callbackHandler = null;
        if(surface != null) {
            surface.release();
            surface = null;
        }
        if(extractor != null) {
            extractor.release();
        }
    }


    private boolean configureDecoder(MediaFormat format, Surface surface, int trackIndex) throws IOException {
        String mime = format.getString(MediaFormat.KEY_MIME);
        // Only tracks whose MIME type contains video/ are selected and decoded; others return
        // false so prepare tries the next.
        boolean matchVideo = mime.contains("video/");
        if (matchVideo) {
            extractor.selectTrack(trackIndex);

            MediaCodec localCodec = MediaCodec.createDecoderByType(mime);
            // Passing the surface makes the codec draw a decoded frame to it when that output
            // buffer is released with render true.
            localCodec.configure(format, surface, null, 0);

            codec = localCodec;
            codec.start();

            //noinspection deprecation
            inputBuffers = codec.getInputBuffers();
            //noinspection deprecation
            outputBuffers = codec.getOutputBuffers();
            outputBufferInfos = new MediaCodec.BufferInfo[outputBuffers.length];
            availableInputIndices = new ArrayDeque<>(outputBuffers.length);
            availableOutputIndices = new ArrayDeque<>(inputBuffers.length);

            return true;
        }
        return false;
    }

    private boolean queueInput(MediaExtractor extractor, boolean usingCrypto, long presentationTimeUs, int flags) {
        boolean accepted = false;
        if (!availableInputIndices.isEmpty()) {
            int inputIndex = availableInputIndices.remove();
            int size = extractor.readSampleData(inputBuffers[inputIndex], 0);
            // readSampleData returns a negative size when no sample remains, so the buffer is
            // queued flagged as end of stream.
            if(size <= 0) {
                flags |= MediaCodec.BUFFER_FLAG_END_OF_STREAM;
            }
            if (!usingCrypto) {
                codec.queueInputBuffer(inputIndex, 0, size, presentationTimeUs, flags);
            } else {
                extractor.getSampleCryptoInfo(cryptoInfo);
                codec.queueSecureInputBuffer(inputIndex, 0, cryptoInfo, presentationTimeUs, flags);
            }
            accepted = true;
        }
        return accepted;
    }

    private boolean peekOutput(MediaCodec.BufferInfo bufferInfo) {
        processBuffers();
        boolean peeked = false;
        if (!availableOutputIndices.isEmpty()) {
            int index = availableOutputIndices.peek();
            MediaCodec.BufferInfo info = outputBufferInfos[index];
            bufferInfo.set(info.offset, info.size, info.presentationTimeUs, info.flags);
            peeked = true;
        }
        return peeked;
    }

    private boolean releaseOutput(MediaCodec.BufferInfo bufferInfo) {
        if (!availableOutputIndices.isEmpty()) {
            int index = availableOutputIndices.remove();
            boolean render = true;
            // Renders unless in drain mode with the frame before seekTimeUs; bufferInfo is the
            // copy peekOutput took of this same head entry.
            if( !seeking || seekTimeUs <= bufferInfo.presentationTimeUs ) {
                codec.releaseOutputBuffer(index, render);
            } else {
                render = false;
                codec.releaseOutputBuffer(index, false);
            }
            return render;
        }
        return false;
    }

    private void processBuffers() {
        int index;
        // Zero timeouts return INFO_TRY_AGAIN_LATER at once, so each loop collects only what is
        // ready now.
        while ((index = codec.dequeueInputBuffer(0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            availableInputIndices.add(index);
        }

        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        while ((index = codec.dequeueOutputBuffer(bufferInfo, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
            switch (index) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED: {
                    //noinspection deprecation
                    outputBuffers = codec.getOutputBuffers();
                    outputBufferInfos = new MediaCodec.BufferInfo[outputBuffers.length];
                    availableOutputIndices.clear();
                    break;
                }
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    if(formatListener != null) {
                        this.callbackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                formatListener.onOutputFormatChanged(VideoDecoder.this, codec.getOutputFormat());
                            }
                        });
                    }
                    break;
                default: {
                    if (index >= 0) {
                        outputBufferInfos[index] = bufferInfo;
                        // A new BufferInfo is needed because the stored one stays in
                        // outputBufferInfos and the next dequeue would otherwise overwrite it.
                        bufferInfo = new MediaCodec.BufferInfo();
                        availableOutputIndices.add(index);
                    } else {
                        throw new IllegalStateException("Unknown status from dequeueOutputBuffer");
                    }
                    break;
                }
            }
        }
    }
}
