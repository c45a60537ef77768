/*
 * Container that holds one navigator and forwards the three page-scroll callbacks to it, doing
 * nothing while none is set. setNavigator swaps navigators in order: it detaches the old one,
 * clears the child views, and then adds and attaches the new one. The new navigator is added only
 * when it is a View, and it then fills this layout.
 */
package com.weibo.planetvideo.widgets.magicindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.weibo.planetvideo.widgets.magicindicator.navigator.IndicatorNavigator;

/**
 * 持有一个导航器，并把页面滚动事件转发给它
 */
public class MagicIndicator extends FrameLayout {
    private IndicatorNavigator mNavigator;

    public MagicIndicator(Context context) {
        super(context);
    }

    public MagicIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (mNavigator != null) {
            mNavigator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    public void onPageSelected(int position) {
        if (mNavigator != null) {
            mNavigator.onPageSelected(position);
        }
    }

    public void onPageScrollStateChanged(int state) {
        if (mNavigator != null) {
            mNavigator.onPageScrollStateChanged(state);
        }
    }

    public IndicatorNavigator getNavigator() {
        return mNavigator;
    }

    public void setNavigator(IndicatorNavigator navigator) {
        // Setting the same navigator again returns early, so it is not detached and re-added.
        if (mNavigator == navigator) {
            return;
        }
        if (mNavigator != null) {
            mNavigator.onDetachFromIndicator();
        }
        mNavigator = navigator;
        removeAllViews();
        // A navigator that is not a View, or null, is still stored and still gets scroll events.
        // It is never added as a child and never gets onAttachToIndicator.
        if (mNavigator instanceof View) {
            LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            addView((View) mNavigator, layoutParams);
            mNavigator.onAttachToIndicator();
        }
    }
}
