/*
 * Adapts GLSurfaceView.Renderer to abstract callbacks that take no GL10, and runs the tasks queued
 * in mRunOnDraw on the GL thread before each frame is drawn. Size changes are forwarded only while
 * the stored width and height are both still -1.
 */
package com.sina.weibo.camerakit.effectfilter;

import android.opengl.GLSurfaceView;

import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public abstract class WBGLBaseRenderer implements GLSurfaceView.Renderer {

    /**
     * Nothing in this class sets these; once a subclass stores a real size, later surface size
     * changes are no longer forwarded.
     */
    protected int mWidth = -1;

    protected int mHeight = -1;

    /**
     * @note all task that must run in opengl thread
     */
    protected final Queue<Runnable> mRunOnDraw;

    protected WBGLBaseRenderer() {
        mRunOnDraw = new LinkedList<Runnable>();
    }

    public abstract void onSurfaceCreated(EGLConfig config);

    public abstract void onSurfaceChanged(final int width, final int height);

    public abstract void onDrawFrame();

    /**
     * Empty by default; nothing in this class calls it.
     */
    public void onFinishSwap() {
    };

    public abstract void onSurfaceDestroy();

    @Override
    public final void onSurfaceCreated(GL10 gl, EGLConfig config) {
        onSurfaceCreated(config);
    }

    @Override
    public final void onSurfaceChanged(GL10 gl, int width, int height) {
        if (mWidth == -1 && mHeight == -1) {
            onSurfaceChanged(width, height);
        }
    }

    @Override
    public final void onDrawFrame(GL10 gl) {
        // Tasks run while the queue's monitor is held, so other threads should hold the same
        // monitor when they add tasks.
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                final Runnable runnable = mRunOnDraw.poll();
                if (runnable != null) {
                    runnable.run();
                }
            }
        }
        // Runs after the queued tasks, so the frame sees their changes.
        onDrawFrame();
    }

    /**
     * Not part of GLSurfaceView.Renderer, so whoever owns the renderer has to call it.
     */
    public void onSurfaceDestroyed() {
        onSurfaceDestroy();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

}
