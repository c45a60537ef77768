package shadows.camerakit;

import com.sina.weibo.camerakit.session.WBFFmpegUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Stands in for the ffmpeg helpers: the moov box is copied out of the file's real bytes and the
 * size read from the file; commands, fast-start and frame saves have no engine here and fail.
 */
@Implements(WBFFmpegUtils.class)
public class ShadowWBFFmpegUtils {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String nativeRunCMD(String[] commands, int timeout) {
        return "failed";
    }

    @Implementation
    protected static int nativeExtractMoov(String src, String dst) {
        try {
            return Mp4Probe.extractMoov(src, dst);
        } catch (Exception e) {
            return -1;
        }
    }

    @Implementation
    protected static long nativeGetFileSize(String path) {
        File file = new File(path);
        return file.exists() ? file.length() : -1;
    }

    @Implementation
    protected static int qtFastStart(String src, String dst) {
        return -1;
    }

    @Implementation
    protected static int saveFrame(String path, int width, int height, int flag) {
        return 0;
    }
}
