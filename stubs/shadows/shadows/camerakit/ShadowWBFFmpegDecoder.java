package shadows.camerakit;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.sina.weibo.camerakit.decoder.software.WBFFmpegDecoder;
import com.sina.weibo.camerakit.encoder.software.WBFFmpegFrame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the ffmpeg decoder: the file's samples, read through the MP4 demuxer, come out in
 * time order as frames (1 video, 2 audio) from the start time for the duration asked, then an end
 * frame. Nothing is decoded: a video frame draws nothing, an audio frame carries its sample's own
 * bytes, kept by its native id until the ffmpeg encoder writes it.
 */
@Implements(WBFFmpegDecoder.class)
public class ShadowWBFFmpegDecoder {
    private static final AtomicLong NEXT_FRAME = new AtomicLong(1);
    private static final Map<Long, Object[]> AUDIO_FRAMES = new ConcurrentHashMap<>(); // bytes, ptsUs

    @RealObject
    private WBFFmpegDecoder realObject;
    private MediaExtractor extractor;
    private final Map<Integer, MediaFormat> formats = new HashMap<>();
    private long startUs;
    private long endUs;
    private int videoFrames;
    private int audioFrames;

    /** The bytes and time (µs) of an audio frame this decoder handed out, once. */
    static Object[] takeAudioFrame(long id) {
        return AUDIO_FRAMES.remove(id);
    }

    @Implementation
    protected boolean createDecoder(String url, double time, double duration) {
        if (!new File(url).isFile()) {
            return false;
        }
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(url);
        } catch (IOException e) {
            return false;
        }
        boolean video = false;
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            MediaFormat format = extractor.getTrackFormat(i);
            video |= format.getString(MediaFormat.KEY_MIME).startsWith("video/");
            formats.put(i, format);
            extractor.selectTrack(i);
        }
        startUs = (long) (time * 1_000_000);
        endUs = duration > 0 ? startUs + (long) (duration * 1_000_000) : Long.MAX_VALUE;
        ReflectionHelpers.setField(realObject, "mNativeContext", 1L);
        return video;
    }

    @Implementation
    protected int startNativeDecoder() {
        if (extractor == null) {
            return -1;
        }
        extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        return 0;
    }

    @Implementation
    protected void popFrame(WBFFmpegFrame frame) {
        while (extractor != null && extractor.getSampleTrackIndex() >= 0) {
            int track = extractor.getSampleTrackIndex();
            long ptsUs = extractor.getSampleTime();
            MediaFormat format = formats.get(track);
            if (ptsUs > endUs) {
                break;
            }
            ByteBuffer sample = ByteBuffer.allocate(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
            int size = extractor.readSampleData(sample, 0);
            extractor.advance();
            if (ptsUs < startUs) {
                continue; // before the start: decoded and dropped, as a seek to a key frame does
            }
            long id = NEXT_FRAME.getAndIncrement();
            ReflectionHelpers.setField(frame, "nativeFrameClassId", id);
            ReflectionHelpers.setField(frame, "pts", ptsUs - startUs);
            if (format.getString(MediaFormat.KEY_MIME).startsWith("video/")) {
                ReflectionHelpers.setField(frame, "mediaType", 1);
                ReflectionHelpers.setField(frame, "width", format.getInteger(MediaFormat.KEY_WIDTH));
                ReflectionHelpers.setField(frame, "height", format.getInteger(MediaFormat.KEY_HEIGHT));
                videoFrames++;
            } else {
                byte[] bytes = new byte[size];
                sample.get(bytes);
                AUDIO_FRAMES.put(id, new Object[]{bytes, ptsUs - startUs});
                ReflectionHelpers.setField(frame, "mediaType", 2);
                audioFrames++;
            }
            return;
        }
        ReflectionHelpers.setField(frame, "eof", true);
    }

    @Implementation
    protected void updateTexture(long timeOut, int textureId) {
        // nothing is drawn: the texture stays blank
    }

    @Implementation
    protected boolean stopNativeDecoder(boolean requestStop) {
        return extractor != null;
    }

    @Implementation
    protected boolean releaseNative() {
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
        return true;
    }

    @Implementation
    protected Object getNativeLog() {
        HashMap<String, String> log = new HashMap<>();
        log.put("decode_video_frames", String.valueOf(videoFrames));
        log.put("decode_audio_frames", String.valueOf(audioFrames));
        return log;
    }
}
