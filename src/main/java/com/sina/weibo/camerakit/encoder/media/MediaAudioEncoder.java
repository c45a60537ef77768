/*
 * Configures an AAC-LC MediaCodec encoder from the audio settings, using the default sample rate,
 * mono or the default bitrate when a setting is 0 or less. encode splits each PCM block across as
 * many codec input buffers as it needs and stamps each piece with its own time. signalEndOfInput
 * queues an empty buffer flagged as end of stream. The codec, callback, lock and stop flags are
 * inherited from MediaEncoder.
 */
package com.sina.weibo.camerakit.encoder.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.sina.weibo.camerakit.encoder.WBAudioEncoderParam;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * AAC from 16-bit PCM pushed in.
 */
class MediaAudioEncoder extends MediaEncoder {
    private static final String MIME = "audio/mp4a-latm";
    private static final long TIMEOUT_US = 10_000;

    private final WBAudioEncoderParam param;

    MediaAudioEncoder(SliceMuxer muxer, EncoderCallback callback, WBAudioEncoderParam param) {
        super(muxer, callback);
        this.param = param;
    }

    @Override
    void prepare() throws IOException {
        int sampleRate = param.getSampleRate() > 0 ? param.getSampleRate() : WBAudioEncoderParam.SAMPLE_RATE;
        int channels = param.getAudioChannels() > 0 ? param.getAudioChannels() : 1;
        MediaFormat format = MediaFormat.createAudioFormat(MIME, sampleRate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, param.getBitrate() > 0 ? param.getBitrate() : WBAudioEncoderParam.BIT_RATE);
        codec = MediaCodec.createEncoderByType(MIME);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        if (callback != null) {
            callback.onPrepare(this);
        }
    }

    /**
     * Queues size bytes of PCM stamped at presentationTimeUs; after any stop the PCM is dropped.
     */
    void encode(ByteBuffer pcm, int size, long presentationTimeUs) {
        if (endOfStream || stopRequested || pcm == null) {
            return;
        }
        int sampleRate = param.getSampleRate() > 0 ? param.getSampleRate() : WBAudioEncoderParam.SAMPLE_RATE;
        int channels = param.getAudioChannels() > 0 ? param.getAudioChannels() : 1;
        int offset = 0;
        while (offset < size) {
            int index = codec.dequeueInputBuffer(TIMEOUT_US);
            if (index < 0) {
                // With no free input buffer, frameAvailableSoon is called and the loop retries
                // until the codec frees one.
                frameAvailableSoon();
                continue;
            }
            ByteBuffer input = codec.getInputBuffer(index);
            int length = Math.min(input.remaining(), size - offset);
            // A duplicate reads the caller's bytes without moving the caller's position or limit;
            // offsets count from pcm.position().
            ByteBuffer slice = pcm.duplicate();
            slice.position(pcm.position() + offset);
            slice.limit(pcm.position() + offset + length);
            input.clear();
            input.put(slice);
            // Converts bytes to time for 16-bit samples, where bytes per second is 2 × channels ×
            // sampleRate. At 44,100 Hz mono, an offset of 8,192 bytes adds 8,192,000,000 / 88,200
            // = 92,879 µs, and the long cast keeps that product from overflowing an int.
            long chunkTimeUs = presentationTimeUs + (long) offset * 1_000_000L / (2L * channels * sampleRate);
            codec.queueInputBuffer(index, 0, length, chunkTimeUs, 0);
            offset += length;
        }
        frameAvailableSoon();
    }

    @Override
    void signalEndOfInput() {
        int index;
        while ((index = codec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
            frameAvailableSoon();
            // Called under lock from stopEncoder: waiting releases it so the drain thread can free
            // input buffers.
            try {
                lock.wait(10);
            } catch (InterruptedException e) {
                // An interruption returns without queuing the end-of-stream flag.
                return;
            }
        }
        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }
}
