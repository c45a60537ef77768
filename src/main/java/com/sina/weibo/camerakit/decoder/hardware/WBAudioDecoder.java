/*
 * Audio track decoder. prepare configures the codec without a surface, and each decoded PCM buffer
 * is copied out before the codec buffer goes back.
 */
package com.sina.weibo.camerakit.decoder.hardware;

import android.media.MediaCodec;

import com.sina.weibo.camerakit.decoder.WBMediaSource;
import com.sina.weibo.camerakit.session.WBConfig;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Decodes the audio track to PCM; each sample holds its own copy of the data.
 */
public class WBAudioDecoder extends MediaCodecTrackDecoder {
    private final WBConfig config;

    public WBAudioDecoder(WBMediaSource source, WBConfig config) throws IOException {
        super(source, "audio/");
        this.config = config;
    }

    public void prepare() throws IOException {
        configure(null);
    }

    @Override
    protected WBSampleInfo onOutput(int index, MediaCodec.BufferInfo info) {
        ByteBuffer output = codec.getOutputBuffer(index);
        // The copy is sized to info.size, clamped at 0, so an empty end-of-stream buffer gives an
        // empty copy.
        ByteBuffer copy = ByteBuffer.allocate(Math.max(info.size, 0));
        if (output != null && info.size > 0) {
            // For offset 16 and size 4096, bytes 16 to 4111 are copied, and flip leaves the copy
            // readable from 0.
            output.position(info.offset);
            output.limit(info.offset + info.size);
            copy.put(output);
            copy.flip();
        }
        // Released only after the copy, because the codec may reuse this buffer.
        codec.releaseOutputBuffer(index, false);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        // Offset 0, because the data in the copy starts at position 0; size, time and flags are
        // kept.
        bufferInfo.set(0, info.size, info.presentationTimeUs, info.flags);
        WBSampleInfo sample = new WBSampleInfo(WBSampleInfo.SampleType.AUDIO, bufferInfo);
        sample.setBuffer(copy);
        return sample;
    }
}
