// Stand-in for the ijkplayer fork's StreamAdaptor (tv.danmaku.ijk.media.player.streamadaptor), which no
// registry serves: the streams of the DASH manifest the engine opened (by its native handle), and the
// ones the app allows it to switch between. A manifest is the JSON the player SDK saves: one stream per
// entry of its "details" (url, quality_label, width, height, fps, bitrate, meta.quality_item_index).
package tv.danmaku.ijk.media.player.streamadaptor;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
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

    /**
     * The video streams (type 1) of the manifest in a local file (a file: URI or a path), or null
     * when it holds none.
     */
    public static StreamTrack[] readManifest(String uri) {
        try {
            File file = uri.startsWith("file:") ? new File(new URI(uri)) : new File(uri);
            if (!file.isFile() || file.length() > 1024 * 1024) {
                return null;
            }
            JSONArray details = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8")).optJSONArray("details");
            if (details == null || details.length() == 0) {
                return null;
            }
            StreamTrack[] tracks = new StreamTrack[details.length()];
            for (int i = 0; i < tracks.length; i++) {
                JSONObject d = details.getJSONObject(i);
                JSONObject meta = d.optJSONObject("meta");
                StreamTrack t = new StreamTrack();
                t.mTrackType = 1;
                t.mIndex = i;
                t.mQualityItemIndex = meta != null ? meta.optInt("quality_item_index", i) : i;
                t.mUrl = d.optString("url", null);
                t.mQualityLabel = d.optString("quality_label", null);
                t.mQualityDesc = d.optString("quality_desc", null);
                t.mWidth = d.optInt("width");
                t.mHeight = d.optInt("height");
                t.mFps = (float) d.optDouble("fps", 0);
                t.mBandwidth = d.optInt("bitrate");
                t.mCodecs = d.optString("video_codecs", null);
                t.mDuration = d.optLong("duration");
                t.mSize = d.optLong("size");
                tracks[i] = t;
            }
            return tracks;
        } catch (Exception e) {
            return null;
        }
    }
}
