package shadows.camerakit;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.sina.weibo.camerakit.session.WBFFmpegTranscoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Stands in for the ffmpeg transcoder: the source's samples, read through the MP4 demuxer in time
 * order from its shown start, are written through the device's muxer as ShadowWBFFmpegEncoder
 * writes them: an H.264 track of the size asked, each frame 8 bytes holding its time (nothing is
 * compressed, so no bitrate is kept to) and a key frame where the source has one, and the audio,
 * where the source has it, as it is. The events are those the native side posts (start, progress,
 * stop 0 when done or -1 when stopped, error).
 */
@Implements(WBFFmpegTranscoder.class)
public class ShadowWBFFmpegTranscoder {
    private static final int EVENT_START = 0;
    private static final int EVENT_STOP = 1;
    private static final int EVENT_PROGRESS = 2;
    private static final int EVENT_ERROR = 3;

    @RealObject
    private WBFFmpegTranscoder realObject;
    private Object weakObj;
    private String inputPath;
    private String outputPath;
    private int width;
    private int height;
    private volatile boolean stopped;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected boolean nativeCreate(Object weakObj, String inputPath, String outputPath, int bitrate, int width, int height) {
        if (!new File(inputPath).exists()) {
            return false;
        }
        this.weakObj = weakObj;
        this.inputPath = inputPath;
        this.outputPath = outputPath;
        this.width = width;
        this.height = height;
        ReflectionHelpers.setField(realObject, "mNativeContext", 1L);
        return true;
    }

    @Implementation
    protected int nativeStart() {
        if (weakObj == null) {
            return -1;
        }
        new Thread(this::run, "ShadowWBFFmpegTranscoder").start();
        return 0;
    }

    @Implementation
    protected int nativeStop(boolean success) {
        stopped = true;
        return 0;
    }

    @Implementation
    protected boolean nativeRelease() {
        return true;
    }

    private void run() {
        post(EVENT_START, 0);
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(inputPath);
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int[] tracks = new int[extractor.getTrackCount()];
            boolean[] video = new boolean[tracks.length];
            long durationUs = 0;
            int maxSize = 8;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                video[i] = mime.startsWith("video/");
                durationUs = Math.max(durationUs, format.getLong(MediaFormat.KEY_DURATION));
                maxSize = Math.max(maxSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                tracks[i] = muxer.addTrack(video[i] ? MediaFormat.createVideoFormat(mime, width, height) : format);
                extractor.selectTrack(i);
            }
            muxer.start();
            ByteBuffer sample = ByteBuffer.allocate(maxSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            int lastPercent = -1;
            for (int track; (track = extractor.getSampleTrackIndex()) >= 0; extractor.advance()) {
                if (stopped) {
                    muxer.release();
                    post(EVENT_STOP, -1);
                    return;
                }
                long ptsUs = extractor.getSampleTime();
                if (ptsUs < 0) {
                    continue; // before the shown start (an AAC encoder's priming), as ffmpeg drops it
                }
                sample.clear();
                int size = video[track] ? 8 : extractor.readSampleData(sample, 0);
                if (video[track]) {
                    sample.putLong(0, ptsUs); // encoded at the size asked, as ShadowWBFFmpegEncoder's frames are
                }
                info.set(0, size, ptsUs,
                        (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0);
                muxer.writeSampleData(tracks[track], sample, info);
                int percent = durationUs == 0 ? 100 : (int) Math.min(100, ptsUs * 100 / durationUs);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    post(EVENT_PROGRESS, percent);
                }
            }
            muxer.stop();
            muxer.release();
        } catch (Exception e) {
            if (muxer != null) {
                muxer.release();
            }
            post(EVENT_ERROR, 0);
            return;
        } finally {
            extractor.release();
        }
        post(EVENT_STOP, 0);
    }

    private void post(int what, int arg1) {
        ReflectionHelpers.callStaticMethod(WBFFmpegTranscoder.class, "postEventFromNative",
                ClassParameter.from(Object.class, weakObj),
                ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, null));
    }
}
