// Stand-in for the ijkplayer fork's WeiboMediaPlayerHttpOpenStatus (tv.danmaku.ijk.media.player), which
// no registry serves: one HTTP open of the engine.
package tv.danmaku.ijk.media.player;

public class WeiboMediaPlayerHttpOpenStatus {
    public long mTimestamp;
    public long mOffset;
    public long mRangeSize;
}
