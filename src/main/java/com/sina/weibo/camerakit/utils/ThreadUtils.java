/*
 * Collects camera helpers: 16-alignment and rounding, shrinking sizes to the GPU texture limit,
 * fitting output sizes to 9:16 or to a minimum short edge, posting to the main thread or a lazily
 * started worker thread, EXIF orientation, bitmap decoding with memory retries, and file copying.
 * The texture helpers share scaleWithinLimit, which returns null when no scaling is needed. The
 * worker thread and its handler are static state created once by ensureWorkerThread.
 */
package com.sina.weibo.camerakit.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.opengl.GLES10;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.sina.weibo.camerakit.session.image.ImageInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class ThreadUtils {
    /**
     * Created by ensureWorkerThread on first use. Tasks posted through workerHandler run one at a
     * time on its looper.
     */
    private static HandlerThread workerThread;
    private static Handler workerHandler;

    public static final float roundToThousandth(float f) {
        // For example, 1.23456 becomes round(1234.56) = 1235, and then 1.235.
        return Math.round(f * 1000) / (float)1000;
    }

    public static int alignTo16(int source) {
        // Rounds up to a multiple of 16 with integer division: 100 gives 115 / 16 = 7, times 16 =
        // 112, and 112 stays 112.
        return (source + 15) / 16 * 16;
    }

    public static Bitmap cropToMaxTexture(Bitmap bitmap) {
        // Crops the top-left region rather than scaling, so content beyond the limit is cut off.
        // Null means the bitmap already fits or no limit could be read, and the caller then keeps
        // the original.
        int[] textureSize = scaleToMaxTexture(bitmap.getWidth(), bitmap.getHeight());
        if (textureSize == null) {
            return null;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, textureSize[0], textureSize[1]);
    }

    public static int[] scaleToMaxTexture(int width, int height) {
        int[] maxTextureSize = new int[1];
        // Reads the limit from the GL context current on the calling thread. If the value stays 0,
        // scaleWithinLimit returns null.
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        return scaleWithinLimit(maxTextureSize, width, height);
    }

    public static int[] scaleToDeviceTexture(int width, int height) {
        int[] maxTextureSize = null;
        // From Lollipop on, the limit comes from a temporary EGL context, so no context has to be
        // current. Older versions query GLES10 on whatever context is current.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            maxTextureSize = queryMaxTextureSizeEgl();
        } else {
            maxTextureSize = getMaxTextureSizeGles10();
        }
        return scaleWithinLimit(maxTextureSize, width, height);
    }

    private static int[] scaleWithinLimit(int[] maxTextureSize, int width, int height) {
        // Null means no change: the limit is missing or zero, or the longer side already fits.
        if (maxTextureSize == null || maxTextureSize[0] == 0 || Math.max(height, width) <= maxTextureSize[0]) {
            return null;
        }

        int[] textureSize = new int[]{width, height};

        // Sets the longer side to the limit and derives the other side from the height/width
        // ratio, truncating. With a limit of 4096, 3000x6000 gives 2048x4096 and 8000x2000 gives
        // 4096x1024. Square inputs take the else branch.
        float hw = height * 1.0f / width ;
        if (height > width) {
            textureSize[1] = maxTextureSize[0];
            textureSize[0] = (int) (textureSize[1] / hw);
        } else {
            textureSize[0] = maxTextureSize[0];
            textureSize[1] = (int) (textureSize[0] * hw);

        }
        return textureSize;
    }

    /**
     * 按9:16的宽高比调整尺寸
     */
    public static Pair<Integer, Integer> fitAspect16x9(int width, int height, int maxSize) {
        // The ratio 0.5625 is 9/16. A relatively wider frame keeps its width, clamped to
        // 360..maxSize, and gets a 16-aligned 16/9 height. A narrower frame keeps its height, at
        // least 640 and at most the aligned height of a maxSize-wide frame, and gets a 16-aligned
        // 9/16 width. An exact 9:16 input is returned unchanged.
        float ratio = (float) (width) / (float) (height);
        if (ratio > 0.5625f) {
            // 宽高比大于9:16
            if (width < 360) {
                width = 360;
            } else if (width > maxSize) {
                width = maxSize;
            }
            // For example, with maxSize 720, 1080x1080 clamps the width to 720 and gives height
            // 1280. The width itself is not aligned in this branch.
            height = (int)(width * 16 / 9f);

            height = ThreadUtils.alignTo16(height);
        } else if (ratio < 0.5625f) {
            // 宽高比小于9:16
            if (height < 640) {
                height = 640;
            } else {
                if (height > ThreadUtils.alignTo16((int) (maxSize * 16f / 9f))) {
                    height = ThreadUtils.alignTo16((int) (maxSize * 16f / 9f));
                }
            }
            // For example, with maxSize 720, 300x1000 keeps height 1000 because it is under the
            // 1280 cap. The width is (int) 562.5 = 562, aligned up to 576.
            width = (int)(height * 9 / 16f);

            width = ThreadUtils.alignTo16(width);
        }
        return new Pair<>(width, height);
    }

    public static Pair<Integer, Integer> fitSizeAligned(int width, int height, int maxSize) {
        // Fits the shorter edge into 360..maxSize, scales the longer edge by the same factor,
        // keeps the orientation and aligns both edges to 16. For example, with maxSize 720,
        // 200x300 gives 360x540, which becomes 368x544.
        float min = Math.min(width, height);
        float max = Math.max(width, height);
        final float keyEdge;
        final float otherEdge;
        if (min < 360) {
            keyEdge = 360;
            otherEdge = max * keyEdge / min;
        } else if (min > maxSize) {
            keyEdge = maxSize;
            otherEdge = max * keyEdge / min;
        } else {
            keyEdge = min;
            otherEdge = max;
        }
        if (width <= height) {
            width = (int) keyEdge;
            height = (int) otherEdge;
        } else {
            width = (int) otherEdge;
            height = (int) keyEdge;
        }

        width = ThreadUtils.alignTo16(width);
        height = ThreadUtils.alignTo16(height);
        return new Pair<>(width, height);
    }

    public static void postToMainThread(Context context, Runnable runnable) {
        if (null != context && null != runnable) {
            // Creates a new Handler on the main looper for each call. A null context or runnable
            // is ignored.
            new Handler(context.getMainLooper()).post(runnable);
        }
    }

    public static void postToMainThread(Runnable runnable) {
        if (null != runnable) {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    public static void removeFromWorker(Runnable runnable) {
        ensureWorkerThread();
        workerHandler.removeCallbacks(runnable);
    }

    public static Handler getWorkerHandler() {
        ensureWorkerThread();
        return workerHandler;
    }

    /**
     * Synchronized so that concurrent first calls start only one thread. Each worker method calls
     * this before using workerHandler.
     */
    private static synchronized void ensureWorkerThread() {
        if (null == workerThread) {
            workerThread = new HandlerThread("movieeffects");
            workerThread.start();
            workerHandler = new Handler(workerThread.getLooper());
        }
    }

    public static void postToWorker(Runnable runnable) {
        ensureWorkerThread();
        workerHandler.post(runnable);
    }

    public static void setExifOrientation(String path, int rotation, boolean mirror) throws IOException {
        ExifInterface exifInterface = new ExifInterface(path);
        // Set orientation
        switch (rotation) {
            case 90:
                if (mirror) {
                    exifInterface
                            .setAttribute(ExifInterface.TAG_ORIENTATION,
                                    Integer.toString(ExifInterface.ORIENTATION_ROTATE_270));
                } else {
                    exifInterface
                            .setAttribute(ExifInterface.TAG_ORIENTATION,
                                    Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
                }
                break;
            case 180:
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_ROTATE_180));
                break;
            case 270:
                if (mirror) {
                    exifInterface
                            .setAttribute(ExifInterface.TAG_ORIENTATION,
                                    Integer.toString(ExifInterface.ORIENTATION_ROTATE_90));
                } else {
                    exifInterface
                            .setAttribute(ExifInterface.TAG_ORIENTATION,
                                    Integer.toString(ExifInterface.ORIENTATION_ROTATE_270));
                }
                break;
            case 0:
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_NORMAL));
                break;
            default:
                exifInterface.setAttribute(ExifInterface.TAG_ORIENTATION, Integer.toString(ExifInterface.ORIENTATION_NORMAL));
                break;
        }
        exifInterface.saveAttributes();
    }

    public static Bitmap decodeBitmapSafely(ImageInfo info) {
        if (info == null || TextUtils.isEmpty(info.getPath())) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 内存不足时加倍采样率重试，最小阈值100px
        while (true) {
            try {
                return BitmapFactory.decodeFile(info.getPath(), options);
            } catch (OutOfMemoryError e) {
                // inSampleSize starts at 0, which BitmapFactory treats as 1, so the first retry
                // uses 2.
                options.inSampleSize = options.inSampleSize == 0 ? 2 : options.inSampleSize * 2;
                if (info.getHeight() / options.inSampleSize < 100 || info.getWidth() / options.inSampleSize < 100) {
                    return null;
                }
            }
        }
    }

    private static int[] getMaxTextureSizeGles10() {
        int[] maxTextureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
        return maxTextureSize;
    }

    private static int[] queryMaxTextureSizeEgl() {
        // Makes a throwaway 64x64 pbuffer surface and context current on the calling thread, reads
        // GL_MAX_TEXTURE_SIZE, then unbinds, destroys them and terminates the display. Afterwards
        // the thread has no current EGL context, even if it had one before.
        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
        
        /*
         * Initialize EGL for this context.
         */
        egl.eglInitialize(display, new int[2]);
        
        // Asks for an RGB, level-0 config that supports pbuffer surfaces, and only the first match
        // is used.
        int[] configSpec = new int[]{
                0x303F, 0x308E, // EGL_COLOR_BUFFER_TYPE, EGL_RGB_BUFFER
                EGL10.EGL_LEVEL, 0,
                EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                EGL10.EGL_NONE};
        
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfig = new int[1];
        egl.eglChooseConfig(display, configSpec, configs, 1, numConfig);
        int mEGLConfNumber = numConfig[0];
        EGLConfig mEGLConf = configs[0];

        int[] attrib_list = new int[]{
                EGL10.EGL_WIDTH, 64,
                EGL10.EGL_HEIGHT, 64,
                EGL10.EGL_NONE};
        EGLSurface drawSurface =
                egl.eglCreatePbufferSurface(display, mEGLConf,
                        attrib_list);
        
        int[] contextAttrs = new int[]{
                0x3098, 1,
                EGL10.EGL_NONE};

        EGLContext eglcontext = egl.eglCreateContext(display, mEGLConf, EGL10.EGL_NO_CONTEXT, contextAttrs);
        egl.eglMakeCurrent(display, drawSurface, drawSurface, eglcontext);
        
        // Query the max texture size on the temporary context
        int[] textureSize = new int[1];
        GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, textureSize, 0);
        // Release the temporary context

        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        // Destroy all data
        egl.eglDestroySurface(display, drawSurface);
        egl.eglDestroyContext(display, eglcontext);
        egl.eglTerminate(display);
        return textureSize;
    }

    /**
     *
     * 文件拷贝
     * @param srcPath 原文件路径
     * @param dstPath 目标文件路径
     * @return 返回值: false when the source cannot be read or the target cannot be written
     */
    public static boolean copyFile(String srcPath, String dstPath) {

        // Copies through buffered streams in 5 KB chunks and truncates an existing target. Any
        // exception, such as a missing source or an unwritable target, returns false. The finally
        // block closes the streams and ignores errors from closing.
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;

        try {

            fileInputStream = new FileInputStream(srcPath);
            bufferedInputStream = new BufferedInputStream(fileInputStream);

            fileOutputStream = new FileOutputStream(dstPath);
            bufferedOutputStream = new BufferedOutputStream(fileOutputStream);

            byte[] buf = new byte[5*1024]; // 5k buffer
            int len = -1;
            while ((len = bufferedInputStream.read(buf)) != -1) {
                bufferedOutputStream.write(buf, 0, len);
            }
            // Flushing inside the try makes a failed final write return false, because errors
            // raised while closing are swallowed.
            bufferedOutputStream.flush();
            return true;

        } catch (Exception e) {
            return false;
        } finally {
            try {

                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                    bufferedInputStream = null;
                }

                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                    bufferedOutputStream = null;
                }

                if (fileOutputStream != null) {
                    fileOutputStream.close();
                    fileOutputStream = null;
                }

                if (fileInputStream != null) {
                    fileInputStream.close();
                    fileInputStream = null;
                }
            } catch (Exception e2) {
            }
        }
    }
}
