/*
 * Video track decoder. prepare wraps the given SurfaceTexture in a Surface and configures the
 * codec to render onto it. Decoded frames stay on the surface, and each sample carries only size,
 * time and flags.
 */
package com.sina.weibo.camerakit.decoder.hardware;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import com.sina.weibo.camerakit.decoder.WBMediaSource;
import com.sina.weibo.camerakit.session.WBConfig;

import java.io.IOException;

/**
 * Decodes the video track onto a SurfaceTexture; each sample carries the frame's time.
 */
public class WBVideoDecoder extends MediaCodecTrackDecoder {
    private final WBConfig config;
    private Surface surface;

    public WBVideoDecoder(WBMediaSource source, WBConfig config) throws IOException {
        super(source, "video/");
        this.config = config;
    }

    public void prepare(SurfaceTexture surfaceTexture) throws IOException {
        // A null texture configures the codec without a surface.
        surface = surfaceTexture == null ? null : new Surface(surfaceTexture);
        configure(surface);
    }

    @Override
    protected WBSampleInfo onOutput(int index, MediaCodec.BufferInfo info) {
        // Renders only non-empty buffers, so an empty end-of-stream buffer is dropped rather than
        // drawn.
        codec.releaseOutputBuffer(index, info.size > 0);
        MediaCodec.BufferInfo copy = new MediaCodec.BufferInfo();
        copy.set(0, info.size, info.presentationTimeUs, info.flags);
        return new WBSampleInfo(WBSampleInfo.SampleType.VIDEO, copy);
    }

    @Override
    public void release() {
        // The codec is released first, then the surface it renders into.
        super.release();
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }
}
