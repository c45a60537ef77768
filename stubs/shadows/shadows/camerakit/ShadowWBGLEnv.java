package shadows.camerakit;

import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.sina.weibo.camerakit.effectfilter.WBGLRenderer;
import com.sina.weibo.camerakit.encoder.WBGLEnv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for mediapro's GL environment: one render thread that drives the renderer as the
 * native side does (created and sized on the surface, one draw and swap per requested render,
 * destroyed at the end). The surface's size is not known here (0 x 0) and nothing is drawn.
 */
@Implements(WBGLEnv.class)
public class ShadowWBGLEnv {
    private HandlerThread thread;
    private Handler handler;
    private WBGLRenderer renderer;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected void nativeCreate() {
        thread = new HandlerThread("WBGLEnv");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    @Implementation
    protected boolean nativeCreateSurface(Surface surface, WBGLRenderer renderer) {
        this.renderer = renderer;
        return handler.post(() -> {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 0, 0);
        });
    }

    @Implementation
    protected boolean nativeRequestRender() {
        return handler != null && handler.post(() -> {
            if (renderer != null) {
                renderer.onDrawFrame(null);
                renderer.onFinishSwap();
            }
        });
    }

    @Implementation
    protected boolean nativeClearSurface() {
        return handler != null;
    }

    @Implementation
    protected boolean nativeRemoveAllMessage() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        return handler != null;
    }

    @Implementation
    protected boolean nativeDestory() {
        if (handler == null) {
            return false;
        }
        handler.removeCallbacksAndMessages(null);
        handler.post(() -> {
            if (renderer != null) {
                renderer.onSurfaceDestroyed();
                renderer = null;
            }
            thread.quit();
        });
        handler = null;
        return true;
    }
}
