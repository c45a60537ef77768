/*
 * State changes that CommonNavigator sends to each title. totalCount is the title container's
 * child count, and the percents are the pager's positionOffset, from 0 to 1.
 */
package com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs;

/**
 * 导航器中的一个标题
 */
public interface PagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    /**
     * leftToRight is always true in CommonNavigator, and the leave and enter percents of a pair of
     * titles are the same value.
     */
    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
