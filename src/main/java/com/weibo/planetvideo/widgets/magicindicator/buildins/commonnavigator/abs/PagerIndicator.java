/*
 * Callbacks that CommonNavigator sends to the view under the titles: the three page events and,
 * after each layout, the title views it has to line up with.
 */
package com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * 标题下的指示器，按标题的位置绘制
 */
public interface PagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    /**
     * 标题布局完成后交给指示器，按下标排列
     */
    void onTitlesLaidOut(List<View> titleViews);
}
