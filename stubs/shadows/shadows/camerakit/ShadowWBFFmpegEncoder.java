package shadows.camerakit;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.sina.weibo.camerakit.encoder.software.WBFFmpegEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;

/**
 * Stands in for the ffmpeg encoder: the MP4 is written through the device's muxer (a real MP4,
 * see ShadowMp4MediaMuxer), an H.264 track of the size asked and, with a sample rate, an AAC
 * track. Nothing is compressed: each video frame read back comes out as 8 bytes holding its time,
 * a key frame each second; audio (PCM pushed in, or the ffmpeg decoder's frames) is written as
 * its bytes.
 */
@Implements(WBFFmpegEncoder.class)
public class ShadowWBFFmpegEncoder {
    @RealObject
    private WBFFmpegEncoder realObject;
    private MediaMuxer muxer;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private long lastKeyUs = -1;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected synchronized int nativeInit(String path, int width, int height, int fps, long bitrate,
                                          int sampleRate, int channels, int audioBitrate) {
        try {
            muxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            videoTrack = muxer.addTrack(MediaFormat.createVideoFormat("video/avc", width, height));
            if (sampleRate > 0) {
                audioTrack = muxer.addTrack(MediaFormat.createAudioFormat("audio/mp4a-latm", sampleRate, channels));
            }
            muxer.start();
        } catch (Exception e) {
            return -1;
        }
        ReflectionHelpers.setField(realObject, "mNativeContext", 1L);
        return 0;
    }

    @Implementation
    protected synchronized int nativeEncodeVideo(ByteBuffer rgba, int width, int height, long ptsUs) {
        boolean key = lastKeyUs < 0 || ptsUs - lastKeyUs >= 1_000_000;
        if (key) {
            lastKeyUs = ptsUs;
        }
        return write(videoTrack, ByteBuffer.allocate(8).putLong(0, ptsUs), 8, ptsUs, key ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
    }

    @Implementation
    protected synchronized int nativeEncodeAudio(ByteBuffer pcm, int size, long ptsUs) {
        return write(audioTrack, pcm, size, ptsUs, MediaCodec.BUFFER_FLAG_KEY_FRAME);
    }

    @Implementation
    protected synchronized void nativeWriteFrame(long nativeFrame) {
        Object[] frame = ShadowWBFFmpegDecoder.takeAudioFrame(nativeFrame);
        if (frame != null) {
            byte[] bytes = (byte[]) frame[0];
            write(audioTrack, ByteBuffer.wrap(bytes), bytes.length, (Long) frame[1], MediaCodec.BUFFER_FLAG_KEY_FRAME);
        }
    }

    private int write(int track, ByteBuffer data, int size, long ptsUs, int flags) {
        if (muxer == null || track < 0) {
            return -1;
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(data.position(), size, ptsUs, flags);
        muxer.writeSampleData(track, data, info);
        return 0;
    }

    @Implementation
    protected synchronized int nativeFinish(boolean emergency) {
        if (muxer == null) {
            return -1;
        }
        muxer.stop();
        muxer.release();
        muxer = null;
        return 0;
    }

    @Implementation
    protected synchronized void nativeRelease() {
        if (muxer != null) {
            muxer.release();
            muxer = null;
        }
    }
}
