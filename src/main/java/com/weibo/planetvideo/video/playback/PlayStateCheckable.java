package com.weibo.planetvideo.video.playback;

/**
 * When a detected view implements this, its answers override the ScrollAwareView and visible-ratio
 * checks.
 */
public interface PlayStateCheckable {
    /**
     * 当前是否可播放（满足播放条件）
     * @return 当前是否可播放
     */
    boolean isPlayable();

    /**
     * 当前是否可停止播放
     * @return 当前是否可停止播放
     */
    boolean isStoppable();
}
