package shadows.camerakit;

import com.sina.weibo.camerakit.encoder.software.WBFFmpegEncoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the ffmpeg encoder: there is no software encoder here, so it cannot be opened.
 */
@Implements(WBFFmpegEncoder.class)
public class ShadowWBFFmpegEncoder {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int nativeInit(String path, int width, int height, int fps, long bitrate,
                             int sampleRate, int channels, int audioBitrate) {
        return -1;
    }
}
