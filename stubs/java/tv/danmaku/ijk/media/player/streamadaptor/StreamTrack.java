// Stand-in for the ijkplayer fork's StreamTrack (tv.danmaku.ijk.media.player.streamadaptor), which no
// registry serves: one stream of a DASH manifest as the engine reports it.
package tv.danmaku.ijk.media.player.streamadaptor;

import java.util.HashMap;
import java.util.Map;

public class StreamTrack {
    /** 1 video, 2 the manifest itself, 3 audio, 4 video with audio. */
    public int mTrackType;
    /** Position of the stream in the manifest. */
    public int mIndex;
    /** Position of the quality item in the source's stream list. */
    public int mQualityItemIndex = -1;
    public int mBandwidth;
    public int mWidth;
    public int mHeight;
    public float mFps;
    public String mCodecs;
    public String mQualityLabel;
    public String mQualityDesc;
    public String mUrl;
    public long mDuration;
    public long mSize;
    public String mGeolocation;
    public Map<String, String> mExtension = new HashMap<>();
}
