/*
 * Contract for a view that switches among four page states, binds a view to a state and reports
 * the current one.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh.impl;

import android.view.View;

public interface IViewState {

    void setSelfView(View view, VIEW_STATE state);

    void showLoading();

    void showEmpty();

    void showError();

    void showNormal();

    VIEW_STATE getCurrentState();

    View getView();

    // 页面的四种状态
    enum VIEW_STATE {
        LOADING, EMPTY, ERROR, NORMAL
    }
}
