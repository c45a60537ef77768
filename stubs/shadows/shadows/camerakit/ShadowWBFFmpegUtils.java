package shadows.camerakit;

import android.opengl.GLES20;

import com.sina.weibo.camerakit.session.WBFFmpegUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

/**
 * Stands in for the ffmpeg helpers: the moov box is copied out of the file's real bytes and the
 * size read from the file; commands and fast-start have no engine here and fail. A frame save
 * reads the current GL framebuffer back and writes it as a JPEG of the size asked for (nothing is
 * drawn here, so it is blank).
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
        if (width <= 0 || height <= 0) {
            return -1;
        }
        ByteBuffer rgba = ByteBuffer.allocateDirect(width * height * 4);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, rgba);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int i = ((height - 1 - y) * width + x) * 4;
                image.setRGB(x, y, (rgba.get(i) & 0xff) << 16 | (rgba.get(i + 1) & 0xff) << 8 | (rgba.get(i + 2) & 0xff));
            }
        }
        try {
            return ImageIO.write(image, "jpg", new File(path)) ? 1 : -1;
        } catch (Exception e) {
            return -1;
        }
    }
}
