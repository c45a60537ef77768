// Stand-in for the ijkplayer fork's WeiboMediaPlayerHttpStatusStatistics (tv.danmaku.ijk.media.player),
// which no registry serves: the HTTP opens and seeks of one playback.
package tv.danmaku.ijk.media.player;

import java.util.ArrayList;
import java.util.List;

public class WeiboMediaPlayerHttpStatusStatistics {
    public List<WeiboMediaPlayerHttpOpenStatus> mOpenDetail = new ArrayList<>();
    public List<WeiboMediaPlayerHttpSeekStatus> mSeekDetail = new ArrayList<>();
}
