/*
 * Sets up an EGL display and a GLES 2 context with an 8-bit RGBA, recordable config, optionally
 * sharing another context, then makes window or pbuffer surfaces with that config. Each EglSurface
 * is an inner instance that uses the outer display and context for makeCurrent, swapBuffers, size
 * queries and release. After the core's release, mDisplay is EGL_NO_DISPLAY, so any surface call
 * made later targets no display.
 */
package com.sina.weibo.camerakit.utils;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

/**
 * An EGL display, context and config for GLES 2, optionally sharing another context, and the
 * window or offscreen surfaces drawn with it.
 */
public class EglCore {
    private EGLDisplay mDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext mContext = EGL14.EGL_NO_CONTEXT;
    private EGLConfig mConfig;

    public EglCore(EGLContext sharedContext, boolean withDepthBuffer, boolean useSharedContext) {
        // The given context is shared only when the flag is set and the context is non-null;
        // otherwise the new context stands alone.
        EGLContext share = useSharedContext && sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT;
        mDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // The major version goes to index 0 and the minor version to index 1 of the same array.
        if (!EGL14.eglInitialize(mDisplay, version, 0, version, 1)) {
            throw new RuntimeException("unable to initialize EGL14");
        }
        // EGL_RECORDABLE_ANDROID asks for a config whose surfaces can feed a video encoder's
        // input; the depth buffer is 16 bits only when requested, else none.
        int[] attribs = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_DEPTH_SIZE, withDepthBuffer ? 16 : 0,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // At most one matching config is asked for, and slot 0 becomes the config for the context
        // and every surface.
        EGL14.eglChooseConfig(mDisplay, attribs, 0, configs, 0, 1, numConfigs, 0);
        mConfig = configs[0];
        // Client version 2 matches the ES2 renderable bit requested in the config.
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        mContext = EGL14.eglCreateContext(mDisplay, mConfig, share, contextAttribs, 0);
    }

    public EGLDisplay getEGLDisplay() {
        return mDisplay;
    }

    public EGLContext getEGLContext() {
        return mContext;
    }

    public EglSurface createWindowSurface(Object surface) {
        int[] attribs = {EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(mDisplay, mConfig, surface, attribs, 0);
        // Width and height of -1 mark a window surface; its size is then read from EGL on each
        // query.
        return new EglSurface(eglSurface, -1, -1);
    }

    public EglSurface createOffscreenSurface(int width, int height) {
        int[] attribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(mDisplay, mConfig, attribs, 0);
        // A pbuffer's size is fixed at creation, so it is stored and returned without a query.
        return new EglSurface(eglSurface, width, height);
    }

    public void release() {
        if (mDisplay != EGL14.EGL_NO_DISPLAY) {
            // Unbinds the context from this thread before destroying it, and releases the thread's
            // EGL state before terminating the display.
            EGL14.eglMakeCurrent(mDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(mDisplay, mContext);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mDisplay);
        }
        // Resetting the handles makes a second release skip the EGL calls.
        mDisplay = EGL14.EGL_NO_DISPLAY;
        mContext = EGL14.EGL_NO_CONTEXT;
    }

    /**
     * Inner class, so makeCurrent, swapBuffers and the queries use the enclosing core's display
     * and context.
     */
    public class EglSurface {
        private EGLSurface mSurface;
        private final int mWidth;
        private final int mHeight;

        EglSurface(EGLSurface surface, int width, int height) {
            mSurface = surface;
            mWidth = width;
            mHeight = height;
        }

        public EGLSurface getEGLSurface() {
            return mSurface;
        }

        public void makeCurrent() {
            EGL14.eglMakeCurrent(mDisplay, mSurface, mSurface, mContext);
        }

        public boolean swapBuffers() {
            return EGL14.eglSwapBuffers(mDisplay, mSurface);
        }

        public int getWidth() {
            // A stored size of zero or more comes from a pbuffer and is returned as is; the -1 of
            // a window surface falls through to a live query.
            if (mWidth >= 0) {
                return mWidth;
            }
            int[] value = new int[1];
            EGL14.eglQuerySurface(mDisplay, mSurface, EGL14.EGL_WIDTH, value, 0);
            return value[0];
        }

        public int getHeight() {
            if (mHeight >= 0) {
                return mHeight;
            }
            int[] value = new int[1];
            EGL14.eglQuerySurface(mDisplay, mSurface, EGL14.EGL_HEIGHT, value, 0);
            return value[0];
        }

        public void release() {
            if (mSurface != null) {
                EGL14.eglDestroySurface(mDisplay, mSurface);
                // Clearing the handle makes a second release do nothing.
                mSurface = null;
            }
        }
    }
}
