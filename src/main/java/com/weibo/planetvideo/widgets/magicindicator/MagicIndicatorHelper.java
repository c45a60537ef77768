/*
 * Connects a ViewPager to a MagicIndicator by registering a page-change listener that passes every
 * scroll, selection and scroll-state event on unchanged. It then pushes the pager's current item
 * once, so the indicator starts on the right page before any scrolling happens.
 */
package com.weibo.planetvideo.widgets.magicindicator;

import androidx.viewpager.widget.ViewPager;

/**
 * 把 ViewPager 的滚动和选中事件交给 MagicIndicator
 */
public class MagicIndicatorHelper {

    /**
     * Both arguments must be non-null. Each call adds one more listener to the pager, so binding
     * the same pair twice forwards every event twice.
     */
    public static void bind(final MagicIndicator magicIndicator, ViewPager viewPager) {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                magicIndicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                magicIndicator.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                magicIndicator.onPageScrollStateChanged(state);
            }
        });
        // Without this call the indicator would show no selection until the user first changes
        // pages. For example, a pager restored on item 2 has its title 2 selected right away.
        magicIndicator.onPageSelected(viewPager.getCurrentItem());
    }
}
