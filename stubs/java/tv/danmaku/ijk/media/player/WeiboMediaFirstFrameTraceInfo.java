// Stand-in for the ijkplayer fork's WeiboMediaFirstFrameTraceInfo (tv.danmaku.ijk.media.player), which
// no registry serves: the engine's trace of the steps to the first frame.
package tv.danmaku.ijk.media.player;

public class WeiboMediaFirstFrameTraceInfo {
    public String mTraceInfo;
    public String mCurrentStepName;
    public int mCurrentStepDuration;

    public String getFirstFrameTraceinfo() {
        return mTraceInfo;
    }

    public String getCurrentStepName() {
        return mCurrentStepName;
    }

    public int getCurrentStepDuration() {
        return mCurrentStepDuration;
    }
}
