// Stand-in for the ijkplayer fork's FFMPEGOpt (tv.danmaku.ijk.media.player.ffmpeg), which no registry
// serves: one engine option as the engine lists it.
package tv.danmaku.ijk.media.player.ffmpeg;

public class FFMPEGOpt {
    public String mName;
    /** 1 int, 2 long, 3 double, 4 float, other string. */
    public int mType;
    public int mFlag;
}
