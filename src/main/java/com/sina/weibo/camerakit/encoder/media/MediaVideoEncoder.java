/*
 * Encodes H.264 from frames a RenderHandler draws onto the codec's input surface. prepare builds
 * the format, creates the codec and its input surface, then calls onPrepare; setEglContext must
 * come after it, since it binds the renderer to that surface. Each drawn frame is stamped in
 * nanoseconds and wakes the base class's drain thread, and a normal stop releases the renderer
 * before the end of input is signalled.
 */
package com.sina.weibo.camerakit.encoder.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.sina.weibo.camerakit.encoder.RenderHandler;
import com.sina.weibo.camerakit.encoder.WBVideoEncoderParam;

import java.io.IOException;

/**
 * H.264 from frames a renderer draws on the codec's input surface.
 */
class MediaVideoEncoder extends MediaEncoder {
    private static final String MIME = "video/avc";

    private final WBVideoEncoderParam param;
    private Surface inputSurface;
    private RenderHandler renderHandler;

    MediaVideoEncoder(SliceMuxer muxer, EncoderCallback callback, WBVideoEncoderParam param) {
        super(muxer, callback);
        this.param = param;
    }

    @Override
    void prepare() throws IOException {
        // Clearing the low bit rounds an odd size down to even, e.g. 721 becomes 720.
        int width = param.getWidth() & ~1;
        int height = param.getHeight() & ~1;
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // With no bitrate given, four bits per pixel: 1280×720 gives 3,686,400 bits per second.
        int bitrate = param.getBitrate() > 0 ? (int) param.getBitrate() : width * height * 4;
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, param.getFps());
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, param.getGopSize());
        codec = MediaCodec.createEncoderByType(MIME);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        inputSurface = codec.createInputSurface();
        if (callback != null) {
            callback.onPrepare(this);
        }
    }

    void setEglContext(EGLContext sharedContext, GLSurfaceView.Renderer renderer) {
        renderHandler = RenderHandler.create("VideoEncoderRender");
        // The flag is true exactly when a shared context is passed.
        renderHandler.setupWindow(sharedContext, inputSurface, sharedContext != null, renderer);
    }

    /**
     * Draws one frame on the render thread.
     */
    void requestFrame() {
        if (renderHandler != null) {
            renderHandler.requestFrame();
        }
    }

    /**
     * Called while a frame is drawn: stamps it (µs) and wakes the drain.
     */
    void onFrameDrawn(long presentationTimeUs) {
        if (renderHandler != null) {
            // µs to ns: 33,333 µs becomes 33,333,000 ns.
            renderHandler.setPresentationTime(presentationTimeUs * 1000);
        }
        frameAvailableSoon();
    }

    /**
     * Ending the input first stops the render thread, so a frame still being drawn is swapped
     * onto the surface before the end of the stream.
     */
    @Override
    void stopEncoder(boolean isEmergencyStop) {
        if (!isEmergencyStop && renderHandler != null) {
            renderHandler.release();
            renderHandler = null;
        }
        super.stopEncoder(isEmergencyStop);
    }

    @Override
    void signalEndOfInput() {
        try {
            // Failure is ignored; the base class still marks end of stream and drains.
            codec.signalEndOfInputStream();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Releases the renderer too, for when no normal stop did.
     */
    void releaseSurface() {
        if (renderHandler != null) {
            renderHandler.release();
            renderHandler = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
