package com.weibo.planetvideo.video.playback;

import android.view.View;

/**
 * 可检测对象的接口定义
 */
public interface Detectable {
    /**
     * 获取被检测的View
     * @return 被检测的View
     */
    View getDetectedView();
}
