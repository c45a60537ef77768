/*
 * Declares the contract shared by video and audio encoders: a lifecycle of prepare, start, stop,
 * release and destroy; wiring to an EGL context and renderer; muting; and submission of decoded
 * samples or frames. It also exposes a log model and a duration estimate for a media source.
 */
package com.sina.weibo.camerakit.encoder;

import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;

import com.sina.weibo.camerakit.decoder.WBMediaSource;
import com.sina.weibo.camerakit.decoder.hardware.WBSampleInfo;

import java.io.IOException;

/**
 * video和audio编码器的抽象
 */

public interface Encoder {
    void prepare() throws IOException;

    void setEglContext(EGLContext eglContext, GLSurfaceView.Renderer renderer);

    void start() throws IOException;

    void stop();

    void release();

    /**
     * Frees the codecs, the muxer and the render thread.
     */
    void destroy();

    void setMuted(boolean mute);

    boolean isRunning();

    WBEncoderLogModel getLogModel();

    void encodeSample(WBSampleInfo sampleInfo) throws Exception;

    void encodeFrame(WBSampleInfo sampleInfo) throws Exception;

    double estimateDuration(WBMediaSource mediaSource);
}
