/*
 * The split runs on its own thread started by nativeStart, and every event reaches the real class
 * through its static postEventFromNative. nativeStop is seen only between segments and then gives
 * a cancel event instead of finish. A probe that throws leaves one segment with zero times, while
 * a failed read or write posts a failure.
 */
package shadows.camerakit;

import com.sina.weibo.camerakit.session.WBFFmpegMediaSplit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.HashMap;

/**
 * Stands in for the ffmpeg splitter. There is no demuxer here: the video (type 0) is cut into
 * one segment per muxerMode seconds of its real duration, each the matching share of the file's
 * real bytes; the audio (type 1) is one segment. Events as the native side posts them.
 */
@Implements(WBFFmpegMediaSplit.class)
public class ShadowWBFFmpegMediaSplit {
    private static final int START_EVENT = 0;
    private static final int SPLIT_PROGRESS = 1;
    private static final int SPLIT_FAILED = 2;
    private static final int SPLIT_FINISH = 3;
    private static final int SPLIT_CANCEL = 4;
    private static final int SPLIT_SEGMENT_EVENT = 5;

    @RealObject
    private WBFFmpegMediaSplit realObject;
    private Object thisRef;
    private String inputFile;
    private String outputDir;
    private int type;
    private int segmentSeconds;
    private volatile boolean stopped;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void nativeSetup(Object thisRef, String inputFile, String outputDir, int type, int muxer) {
        this.thisRef = thisRef;
        this.inputFile = inputFile;
        this.outputDir = outputDir;
        this.type = type;
        this.segmentSeconds = Math.max(1, muxer);
        ReflectionHelpers.setField(realObject, "mNativeContext", 1L);
    }

    @Implementation
    protected void nativeStart() {
        new Thread(this::run, "ShadowWBFFmpegMediaSplit").start();
    }

    @Implementation
    protected void nativeStop() {
        stopped = true;
    }

    @Implementation
    protected void nativeRelease() {
    }

    private void run() {
        post(START_EVENT, 0, null);
        try (RandomAccessFile in = new RandomAccessFile(inputFile, "r")) {
            double durationS;
            try {
                Mp4Probe probe = Mp4Probe.read(inputFile);
                durationS = (type == 1 ? probe.audioDurationMs : probe.videoDurationMs) / 1000.0;
            } catch (Exception e) {
                durationS = 0;
            }
            int count = type == 1 || durationS <= 0 ? 1 : (int) Math.ceil(durationS / segmentSeconds);
            long length = in.length();
            for (int i = 0; i < count; i++) {
                if (stopped) {
                    post(SPLIT_CANCEL, 0, null);
                    return;
                }
                long start = length * i / count;
                long end = length * (i + 1) / count;
                long begunAt = System.currentTimeMillis();
                File out = new File(outputDir, (type == 1 ? "audio_" : "video_") + i + ".mp4");
                try (FileOutputStream os = new FileOutputStream(out)) {
                    Mp4Probe.copy(in, start, end - start, os);
                }
                HashMap<String, String> segment = new HashMap<>();
                segment.put("fileOutputUrl", out.getAbsolutePath());
                segment.put("startPts", String.valueOf(durationS * i / count));
                segment.put("endPts", String.valueOf(durationS * (i + 1) / count));
                segment.put("startTimeStamp", String.valueOf(begunAt));
                segment.put("stopTimeStamp", String.valueOf(System.currentTimeMillis()));
                post(SPLIT_SEGMENT_EVENT, 0, segment);
                post(SPLIT_PROGRESS, (i + 1) * 100 / count, null);
            }
        } catch (Exception e) {
            post(SPLIT_FAILED, 0, null);
            return;
        }
        post(SPLIT_FINISH, 0, null);
    }

    private void post(int what, int arg1, Object obj) {
        ReflectionHelpers.callStaticMethod(WBFFmpegMediaSplit.class, "postEventFromNative",
                ClassParameter.from(Object.class, thisRef),
                ClassParameter.from(int.class, what),
                ClassParameter.from(int.class, arg1),
                ClassParameter.from(int.class, 0),
                ClassParameter.from(Object.class, obj));
    }
}
