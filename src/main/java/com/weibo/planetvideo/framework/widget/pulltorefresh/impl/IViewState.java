package com.weibo.planetvideo.framework.widget.pulltorefresh.impl;

/**
 * Groups the four page states that a state view can show.
 */
public interface IViewState {

    // 页面的四种状态
    enum VIEW_STATE {
        LOADING, EMPTY, ERROR, NORMAL
    }
}
