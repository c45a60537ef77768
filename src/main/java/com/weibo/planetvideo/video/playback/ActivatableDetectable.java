/*
 * Detectable item that can be switched on and reset to inactive.
 */
package com.weibo.planetvideo.video.playback;

/**
 * 可激活，也可把激活状态改为初始状态
 */
public interface ActivatableDetectable extends Detectable {

    void activate();

    /**
     * 恢复到未激活状态
     */
    void deactivate();
}
