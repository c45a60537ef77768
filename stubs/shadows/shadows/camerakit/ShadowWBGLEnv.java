package shadows.camerakit;

import com.sina.weibo.camerakit.encoder.WBGLEnv;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for mediapro's GL environment: nothing is drawn, every call reports failure.
 */
@Implements(WBGLEnv.class)
public class ShadowWBGLEnv {
    @Implementation
    protected static void __staticInitializer__() {
    }
}
