/*
 * Returns the track a source is currently playing: its own play track, or for DASH sources the
 * track reported by the pooled player, which picks DASH tracks itself.
 */
package com.sina.weibo.player.play;

import com.sina.weibo.player.core.PlayerPool;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;

public class VideoResolver2 {

    /**
     * 拿出当前轨道
     * dashMediaId类型的轨道从播放器中获取当前轨道，其他类型直接返回视频源的播放轨道
     *
     * @param source 播放的视频源
     * @return 当前播放轨道
     */
    public static VideoTrack resolvePlayTrack(VideoSource source) {
        if (source != null) {
            VideoTrack currVideoTrack = source.getPlayTrack();
            if (currVideoTrack != null) {
                if ("dashMediaId".equals(currVideoTrack.resourceType)) {
                    // 再看看播放器，是否存在，如果被释放了还是返回空
                    VideoPlayer currPlayer = PlayerPool.getInstance().findPlayer(source);
                    // Null when the pooled player has been released, even though the source still
                    // has a play track.
                    return currPlayer != null ? currPlayer.getCurrentTrack() : null;
                } else {
                    return currVideoTrack;
                }
            }
        }
        return null;
    }

}
