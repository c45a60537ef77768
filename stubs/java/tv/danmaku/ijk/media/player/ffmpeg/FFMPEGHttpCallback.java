// Stand-in for the ijkplayer fork's FFMPEGHttpCallback (tv.danmaku.ijk.media.player.ffmpeg), which no
// registry serves: holds the app's HTTP callback handler for the engine.
package tv.danmaku.ijk.media.player.ffmpeg;

public class FFMPEGHttpCallback {
    private static volatile FFMPEGHttpCallbackInterface callback;

    public static void initHttpCallback(FFMPEGHttpCallbackInterface handler) {
        callback = handler;
    }

    /**
     * The handler set by initHttpCallback, or null.
     */
    public static FFMPEGHttpCallbackInterface getHttpCallback() {
        return callback;
    }
}
