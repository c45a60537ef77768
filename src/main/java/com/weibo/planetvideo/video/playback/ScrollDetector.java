package com.weibo.planetvideo.video.playback;

import android.view.ViewGroup;

/**
 * 滚动检测器
 */
public interface ScrollDetector {

    /**
     * 执行检测
     * @param view the view
     */
    void detect(ViewGroup view);

    /**
     * 重置检测器
     */
    void release();
}
