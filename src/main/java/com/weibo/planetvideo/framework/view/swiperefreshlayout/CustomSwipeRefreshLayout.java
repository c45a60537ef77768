package com.weibo.planetvideo.framework.view.swiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The app's pull-to-refresh layout, AndroidX's SwipeRefreshLayout under the app's name. Unlike
 * AndroidX's, starting the refresh from code (setRefreshing(true)) also tells the listener, so
 * startRefreshing and scrollToTopAndRefresh reload as a pull does.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {
    private OnRefreshListener listener;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnRefreshListener(OnRefreshListener listener) {
        super.setOnRefreshListener(listener);
        this.listener = listener;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        boolean start = refreshing && !isRefreshing();
        super.setRefreshing(refreshing);
        if (start && listener != null) {
            listener.onRefresh();
        }
    }
}
