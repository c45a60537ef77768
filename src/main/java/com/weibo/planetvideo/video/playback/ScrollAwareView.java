package com.weibo.planetvideo.video.playback;

public interface ScrollAwareView {
    /**
     * The second argument receives the viewport height from the config.
     */
    boolean isPlayableAt(int topOffset, int bottomOffset);
    boolean isStoppableAt(int topOffset, int bottomOffset);
}
