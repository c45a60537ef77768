/*
 * Shadows MusicDL's native calls with fixed results: each start or wait gives -1, and progress
 * gives 0.
 */
package shadows.camerakit;

import com.sina.weibo.camerakit.session.MusicDL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;

/**
 * Stands in for the native music job: there is no audio engine here, so every run fails (-1).
 */
@Implements(MusicDL.class)
public class ShadowMusicDL {
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected int nativeAsyncStart() {
        return -1;
    }

    @Implementation
    protected int nativeSyncStart() {
        return -1;
    }

    @Implementation
    protected int nativeWaitEnd() {
        return -1;
    }

    @Implementation
    protected double nativeGetProgress() {
        return 0;
    }

    @Implementation
    protected HashMap<String, Object> nativeGetLog() {
        HashMap<String, Object> log = new HashMap<>();
        log.put("result_code", -1);
        return log;
    }
}
