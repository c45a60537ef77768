/*
 * Provides a title container whose content the caller supplies, and which passes every selection,
 * enter and leave event on to an optional listener. Without a listener the events are dropped, so
 * the listener is the only place where the title's look can change with the pager.
 */
package com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.PagerTitleView;

/**
 * 内容由调用方给出的标题，选中状态的变化交给 OnPagerTitleChangeListener
 */
public class CommonPagerTitleView extends FrameLayout implements PagerTitleView {
    private OnPagerTitleChangeListener listener;

    public CommonPagerTitleView(Context context) {
        super(context);
    }

    /**
     * Replaces any earlier content. A null view leaves the title empty, and a null lp makes the
     * content fill the title.
     */
    public void setContentView(View contentView, FrameLayout.LayoutParams lp) {
        removeAllViews();
        if (contentView != null) {
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            addView(contentView, lp);
        }
    }

    public void setOnPagerTitleChangeListener(OnPagerTitleChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSelected(int index, int totalCount) {
        if (listener != null) {
            listener.onSelected(index, totalCount);
        }
    }

    @Override
    public void onDeselected(int index, int totalCount) {
        if (listener != null) {
            listener.onDeselected(index, totalCount);
        }
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if (listener != null) {
            listener.onLeave(index, totalCount, leavePercent, leftToRight);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (listener != null) {
            listener.onEnter(index, totalCount, enterPercent, leftToRight);
        }
    }

    /**
     * Gets the same arguments CommonNavigator passes to the title, so a listener can, for example,
     * blend colours by leavePercent between 0 and 1.
     */
    public interface OnPagerTitleChangeListener {
        void onSelected(int index, int totalCount);

        void onDeselected(int index, int totalCount);

        void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

        void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
    }
}
