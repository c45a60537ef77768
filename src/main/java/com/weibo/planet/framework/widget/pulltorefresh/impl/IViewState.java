/*
 * Contract for a view that can show loading, return to its rest state or show a pull hint, and
 * bind a view to one of three states.
 */
package com.weibo.planet.framework.widget.pulltorefresh.impl;

import android.view.View;

public interface IViewState {

    void setSelfView(View view, VIEW_STATE state);

    void showLoading();

    void reset();

    void showPullHint();

    View getView();

    enum VIEW_STATE {
        /**
         * 正在加载
         */
        LOADING,
        /**
         * 没有数据
         */
        EMPTY,
        /**
         * 加载错误
         */
        ERROR
    }

}
