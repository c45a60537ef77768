package shadows.camerakit;

import android.opengl.EGL14;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stands in for the device's EGL where Robolectric's ShadowEGL14 (a display, configs and contexts
 * that always succeed) hands every surface the same handle: each window or pbuffer surface gets
 * its own, keeps its size, and a swap on a codec's input surface hands the frame to that encoder
 * (ShadowSurfaceMediaCodec), stamped with the time set by eglPresentationTimeANDROID. Nothing is
 * drawn.
 */
@Implements(EGL14.class)
public class ShadowWindowEGL14 extends ShadowEGL14 {
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(100);
    private static final Map<Long, Window> SURFACES = new ConcurrentHashMap<>();

    private static final class Window {
        final Object window;
        final int width;
        final int height;
        volatile long presentationTimeNs = -1;

        Window(Object window, int width, int height) {
            this.window = window;
            this.width = width;
            this.height = height;
        }
    }

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay dpy, android.opengl.EGLConfig config,
                                                      Object win, int[] attribList, int offset) {
        ShadowSurfaceMediaCodec codec = ShadowSurfaceMediaCodec.forInputSurface(win);
        // A window that is not a codec's input surface gets a size of 0 x 0 in this stub, whereas
        // EGL takes a window surface's size from its native window.
        return surface(new Window(win, codec == null ? 0 : codec.width(), codec == null ? 0 : codec.height()));
    }

    @Implementation
    protected static EGLSurface eglCreatePbufferSurface(EGLDisplay dpy, android.opengl.EGLConfig config,
                                                       int[] attribList, int offset) {
        int width = 0;
        int height = 0;
        for (int i = offset; attribList != null && i + 1 < attribList.length && attribList[i] != EGL14.EGL_NONE; i += 2) {
            if (attribList[i] == EGL14.EGL_WIDTH) {
                width = attribList[i + 1];
            } else if (attribList[i] == EGL14.EGL_HEIGHT) {
                height = attribList[i + 1];
            }
        }
        return surface(new Window(null, width, height));
    }

    private static EGLSurface surface(Window window) {
        long handle = NEXT_HANDLE.getAndIncrement();
        SURFACES.put(handle, window);
        return ReflectionHelpers.callConstructor(EGLSurface.class, ClassParameter.from(long.class, handle));
    }

    @Implementation
    protected static boolean eglQuerySurface(EGLDisplay dpy, EGLSurface surface, int attribute, int[] value, int offset) {
        Window window = SURFACES.get(surface.getNativeHandle());
        if (window == null) {
            return false;
        }
        // Any attribute other than width and height reads 0 in this stub and still returns true,
        // whereas EGL reports that attribute's actual value for the surface.
        value[offset] = attribute == EGL14.EGL_WIDTH ? window.width : attribute == EGL14.EGL_HEIGHT ? window.height : 0;
        return true;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay dpy, EGLSurface surface) {
        Window window = SURFACES.get(surface.getNativeHandle());
        if (window == null) {
            return false;
        }
        ShadowSurfaceMediaCodec codec = ShadowSurfaceMediaCodec.forInputSurface(window.window);
        if (codec != null) {
            long ns = window.presentationTimeNs >= 0 ? window.presentationTimeNs : System.nanoTime();
            codec.onFrameSwapped(ns / 1000);
        }
        return true;
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay dpy, EGLSurface surface) {
        return SURFACES.remove(surface.getNativeHandle()) != null;
    }

    /** EGLExt's presentation time, kept for the surface's next swap. */
    @Implements(EGLExt.class)
    public static class ShadowEGLExt {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay dpy, EGLSurface surface, long time) {
            Window window = SURFACES.get(surface.getNativeHandle());
            if (window != null) {
                window.presentationTimeNs = time;
            }
            return window != null;
        }
    }
}
