// Stand-in for the ijkplayer fork's WeiboMediaPlayerHttpSeekStatus (tv.danmaku.ijk.media.player), which
// no registry serves: one HTTP seek of the engine.
package tv.danmaku.ijk.media.player;

public class WeiboMediaPlayerHttpSeekStatus {
    public long mTimestamp;
    public long mOffset;
    public long mRangeSize;
}
