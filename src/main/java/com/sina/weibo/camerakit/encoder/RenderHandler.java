/*
 * Runs an EGL context and surface on a dedicated thread and draws through a GLSurfaceView.Renderer
 * once for each requested frame. Callers and the render thread share fields guarded by one lock.
 * create waits for the thread to start. setupOffscreen or setupWindow hand over the context,
 * target and renderer, then wait while the thread builds EGL. requestFrame queues draws, and
 * release ends the loop, after which the thread tears EGL down.
 */
package com.sina.weibo.camerakit.encoder;

import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.opengl.EGLExt;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.sina.weibo.camerakit.effectfilter.WBGLRenderer;
import com.sina.weibo.camerakit.utils.EglCore;

/**
 * 在独立线程中维护EGL环境，并按请求的帧数调用renderer进行绘制
 */

public final class RenderHandler implements Runnable {
	private final Object lock = new Object();
	private EGLContext eglContext;
	private boolean released;
	private Object surface;
	private int width, height;
	/**
	 * Number of draws still owed; each pass of the render loop consumes one.
	 */
	private int pendingFrames;
	/**
	 * Set by the setup calls and cleared by the render thread just before it runs initEgl.
	 */
	private boolean renderRequested;
	private boolean useSharedContext;
	private GLSurfaceView.Renderer renderer;

	private EglCore eglCore;
	private EglCore.EglSurface windowSurface;

	/**
	 * The lock is held before the thread starts, so run cannot notify before this wait begins. The
	 * method returns once run has reset its state, or early if interrupted.
	 */
	public static final RenderHandler create(final String name) {

		final RenderHandler result = new RenderHandler();
		synchronized (result.lock) {
			new Thread(result, !TextUtils.isEmpty(name) ? name : "RenderHandler").start();
			try {
				result.lock.wait();
			} catch (final InterruptedException e) {
			}
		}
		return result;
	}

	/**
	 * Returns at once if already released; otherwise blocks until initEgl notifies after building
	 * an offscreen surface of width by height.
	 */
	public final void setupOffscreen(final EGLContext sharedContext, final int width,
			final int height, final boolean useSharedContext,
			GLSurfaceView.Renderer renderer) {
		if (renderer == null) {
			throw new RuntimeException("renderer is null>>>>>>>>>>>>");
		}
		synchronized (lock) {
			if (released) {
				return;
			}
			this.eglContext = sharedContext;
			this.useSharedContext = useSharedContext;
			renderRequested = true;
			this.renderer = renderer;
			this.width = width;
			this.height = height;

			lock.notifyAll();
			try {
				lock.wait();
			} catch (final InterruptedException e) {
			}
		}
	}

	/**
	 * create rendering surface for screen
	 */
	public final void setupWindow(final EGLContext sharedContext, final Object surface,
			final boolean useSharedContext, GLSurfaceView.Renderer renderer) {
		if (!((surface instanceof Surface)
				|| (surface instanceof SurfaceTexture)
				|| (surface instanceof SurfaceHolder))) {
			throw new RuntimeException(
					"unsupported window type:" + surface);
		}
		if (renderer == null) {
			throw new RuntimeException("renderer is null>>>>>>>>>>>>");
		}
		synchronized (lock) {
			if (released) {
				return;
			}
			this.eglContext = sharedContext;
			this.surface = surface;
			this.useSharedContext = useSharedContext;
			renderRequested = true;
			this.renderer = renderer;

			lock.notifyAll();
			try {
				lock.wait();
			} catch (final InterruptedException e) {
			}
			// Waking with released set and no EGL objects means the render thread left its loop,
			// for example because initEgl threw, instead of finishing setup.
			if (released && (eglCore == null) && (windowSurface == null)) {
				throw new RuntimeException("setEglContext failed!");
			}
		}
	}

	public final void requestFrame() {
		synchronized (lock) {
			if (released) {
				return;
			}
			// Requests are counted, not flagged, so three calls before the thread wakes give three
			// consecutive draws.
			pendingFrames++;
			lock.notifyAll();
		}
	}

	public final void release() {
		synchronized (lock) {
			if (released) {
				return;
			}
			released = true;
			lock.notifyAll();
			// Waits for the render thread to finish releaseEgl only when no offscreen size was
			// set; in offscreen mode it returns right after signalling.
			if ((width == 0) || (height == 0)) {
				try {
					lock.wait();
				} catch (final InterruptedException e) {
				}
			}
		}
	}

	@Override
	public final void run() {
		synchronized (lock) {
			released = false;
			renderRequested = false;
			pendingFrames = 0;

			lock.notifyAll();
		}
		for (; ; ) {
			boolean shouldRender = false;
			synchronized (lock) {
				if (released) break;
				// initEgl runs before the frame check, so a frame queued together with setup is
				// drawn on the new surface.
				if (renderRequested) {
					renderRequested = false;
					try {
						initEgl();
					} catch (Exception e) {
						break;
					}
				}
				if (pendingFrames > 0) {
					shouldRender = true;
					pendingFrames--;
				} else {
					try {
						lock.wait();
					} catch (final InterruptedException e) {
						break;
					}
				}
			}
			// Drawing happens outside the lock, so requestFrame callers are not blocked while the
			// renderer draws. It is skipped if setup produced no surface.
			if (shouldRender && (eglCore != null) && (windowSurface != null)) {
				windowSurface.makeCurrent();
				if (renderer != null) {
					renderer.onDrawFrame(null);
				}
				windowSurface.swapBuffers();
			}
		} // end of for (;;)
		// Reached on release, on interruption or when initEgl throws. Notifying here wakes a
		// release or setup caller still waiting.
		synchronized (lock) {
			released = true;
			releaseEgl();
			lock.notifyAll();
		}
	}

	/**
	 * Needs EGL to be set up, because eglCore and windowSurface are dereferenced directly. The
	 * time is passed to the EGL presentation-time extension in nanoseconds.
	 */
	public void setPresentationTime(long presentationTime) {
		EGLExt.eglPresentationTimeANDROID(eglCore.getEGLDisplay(), windowSurface.getEGLSurface(), presentationTime);
	}

	/**
	 * create egl context/surface
	 */
	private final void initEgl() {
		// A new EglCore is built on every setup request, sharing eglContext as requested.
		eglCore = new EglCore(eglContext, false, useSharedContext);
		if (surface != null) {
			windowSurface = eglCore.createWindowSurface(surface);
			// Cleared so the window is consumed by a single initialisation.
			surface = null;
		}
		// A positive size takes precedence, so windowSurface is reassigned to the offscreen
		// surface even when a window was given.
		if ((width > 0) && (height > 0)) {
			windowSurface = eglCore.createOffscreenSurface(width, height);
		}
		if (windowSurface != null) {
			windowSurface.makeCurrent();
		}
		if (renderer != null && windowSurface != null) {
			renderer.onSurfaceCreated(null, null);
			// The renderer callbacks receive null GL10 arguments and the size the surface reports.
			renderer.onSurfaceChanged(null, windowSurface.getWidth(), windowSurface.getHeight());
		}
		// run holds the lock here, so a waiting setup caller resumes once run waits or leaves its
		// synchronized block.
		lock.notifyAll();
	}

	/**
	 * release egl context/surface
	 */
	private final void releaseEgl() {
		// WBGLRenderer gets onSurfaceDestroyed before the surface and EglCore are released.
		if (renderer != null && renderer instanceof WBGLRenderer) {
			((WBGLRenderer) renderer).onSurfaceDestroyed();
		}
		if (windowSurface != null) {
			windowSurface.release();
			windowSurface = null;
		}
		if (eglCore != null) {
			eglCore.release();
			eglCore = null;
		}
	}
}
