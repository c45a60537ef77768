// Stand-in for the ijkplayer fork's MediaInfo (tv.danmaku.ijk.media.player), which no registry serves.
package tv.danmaku.ijk.media.player;

public class MediaInfo {
    public String mMediaPlayerName;
    public String mVideoDecoder;
    public String mAudioDecoder;
    public IjkMediaMeta mMeta;
}
