/*
 * Records an MP4 through native ffmpeg code. prepare initializes the native side and allocates a
 * direct RGBA buffer sized to the frame. setEglContext sets up an offscreen renderer, and while a
 * frame is drawn on that thread encodeFrame or writeFrame reads it back with glReadPixels and
 * hands it to native code. Audio arrives either as PCM through encodeSample or as decoder frames
 * through writeFrame. setMuted finishes the file once, and is also reached by an end-of-stream
 * sample or an EOF frame. destroy releases the renderer and, when the context field is non-zero,
 * the native side.
 */
package com.sina.weibo.camerakit.encoder.software;

import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.sina.weibo.camerakit.config.EncoderConfigBuilder;
import com.sina.weibo.camerakit.decoder.WBFrameBuffer;
import com.sina.weibo.camerakit.decoder.WBMediaSource;
import com.sina.weibo.camerakit.decoder.hardware.WBSampleInfo;
import com.sina.weibo.camerakit.encoder.Encoder;
import com.sina.weibo.camerakit.encoder.EncoderListener;
import com.sina.weibo.camerakit.encoder.RenderHandler;
import com.sina.weibo.camerakit.encoder.WBAudioEncoderParam;
import com.sina.weibo.camerakit.encoder.WBEncoderLogModel;
import com.sina.weibo.camerakit.encoder.WBVideoEncoderParam;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes an MP4 with the bundled ffmpeg: frames drawn offscreen are read back as RGBA and
 * encoded natively; audio comes as PCM samples or as the ffmpeg decoder's own frames.
 * Encoder's calls as HardwareEncoder takes them.
 */
public class WBFFmpegEncoder implements Encoder {
    static {
        // The three native libraries are loaded in this order when the class is first used.
        System.loadLibrary("yuv");
        System.loadLibrary("weiboffmpeg");
        System.loadLibrary("mediapro");
    }

    private final String path;
    private final WBVideoEncoderParam videoParam;
    private final WBAudioEncoderParam audioParam;
    private final EncoderListener listener;
    private final WBEncoderLogModel logModel = new WBEncoderLogModel();
    private long mNativeContext;
    private RenderHandler renderHandler;
    private ByteBuffer pixels;
    private volatile boolean running;
    /**
     * Written by the encoding thread and read by estimateDuration, hence volatile.
     */
    private volatile long lastVideoPtsUs;
    private boolean stopped;

    public WBFFmpegEncoder(EncoderConfigBuilder builder, EncoderListener listener) {
        this(builder.getPath(), builder.getVideoParam(), builder.getAudioParam(), listener);
    }

    public WBFFmpegEncoder(String path, WBVideoEncoderParam videoParam, WBAudioEncoderParam audioParam,
                           EncoderListener listener) {
        this.path = path;
        this.videoParam = videoParam;
        this.audioParam = audioParam;
        this.listener = listener;
    }

    @Override
    public void prepare() throws IOException {
        int sampleRate = audioParam == null ? 0 : audioParam.getSampleRate();
        // Audio gets at least one channel: 0 becomes 1; with no audio parameters every audio value
        // is 0.
        int channels = audioParam == null ? 0 : Math.max(1, audioParam.getAudioChannels());
        int audioBitrate = audioParam == null ? 0 : audioParam.getBitrate();
        // Native init returns 0 on success; any other value fails prepare.
        if (nativeInit(path, videoParam.getWidth(), videoParam.getHeight(), videoParam.getFps(),
                (long) videoParam.getBitrate(), sampleRate, channels, audioBitrate) != 0) {
            throw new IOException("ffmpeg encoder init failed: " + path);
        }
        // Four bytes per pixel: 1280×720 needs 3,686,400 bytes. Until prepare allocates it,
        // encodeVideo cannot run.
        pixels = ByteBuffer.allocateDirect(videoParam.getWidth() * videoParam.getHeight() * 4).order(ByteOrder.nativeOrder());
        if (listener != null) {
            listener.onVideoEncoderPrepared();
        }
    }

    @Override
    public void setEglContext(EGLContext eglContext, GLSurfaceView.Renderer renderer) {
        renderHandler = RenderHandler.create("FFmpegEncoderRender");
        // The offscreen surface has the video's size, so one full-frame read fills pixels exactly.
        renderHandler.setupOffscreen(eglContext, videoParam.getWidth(), videoParam.getHeight(), eglContext != null, renderer);
    }

    @Override
    public void start() throws IOException {
        running = true;
        logModel.markStartTime();
        if (audioParam != null && listener != null) {
            listener.onAudioEncoderStarted();
        }
    }

    /**
     * Ends the audio input.
     */
    @Override
    public void stop() {
    }

    /**
     * Draws the next frame offscreen.
     */
    @Override
    public void release() {
        if (renderHandler != null) {
            renderHandler.requestFrame();
        }
    }

    @Override
    public void destroy() {
        // Marked not running first, so isRunning turns false before teardown.
        running = false;
        if (renderHandler != null) {
            renderHandler.release();
            renderHandler = null;
        }
        if (mNativeContext != 0) {
            nativeRelease();
        }
    }

    /**
     * Closes the file; the listener hears whether it was written whole.
     */
    @Override
    public synchronized void setMuted(boolean emergency) {
        // Synchronized with this flag, the file is finished once even when an EOF frame and an
        // outside call both arrive.
        if (stopped) {
            return;
        }
        stopped = true;
        running = false;
        int result = nativeFinish(emergency);
        if (listener != null) {
            // Reports success only when native finish returned 0 and the stop was not an
            // emergency.
            listener.onEncoderStopped(result == 0 && !emergency);
        }
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public WBEncoderLogModel getLogModel() {
        return logModel;
    }

    @Override
    public void encodeSample(WBSampleInfo sampleInfo) throws Exception {
        // Empty or missing buffers are skipped without error and are not counted.
        if (sampleInfo.getBuffer() == null || sampleInfo.getBufferInfo().size <= 0) {
            return;
        }
        if (nativeEncodeAudio(sampleInfo.getBuffer(), sampleInfo.getBufferInfo().size, sampleInfo.getPresentationTimeUs()) != 0) {
            throw new Exception("ffmpeg audio encode failed");
        }
        logModel.incrementAudioFrameCount();
    }

    /**
     * Called while a frame is drawn: reads it back and encodes it.
     */
    @Override
    public void encodeFrame(WBSampleInfo sampleInfo) throws Exception {
        if (sampleInfo.isEndOfStream()) {
            // An end-of-stream sample finishes the file normally.
            setMuted(false);
            return;
        }
        encodeVideo(sampleInfo.getPresentationTimeUs());
    }

    private void encodeVideo(long ptsUs) throws Exception {
        pixels.clear();
        // Reads the framebuffer bound in the current GL context, so this must run on the render
        // thread while the frame is drawn; GL returns rows starting at the bottom.
        GLES20.glReadPixels(0, 0, videoParam.getWidth(), videoParam.getHeight(), GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        // Stored before encoding, so progress advances even if this frame fails.
        lastVideoPtsUs = ptsUs;
        if (nativeEncodeVideo(pixels, videoParam.getWidth(), videoParam.getHeight(), lastVideoPtsUs) != 0) {
            throw new Exception("ffmpeg video encode failed");
        }
        logModel.incrementVideoFrameCount();
        if (listener != null) {
            listener.onFinishFrame();
        }
    }

    /**
     * Writes a frame the ffmpeg decoder made: an audio frame as it is, a video frame (called while
     * it is drawn) read back and encoded.
     */
    public void writeFrame(WBFrameBuffer frame) {
        WBFFmpegFrame ffmpegFrame = frame.getFrame();
        if (ffmpegFrame == null) {
            return;
        }
        if (ffmpegFrame.isEOF()) {
            setMuted(false);
        } else if (ffmpegFrame.getMediaType() == 2) {
            // The audio frame goes to native code by its id; Java copies nothing.
            nativeWriteFrame(ffmpegFrame.getNativeFrameClassId());
            logModel.incrementAudioFrameCount();
        } else if (ffmpegFrame.getMediaType() == 1) {
            try {
                // A failed video frame is dropped and the export goes on.
                encodeVideo(ffmpegFrame.getPts());
            } catch (Exception e) {
                // the frame is lost: the software export ignores its renderer's errors
            }
        }
    }

    @Override
    public double estimateDuration(WBMediaSource mediaSource) {
        if (mediaSource == null || mediaSource.getTrackInfo() == null || mediaSource.getTrackInfo().file_duration <= 0) {
            // No source or no positive duration gives 0 progress.
            return 0;
        }
        // pts in µs over 1000 is compared with file_duration, treated as milliseconds: 5,000,000
        // µs against 10,000 gives 50, capped at 100.
        return Math.min(100.0, lastVideoPtsUs / 1000.0 * 100.0 / mediaSource.getTrackInfo().file_duration);
    }

    private native int nativeInit(String path, int width, int height, int fps, long bitrate,
                                  int sampleRate, int channels, int audioBitrate);

    private native int nativeEncodeVideo(ByteBuffer rgba, int width, int height, long ptsUs);

    private native int nativeEncodeAudio(ByteBuffer pcm, int size, long ptsUs);

    private native void nativeWriteFrame(long nativeFrame);

    /**
     * A result of 0 counts as success in setMuted.
     */
    private native int nativeFinish(boolean emergency);

    private native void nativeRelease();
}
