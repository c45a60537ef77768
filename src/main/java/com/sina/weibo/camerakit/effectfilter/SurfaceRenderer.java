/*
 * Ties the effect renderer to a GL environment built on a Surface wrapped around a SurfaceTexture,
 * and tears that environment down either directly or on a worker thread. createEnv must run first;
 * requestFrame, clearSurface and removeAllMessages do nothing while glEnv is null. scheduleRelease
 * marks a release as pending and posts a destroy task, so a later releaseEnv waits on the latch
 * instead of destroying the environment itself.
 */
package com.sina.weibo.camerakit.effectfilter;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.sina.weibo.camerakit.encoder.WBGLEnv;
import com.sina.weibo.camerakit.utils.ThreadUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class SurfaceRenderer extends WBGLRenderer {

    private WBGLEnv glEnv;
    /**
     * Counted down once the worker's release task has run; replaced only when a new release
     * starts.
     */
    private CountDownLatch releaseLatch = new CountDownLatch(1);
    private AtomicBoolean releasing = new AtomicBoolean(false);

    public SurfaceRenderer(Context context, RenderCallback callback) {
        super(context, callback);
    }

    public void createEnv(SurfaceTexture surfaceTexture) {
        if (glEnv == null) {
            glEnv = new WBGLEnv(new Surface(surfaceTexture), this);
        }
    }

    public void requestFrame() {
        if (glEnv != null) {
            glEnv.requestRender();
        }
    }

    public void releaseEnv() throws InterruptedException {
        if (glEnv == null) {
            return;
        }

        if (releasing.get()) {
            // a scheduled release is in progress; wait for it up to 3 seconds
            releaseLatch.await(3000, TimeUnit.MILLISECONDS);
        } else {
            glEnv.destroy();
            glEnv = null;
        }
    }

    public void clearSurface() {
        if (glEnv != null) {
            glEnv.clearSurface();
        }
    }

    public void scheduleRelease() {
            // A fresh latch for each new release; a pending one keeps its latch. Removing before
            // posting keeps at most one release task pending.
            if (releasing.compareAndSet(false, true)) {
                releaseLatch = new CountDownLatch(1);
            }
            ThreadUtils.removeFromWorker(releaseTask);
            ThreadUtils.postToWorker(releaseTask);

    }

    public void removeAllMessages() {
        if (glEnv != null && !releasing.get()) {
            glEnv.removeAllMessage();
        }
    }

    private final Runnable releaseTask = new Runnable() {
        @Override
        public void run() {
                if (glEnv != null) {
                    glEnv.destroy();
                    glEnv = null;
                }
                // Cleared before countDown, so a thread woken in releaseEnv already sees no
                // release pending.
                releasing.set(false);
                releaseLatch.countDown();

        }
    };
}
