/*
 * Shadows NativeVersion's native build queries with fixed strings and skips its static
 * initializer.
 */
package shadows.camerakit;

import com.sina.weibo.camerakit.log.NativeVersion;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for mediapro's build info: there is no native build here.
 */
@Implements(NativeVersion.class)
public class ShadowNativeVersion {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String nativeBuildVersion() {
        return "none";
    }

    @Implementation
    protected static String nativeBuildBranch() {
        return "none";
    }

    @Implementation
    protected static String nativeBuildType() {
        return "robolectric";
    }

    @Implementation
    protected static String nativeBuildTime() {
        return "0";
    }
}
