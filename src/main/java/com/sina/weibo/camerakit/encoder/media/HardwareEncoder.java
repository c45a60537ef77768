/*
 * Connects one video track and at most one audio track to a shared SliceMuxer and reports
 * completion through EncoderListener. prepare builds the tracks and counts them in liveTracks.
 * Each track's onFinished lowers the count, and the call that reaches zero clears running and
 * reports success only if no track failed. start must follow prepare, since it throws when no
 * muxer exists. destroy drops the muxer, so a later prepare, after reconfigure, starts a new file.
 */
package com.sina.weibo.camerakit.encoder.media;

import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;

import com.sina.weibo.camerakit.decoder.WBMediaSource;
import com.sina.weibo.camerakit.decoder.hardware.WBSampleInfo;
import com.sina.weibo.camerakit.encoder.Encoder;
import com.sina.weibo.camerakit.encoder.EncoderListener;
import com.sina.weibo.camerakit.encoder.WBAudioEncoderParam;
import com.sina.weibo.camerakit.encoder.WBEncoderLogModel;
import com.sina.weibo.camerakit.encoder.WBVideoEncoderParam;
import com.sina.weibo.camerakit.session.OnSliceListener;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Writes an MP4 with MediaCodec: video drawn on the codec's surface, audio either encoded from
 * PCM or, when an exported source's audio is kept as it is, copied sample by sample. With
 * needSplit the file is cut into segments at key frames.
 *
 * <p>Encoder's calls as the sessions use them: release() draws the next frame, encodeFrame()
 * stamps it while it is drawn, stop() ends the audio input, setMuted(emergency) ends the
 * recording, destroy() frees everything.
 */
public class HardwareEncoder implements Encoder {
    private String path;
    private final WBMediaSource source;
    private WBVideoEncoderParam videoParam;
    private WBAudioEncoderParam audioParam;
    private EncoderListener listener;
    private final WBEncoderLogModel logModel = new WBEncoderLogModel();
    private SliceMuxer muxer;
    private MediaVideoEncoder videoEncoder;
    private MediaAudioEncoder audioEncoder;
    private TrackEncoder audioTrack;
    private OnSliceListener sliceListener;
    private boolean firstFrameDelayed;
    /**
     * Volatile, like the fields below, because track callbacks write it while callers, possibly on
     * other threads, read it.
     */
    private volatile boolean running;
    /**
     * Last video presentation time in microseconds, set for each frame in encodeFrame and read by
     * estimateDuration.
     */
    private volatile long lastVideoPtsUs;
    /**
     * Counts tracks that are prepared and not yet finished; when onFinished brings it to zero, the
     * encoding ends.
     */
    private final AtomicInteger liveTracks = new AtomicInteger();
    /**
     * Any track that reports failure clears this, and only prepare resets it, so one failed track
     * makes the whole result false.
     */
    private volatile boolean tracksSucceeded = true;

    /**
     * For an export of source to path.
     */
    public HardwareEncoder(String path, WBMediaSource source, WBVideoEncoderParam videoParam,
                           WBAudioEncoderParam audioParam, EncoderListener listener) {
        this.path = path;
        this.source = source;
        this.videoParam = videoParam;
        this.audioParam = audioParam;
        this.listener = listener;
    }

    /**
     * For a recording to path.
     */
    public HardwareEncoder(String path, WBVideoEncoderParam videoParam, WBAudioEncoderParam audioParam,
                           EncoderListener listener) {
        this(path, null, videoParam, audioParam, listener);
    }

    /**
     * For a recording whose path comes later with reconfigure.
     */
    public HardwareEncoder(WBVideoEncoderParam videoParam, EncoderListener listener) {
        this(null, null, videoParam, null, listener);
    }

    public void reconfigure(String path, WBVideoEncoderParam videoParam, WBAudioEncoderParam audioParam,
                            EncoderListener listener) {
        // Frees the current encoders and muxer first, so the next prepare opens the new path;
        // source keeps the value given at construction.
        destroy();
        this.path = path;
        this.videoParam = videoParam;
        this.audioParam = audioParam;
        this.listener = listener;
    }

    public void setSliceListener(OnSliceListener sliceListener) {
        this.sliceListener = sliceListener;
    }

    public void setFirstFrameDelayed(boolean firstFrameDelayed) {
        this.firstFrameDelayed = firstFrameDelayed;
    }

    private final MediaEncoder.EncoderCallback trackCallback = new MediaEncoder.EncoderCallback() {
        @Override
        public void onPrepare(MediaEncoder encoder) {
        }

        @Override
        public void onStarted() {
        }

        @Override
        public void onSampleDrained() {
        }

        @Override
        public void onFinished(boolean success) {
            if (!success) {
                tracksSucceeded = false;
            }
            // Only the call that brings the count to zero clears running and notifies the
            // listener.
            if (liveTracks.decrementAndGet() == 0) {
                running = false;
                if (listener != null) {
                    listener.onEncoderStopped(tracksSucceeded);
                }
            }
        }
    };

    @Override
    public void prepare() throws IOException {
        // Without a path (the path-less constructor before reconfigure), or with a muxer already
        // made, prepare does nothing, so a second call creates no second file.
        if (path == null || muxer != null) {
            return;
        }
        long start = System.currentTimeMillis();
        muxer = new SliceMuxer(path);
        // Reset before any track is created, so counts and failures from an earlier run do not
        // carry over.
        liveTracks.set(0);
        tracksSucceeded = true;
        videoEncoder = new MediaVideoEncoder(muxer, trackCallback, videoParam);
        videoEncoder.prepare();
        // Counted only after prepare returns; if it throws, the count stays unchanged and the
        // exception reaches the caller.
        liveTracks.incrementAndGet();
        logModel.setEncoderPrepareTimeVideo(System.currentTimeMillis() - start);
        if (source != null) {
            // An exported source's audio is copied as it is when it is active and not paused.
            // Paused audio is encoded again from PCM when audio settings exist, and a source with
            // no active audio gives a video-only file.
            if (source.hasActiveAudio() && !source.isPaused()) {
                audioTrack = new TrackEncoder(muxer, source, "audio/", trackCallback);
                audioTrack.startTrack();
                liveTracks.incrementAndGet();
            } else if (source.hasActiveAudio() && audioParam != null) {
                audioEncoder = new MediaAudioEncoder(muxer, trackCallback, audioParam);
                audioEncoder.prepare();
                liveTracks.incrementAndGet();
            }
        } else if (audioParam != null) {
            audioEncoder = new MediaAudioEncoder(muxer, trackCallback, audioParam);
            audioEncoder.prepare();
            liveTracks.incrementAndGet();
        }
        if (listener != null) {
            // Sent as soon as the video encoder is prepared, even for a video-only file.
            listener.onVideoEncoderPrepared();
        }
    }

    @Override
    public void setEglContext(EGLContext eglContext, GLSurfaceView.Renderer renderer) {
        if (videoEncoder != null) {
            videoEncoder.setEglContext(eglContext, renderer);
        }
    }

    @Override
    public void start() throws IOException {
        if (muxer == null) {
            throw new IOException("encoder not prepared");
        }
        // Slices only where someone hears of them; otherwise the file stays whole.
        muxer.configureSlicing(videoParam != null && videoParam.isNeedSplit() && sliceListener != null, sliceListener);
        logModel.markStartTime();
        running = true;
        videoEncoder.startEncoder();
        if (audioTrack != null) {
            audioTrack.startEncoder();
        }
        // Only the PCM encoder triggers onAudioEncoderStarted; a copied audio track starts without
        // a callback.
        if (audioEncoder != null) {
            audioEncoder.startEncoder();
            if (listener != null) {
                listener.onAudioEncoderStarted();
            }
        }
    }

    /**
     * Ends the audio input.
     */
    @Override
    public void stop() {
        // The false argument makes this a stop that is not an emergency, and the video track keeps
        // running.
        if (audioEncoder != null) {
            audioEncoder.stopEncoder(false);
        }
        if (audioTrack != null) {
            audioTrack.stopEncoder(false);
        }
    }

    /**
     * Draws the next video frame.
     */
    @Override
    public void release() {
        if (videoEncoder != null) {
            videoEncoder.requestFrame();
        }
    }

    @Override
    public void destroy() {
        // Stops every track as an emergency, then drops it; clearing muxer lets prepare run again.
        running = false;
        if (videoEncoder != null) {
            videoEncoder.stopEncoder(true);
            videoEncoder.releaseSurface();
            videoEncoder = null;
        }
        if (audioEncoder != null) {
            audioEncoder.stopEncoder(true);
            audioEncoder = null;
        }
        if (audioTrack != null) {
            audioTrack.stopEncoder(true);
            audioTrack = null;
        }
        muxer = null;
    }

    /**
     * Ends every track; an emergency stop drops what is not written yet.
     */
    @Override
    public void setMuted(boolean emergency) {
        if (videoEncoder != null) {
            videoEncoder.stopEncoder(emergency);
        }
        if (audioEncoder != null) {
            audioEncoder.stopEncoder(emergency);
        }
        if (audioTrack != null) {
            audioTrack.stopEncoder(emergency);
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
        if (audioTrack != null) {
            // For copied audio, an end-of-stream flag or an empty sample ends the track; for PCM
            // only the flag does, and an empty buffer queues nothing.
            if (sampleInfo.isEndOfStream() || sampleInfo.getBufferInfo().size <= 0) {
                audioTrack.stopEncoder(false);
            } else {
                audioTrack.encode(sampleInfo);
                logModel.incrementAudioFrameCount();
            }
        } else if (audioEncoder != null) {
            if (sampleInfo.isEndOfStream()) {
                audioEncoder.stopEncoder(false);
            } else {
                audioEncoder.encode(sampleInfo.getBuffer(), sampleInfo.getBufferInfo().size,
                        sampleInfo.getBufferInfo().presentationTimeUs);
                logModel.incrementAudioFrameCount();
            }
        }
    }

    @Override
    public void encodeFrame(WBSampleInfo sampleInfo) throws Exception {
        if (videoEncoder == null) {
            return;
        }
        // An end-of-stream sample finishes the video track normally instead of being stamped as a
        // frame.
        if (sampleInfo.isEndOfStream()) {
            videoEncoder.stopEncoder(false);
            return;
        }
        // Stored before the timestamp is passed on, so estimateDuration sees the latest frame.
        lastVideoPtsUs = sampleInfo.getBufferInfo().presentationTimeUs;
        videoEncoder.onFrameDrawn(lastVideoPtsUs);
        logModel.incrementVideoFrameCount();
        if (listener != null) {
            listener.onFinishFrame();
        }
    }

    /**
     * How far the video is written, in percent of the source's duration.
     */
    @Override
    public double estimateDuration(WBMediaSource mediaSource) {
        if (mediaSource == null || mediaSource.getTrackInfo() == null) {
            return 0;
        }
        // Video duration comes first and file duration is the fallback, both treated as
        // milliseconds; if both are zero or negative, the result is 0.
        long durationMs = mediaSource.getTrackInfo().video_duration;
        if (durationMs <= 0) {
            durationMs = mediaSource.getTrackInfo().file_duration;
        }
        if (durationMs <= 0) {
            return 0;
        }
        // Microseconds to milliseconds, then a percentage capped at 100. For example, a frame at
        // 2,500,000 µs in a 10,000 ms source gives 2,500 × 100 / 10,000 = 25.0.
        return Math.min(100.0, lastVideoPtsUs / 1000.0 * 100.0 / durationMs);
    }
}
