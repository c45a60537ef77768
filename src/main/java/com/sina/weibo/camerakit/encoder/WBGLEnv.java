/*
 * Java handle for a native GL environment that draws into an Android Surface through a
 * WBGLRenderer. The static block loads the mediapro library when the class initialises; if loading
 * fails, an UnsatisfiedLinkError is thrown.
 */
package com.sina.weibo.camerakit.encoder;

import android.view.Surface;

import com.sina.weibo.camerakit.effectfilter.WBGLRenderer;

/**
 * GL环境
 */

public class WBGLEnv {
    private long mNativeContext;

    static {
        System.loadLibrary("mediapro");
    }

    /**
     * Creates the native context first, then the surface bound to the renderer. The boolean result
     * is ignored.
     */
    public WBGLEnv(Surface surface, WBGLRenderer renderer) {
        nativeCreate();
        nativeCreateSurface(surface, renderer);
    }

    public void destroy()
    {
        nativeDestory();
    }

    public void clearSurface()
    {
        nativeClearSurface();
    }

    public void requestRender()
    {
        nativeRequestRender();
    }

    /**
     * Every wrapper discards its native boolean result.
     */
    public void removeAllMessage()
    {
        nativeRemoveAllMessage();
    }


    private native void nativeCreate();
    private native boolean nativeCreateSurface(Surface surface, WBGLRenderer renderer);
    private native boolean nativeClearSurface();
    private native boolean nativeRequestRender();
    private native boolean nativeDestory();
    private native boolean nativeRemoveAllMessage();
}
