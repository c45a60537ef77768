// Stand-in for the ijkplayer fork's StreamAdaptor (tv.danmaku.ijk.media.player.streamadaptor), which no
// registry serves: the streams of the DASH manifest the engine opened (by its native handle), and the
// ones the app allows it to switch between.
package tv.danmaku.ijk.media.player.streamadaptor;

import java.util.HashMap;
import java.util.Map;

public class StreamAdaptor {
    private static final Map<Long, StreamTrack[]> streamsByAdaptor = new HashMap<>();
    private static final Map<Long, StreamTrack[]> validStreamsByAdaptor = new HashMap<>();

    public long mNativeAdaptorInst;

    /**
     * Called by the engine when it has parsed a manifest.
     */
    public static synchronized void publish(long adaptor, StreamTrack[] tracks) {
        streamsByAdaptor.put(adaptor, tracks);
    }

    public StreamTrack[] obtainAllStreamTrack() {
        synchronized (StreamAdaptor.class) {
            return streamsByAdaptor.get(mNativeAdaptorInst);
        }
    }

    public void setValidStreams(StreamTrack[] tracks) {
        synchronized (StreamAdaptor.class) {
            validStreamsByAdaptor.put(mNativeAdaptorInst, tracks);
        }
    }

    public StreamTrack[] getValidStreams() {
        synchronized (StreamAdaptor.class) {
            return validStreamsByAdaptor.get(mNativeAdaptorInst);
        }
    }
}
