// Stand-in for the ijkplayer fork's WeiboMediaPlayerWorkflowStatistic (tv.danmaku.ijk.media.player),
// which no registry serves: the engine's steps from open to first frame.
package tv.danmaku.ijk.media.player;

import java.util.ArrayList;

public class WeiboMediaPlayerWorkflowStatistic {
    public ArrayList<WeiboMediaPlayerWorkflowStepStatistic> mStepStatistic = new ArrayList<>();
}
