/*
 * Callbacks a navigator receives from MagicIndicator: the three page events, plus attach and
 * detach.
 */
package com.weibo.planetvideo.widgets.magicindicator.navigator;

/**
 * 导航器：MagicIndicator 把页面滚动事件转发给它
 */
public interface IndicatorNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToIndicator();

    void onDetachFromIndicator();
}
