/*
 * Contract for a view that shows loading, empty or error states and exposes its underlying view.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh.impl;

import android.view.View;

public interface StateView {

    /**
     * 显示加载中状态
     */
    void showLoading();

    /**
     * 显示空白页面状态
     */
    void showEmpty();

    /**
     * 显示错误状态
     */
    void showError();

    /**
     * 获取状态视图
     */
    View getView();

}
