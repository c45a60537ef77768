// Stand-in for the ijkplayer fork's WeiboMediaPlayerWorkflowStepStatistic (tv.danmaku.ijk.media.player),
// which no registry serves: one step (format open, stream prepare, first frame) of the engine.
package tv.danmaku.ijk.media.player;

public class WeiboMediaPlayerWorkflowStepStatistic {
    public int mStepType;
    public long mStepDur = -1;
    public long mStepBytesRead = -1;
    public long mStepTcpReadConsumedTime = -1;
}
