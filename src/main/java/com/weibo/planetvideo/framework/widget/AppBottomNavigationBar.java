/*
 * Builds a horizontal bar of tab item views from a list of TabItem entries, can insert one extra
 * view among them, and keeps one tab highlighted. Callers configure it with the chained setters
 * and must then call rebuildItems, which creates the item views, adds them as children and applies
 * the colors. Each item view reports taps back through onSingleTap and onDoubleTap, which update
 * selectedIndex, notify the OnTabSelectedListener and recolor every item view.
 */
package com.weibo.planetvideo.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.weibo.planetvideo.framework.R;

import java.util.ArrayList;
import java.util.List;

public class AppBottomNavigationBar extends LinearLayout implements AppBottomNavigationItemView
        .OnTouchActionListener {

    /**
     * Tab data in order; an entry's index is the position reported to the listener. Changes,
     * including ones made through getItemList, show only after rebuildItems.
     */
    private ArrayList<TabItem> items;
    private int selectedIndex = 0;
    private OnTabSelectedListener tabListener;
    /**
     * Title color that updateViewStates gives every unselected item view; -1 is passed as it
     * stands until setUnselectedTextColor is called.
     */
    private int unselectedTextColor = -1;
    /**
     * Holds item views only, indexed like items. The custom view is never in this list, so it does
     * not shift these indices.
     */
    private List<AppBottomNavigationItemView> itemViews = new ArrayList<>();
    private int selectedTextColor = getResources().getColor(R.color.c_ff4f54);
    private View customView;
    private int customViewPosition;
    private OnClickListener customViewClickListener;

    public AppBottomNavigationBar(Context context) {
        this(context, null);
    }

    public AppBottomNavigationBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AppBottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initItems();
    }

    private void initItems() {
        items = new ArrayList<>();
    }

    public AppBottomNavigationBar addItem(TabItem item) {
        items.add(item);
        return this;
    }

    public AppBottomNavigationBar setSelectedIndex(int index) {
        selectedIndex = index;
        return this;
    }

    public AppBottomNavigationBar setOnTabSelectedListener(OnTabSelectedListener listener) {
        tabListener = listener;
        return this;
    }

    public AppBottomNavigationBar setUnselectedTextColor(int unselectedTextColor) {
        this.unselectedTextColor = unselectedTextColor;
        return this;
    }

    /**
     * Discards all children and recreates one item view per TabItem, so it must run after addItem
     * and setCustomView for them to take effect.
     */
    public void rebuildItems() {
        itemViews.clear();
        // Also detaches a custom view added by an earlier rebuild, which addView below needs
        // because a view can have only one parent.
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            AppBottomNavigationItemView itemView = new AppBottomNavigationItemView(getContext());
            itemView.bind(items.get(i));
            itemView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
            // The tag is the item index, which the tap callbacks read back as the tab position.
            itemView.setTag(i);
            itemView.setTouchActionListener(this);
            itemViews.add(itemView);
        }

        // Merges item views and the custom view into child order. Example: four items with
        // customViewPosition 2 give children item0, item1, custom, item2, item3; j counts only
        // item views, so the tags stay 0 to 3.
        int size = itemViews.size() + (hasCustomView() ? 1 : 0);
        for (int i = 0, j = 0; i < size; i++) {
            if (hasCustomView() && i == customViewPosition) {
                customView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                // -1 lies outside the item index range, so onSingleTap ignores this view.
                customView.setTag(-1);
                customView.setOnClickListener(customViewClickListener);
                addView(customView);
            } else {
                addView(itemViews.get(j++));
            }
        }
        updateViewStates();
    }

    @Override
    public void onDoubleTap(View view) {
        int position = (int) view.getTag();
        // Without a listener the selection does not change and only the colors are refreshed. A
        // double tap on another tab selects it even when onTabSelected returns false, because that
        // return value is ignored here; on the current tab it calls onTabReselected instead.
        if (tabListener != null) {
            if (position != selectedIndex) {
                selectedIndex = position;
                tabListener.onTabSelected(selectedIndex);
            } else {
                selectedIndex = position;
                tabListener.onTabReselected(selectedIndex);
            }
        }
        updateViewStates();
    }

    @Override
    public void onSingleTap(View view) {
        int position = (int) view.getTag();
        // Skips views tagged -1, such as the custom view.
        if (position >= 0) {
            if (tabListener != null) {
                // A false return vetoes the tap: the selection and the highlight stay as they were.
                if (!tabListener.onTabSelected(position)) {
                    return;
                }
            }
            selectedIndex = position;
            updateViewStates();
        }
    }

    /**
     * selectedIndex indexes itemViews, not the children, so the custom view does not shift it; an
     * index that matches no item view leaves every item unselected.
     */
    private void updateViewStates() {
        int size = itemViews.size();
        for (int i = 0; i < size; i++) {
            AppBottomNavigationItemView itemView = itemViews.get(i);
            if (i == selectedIndex) {
                itemView.setViewState(true, selectedTextColor);
            } else {
                itemView.setViewState(false, unselectedTextColor);
            }
        }
    }

    /**
     * Returns null for position 0; a position past the last item view throws from ArrayList.get.
     */
    public AppBottomNavigationItemView getPreviousItemView(int position) {
        if (position - 1 < 0)
            return null;
        return itemViews.get(position - 1);
    }


    public AppBottomNavigationItemView getItemView(int position) {
        return itemViews.get(position);
    }

    /**
     * 布局变化后复位纵向位移
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Acts only when the bounds changed, so layout passes with unchanged bounds keep any
        // translation.
        if (changed && getTranslationY() != 0) {
            setTranslationY(0);
        }
    }

    private boolean hasCustomView() {
        // A position equal to items.size() places the custom view after the last tab; any position
        // outside 0 to items.size() leaves it out of the bar.
        return customView != null && customViewPosition >= 0 && customViewPosition <= items.size();
    }

    public AppBottomNavigationBar setCustomView(View customView, int position) {
        this.customViewPosition = position;
        this.customView = customView;
        return this;
    }

    public AppBottomNavigationBar setCustomViewClickListener(OnClickListener listener) {
        this.customViewClickListener = listener;
        return this;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<TabItem> getItemList() {
        return items;
    }

    public interface OnTabSelectedListener {

        /**
         * Only the single-tap path treats a false return as a veto.
         */
        boolean onTabSelected(int position);

        void onTabReselected(int position);
    }
}
