package shadows.camerakit;

import com.sina.weibo.camerakit.session.WBFFmpegTranscoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

/**
 * Stands in for the ffmpeg transcoder. There is no encoder here, so the stream is kept as it is:
 * the input's bytes are written to the output with the events the native side posts (start,
 * progress, stop 0 when done or -1 when stopped, error).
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
        try (RandomAccessFile in = new RandomAccessFile(inputPath, "r");
             FileOutputStream out = new FileOutputStream(outputPath)) {
            long length = in.length();
            byte[] buffer = new byte[64 * 1024];
            long done = 0;
            int lastPercent = -1;
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (stopped) {
                    post(EVENT_STOP, -1);
                    return;
                }
                out.write(buffer, 0, n);
                done += n;
                int percent = length == 0 ? 100 : (int) (done * 100 / length);
                if (percent != lastPercent) {
                    lastPercent = percent;
                    post(EVENT_PROGRESS, percent);
                }
            }
        } catch (Exception e) {
            post(EVENT_ERROR, 0);
            return;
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
