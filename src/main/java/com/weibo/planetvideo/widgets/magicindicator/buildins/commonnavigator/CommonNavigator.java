/*
 * Builds a horizontal title bar from a NavigatorAdapter and rebuilds the whole view tree in init
 * whenever the adapter is replaced, reports a data change, or the navigator is attached. Titles
 * are laid out in a LinearLayout that sits over a FrameLayout holding the indicator, and both live
 * inside a HorizontalScrollView. Page events from the indicator update the titles' selected,
 * entering and leaving states, move the indicator and scroll the bar. selectedIndex survives
 * rebuilds and is passed to the indicator again after every layout, because the indicator can only
 * place itself once the titles have positions.
 */
package com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.NavigatorAdapter;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.PagerIndicator;
import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.PagerTitleView;
import com.weibo.planetvideo.widgets.magicindicator.navigator.IndicatorNavigator;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向可滚动的标题栏：标题排在 titleContainer 中，指示器画在标题下面
 */
public class CommonNavigator extends FrameLayout implements IndicatorNavigator {
    /**
     * Each of the view fields below is replaced by every init call, so references taken from the
     * getters go stale after a rebuild.
     */
    private HorizontalScrollView scrollView;
    private LinearLayout titleContainer;
    private FrameLayout indicatorContainer;
    private PagerIndicator indicator;
    private NavigatorAdapter adapter;
    /**
     * Last page reported by onPageSelected; init clamps it to the new title count, and onLayout
     * reuses it.
     */
    private int selectedIndex;
    /** 标题平分整个宽度，不滚动 */
    private boolean adjustMode;

    /**
     * A data change from the adapter discards every title and the indicator and builds them again
     * from the adapter.
     */
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            init();
        }
    };

    public CommonNavigator(Context context) {
        super(context);
    }

    /**
     * Passing the adapter that is already set does nothing, so there is no needless rebuild.
     * Otherwise the observer moves from the old adapter to the new one, and the bar is rebuilt. A
     * null adapter leaves empty containers with no indicator.
     */
    public void setAdapter(NavigatorAdapter adapter) {
        if (this.adapter == adapter) {
            return;
        }
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        init();
    }

    /**
     * Only init reads this flag, so a change takes effect at the next rebuild and not right away.
     */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    public NavigatorAdapter getAdapter() {
        return adapter;
    }

    public LinearLayout getTitleContainer() {
        return titleContainer;
    }

    public PagerIndicator getPagerIndicator() {
        return indicator;
    }

    private void init() {
        // The old tree is dropped completely, so every title view and the indicator come fresh
        // from the adapter each time.
        removeAllViews();
        scrollView = new HorizontalScrollView(getContext());
        scrollView.setHorizontalScrollBarEnabled(false);
        // fillViewport stretches the content to the scroll view's width, which adjust mode needs
        // so that the weighted titles can split the whole width.
        scrollView.setFillViewport(true);
        FrameLayout content = new FrameLayout(getContext());
        indicatorContainer = new FrameLayout(getContext());
        titleContainer = new LinearLayout(getContext());
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        // The indicator container is added first, so the titles added after it are drawn on top of
        // the line.
        content.addView(indicatorContainer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // In adjust mode the content matches the width and nothing scrolls. Otherwise it wraps the
        // titles and can grow wider than the screen.
        int width = adjustMode ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        content.addView(titleContainer, new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.addView(content, new LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        indicator = null;
        if (adapter == null) {
            return;
        }
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            PagerTitleView titleView = adapter.getTitleView(getContext(), i);
            // Title views that are not Views are skipped, which shifts every later title's child
            // index below its adapter index.
            if (titleView instanceof View) {
                // Adjust mode gives each title width 0 and weight 1, so 4 titles each get a
                // quarter of the width. Otherwise each title takes its own width.
                LinearLayout.LayoutParams lp = adjustMode
                        ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                        : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
                titleContainer.addView((View) titleView, lp);
            }
        }
        indicator = adapter.getIndicator(getContext());
        if (indicator instanceof View) {
            indicatorContainer.addView((View) indicator, new LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        // Keeps the selection in range after the data shrinks. For example, index 5 with 3 titles
        // becomes 2, and with 0 titles it becomes 0.
        if (selectedIndex >= count) {
            selectedIndex = Math.max(count - 1, 0);
        }
        // Only the titles are updated here; the indicator is positioned later in onLayout, once
        // the titles have coordinates.
        selectTitle(selectedIndex);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // After every layout pass the indicator gets fresh title positions in child order and
        // moves to the selected one, so a change in size or text cannot leave the line under an
        // old position.
        if (indicator != null && titleContainer != null) {
            List<View> titles = new ArrayList<>();
            for (int i = 0; i < titleContainer.getChildCount(); i++) {
                titles.add(titleContainer.getChildAt(i));
            }
            indicator.onTitlesLaidOut(titles);
            indicator.onPageSelected(selectedIndex);
        }
    }

    /**
     * Selects the title at index and deselects every other one. count is the container's child
     * count, so an index outside the range deselects them all.
     */
    private void selectTitle(int index) {
        if (titleContainer == null) {
            return;
        }
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = titleContainer.getChildAt(i);
            if (child instanceof PagerTitleView) {
                if (i == index) {
                    ((PagerTitleView) child).onSelected(i, count);
                } else {
                    ((PagerTitleView) child).onDeselected(i, count);
                }
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titleContainer == null) {
            return;
        }
        int count = titleContainer.getChildCount();
        // getChildAt returns null past the end, so at the last page next is null and only the
        // current title gets onLeave.
        View current = titleContainer.getChildAt(position);
        View next = titleContainer.getChildAt(position + 1);
        // The leaving title and the entering title both receive the same positionOffset, and the
        // direction is always passed as true.
        if (current instanceof PagerTitleView) {
            ((PagerTitleView) current).onLeave(position, count, positionOffset, true);
        }
        if (next instanceof PagerTitleView) {
            ((PagerTitleView) next).onEnter(position + 1, count, positionOffset, true);
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        if (scrollView != null && current != null) {
            // Follows the point that has moved through the current title, then centres it. For
            // example, left 300, width 100, offset 0.5 and a bar 500 wide give target 350, and 350
            // - (500 - 100) / 2 = 150. Results below 0 are pinned to 0.
            int target = current.getLeft() + (int) (current.getWidth() * positionOffset);
            scrollView.scrollTo(Math.max(target - (getWidth() - current.getWidth()) / 2, 0), 0);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Stored so that rebuilds and later layouts return to this page.
        selectedIndex = position;
        selectTitle(position);
        if (indicator != null) {
            indicator.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (indicator != null) {
            indicator.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onAttachToIndicator() {
        // Attaching builds the view tree, so a navigator set up before attachment shows nothing
        // until this call.
        init();
    }

    @Override
    public void onDetachFromIndicator() {
    }
}
