package com.sina.weibo.camerakit.encoder.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Changes the speed of what is recorded: video times through VideoSpeedHelper, 16-bit PCM
 * audio by resampling (a faster speed keeps fewer samples, a slower one repeats them).
 */
public class SpeedUtils {
    private final float speed;
    private final boolean videoEnabled;
    private final boolean audioEnabled;
    private final int channels;
    private final VideoSpeedHelper videoHelper;
    private double audioPosition;

    public SpeedUtils(float speed, boolean enableVideo, int fps, boolean enableAudio, int sampleRate, int channels) {
        this.speed = speed > 0 ? speed : 1f;
        this.videoEnabled = enableVideo;
        this.audioEnabled = enableAudio;
        this.channels = Math.max(1, channels);
        this.videoHelper = new VideoSpeedHelper(this.speed, fps);
    }

    /**
     * Seconds in, seconds out; the video keeps its times when its speed is 1.
     */
    public VideoSpeedHelper.TimedFrame mapTime(float presentationTime) {
        if (!videoEnabled) {
            return new VideoSpeedHelper.TimedFrame(true, presentationTime);
        }
        return videoHelper.mapTime(presentationTime);
    }

    /**
     * The recorded PCM as the chunks to encode.
     */
    public List<SpeedChunk> split(byte[] pcm) {
        List<SpeedChunk> chunks = new ArrayList<>();
        if (pcm == null || pcm.length == 0) {
            return chunks;
        }
        if (!audioEnabled) {
            chunks.add(new SpeedChunk(ByteBuffer.wrap(pcm), pcm.length));
            return chunks;
        }
        int frameBytes = 2 * channels;
        int inFrames = pcm.length / frameBytes;
        ByteBuffer in = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer out = ByteBuffer.allocate((int) (inFrames / speed + 2) * frameBytes).order(ByteOrder.LITTLE_ENDIAN);
        // audioPosition carries the fraction over, so chunks join without a gap.
        while (audioPosition < inFrames) {
            int frame = (int) audioPosition;
            for (int c = 0; c < channels; c++) {
                out.putShort(in.getShort((frame * channels + c) * 2));
            }
            audioPosition += speed;
        }
        audioPosition -= inFrames;
        out.flip();
        chunks.add(new SpeedChunk(out, out.limit()));
        return chunks;
    }

    public void reset() {
        videoHelper.reset();
        audioPosition = 0;
    }

    public static class SpeedChunk {
        public final ByteBuffer buffer;
        public final int size;

        public SpeedChunk(ByteBuffer buffer, int size) {
            this.buffer = buffer;
            this.size = size;
        }
    }
}
