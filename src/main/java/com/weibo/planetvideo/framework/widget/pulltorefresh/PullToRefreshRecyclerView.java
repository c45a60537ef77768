/*
 * Compound view that combines a pull-to-refresh container, a load-more list and a state overlay,
 * so a screen can drive all three through one object. initView inflates the layout and looks up
 * the three children; every other method relies on it having run in the constructor. A pull
 * gesture or a tap on the error state calls the shared refresh listener, and the list uses the
 * same listener for loading more. Callers then report results through setNormal, setEmpty,
 * setLoadError, stopRefreshing and the load-more methods.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.view.swiperefreshlayout.CustomSwipeRefreshLayout;
import com.weibo.planetvideo.framework.widget.OnRefreshListener;
import com.weibo.planetvideo.framework.widget.RefreshListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DelegateAdapter;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.IViewState;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.StateView;

public class PullToRefreshRecyclerView extends FrameLayout implements PullToRefreshView {

    private LoadMoreRecyclerView recyclerView;
    private CustomSwipeRefreshLayout swipeRefreshLayout;
    private DefaultViewState viewState;
    /**
     * Null until setRefreshAndLoadMoreListener runs; until then, pulls and error taps call no
     * listener.
     */
    private OnRefreshListener refreshListener;

    public PullToRefreshRecyclerView(Context context) {
        this(context, null);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PullToRefreshRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.layout_pulltorefresh_recycler_view, this);
        swipeRefreshLayout = findViewById(R.id.ly_refresh);
        swipeRefreshLayout.setOnRefreshListener(new CustomSwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
        recyclerView = findViewById(R.id.recycler_view);
        // Default layout; setLayoutManager replaces it.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of itself on item updates.
        recyclerView.setHasFixedSize(true);
        viewState = findViewById(R.id.view_state);
    }

    /**
     * 设置刷新和加载更多的接口
     *
     * @param refreshListener 刷新和加载更多的接口
     */
    public void setRefreshAndLoadMoreListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        // The same object serves both pull refresh and load more at the end of the list.
        recyclerView.setLoadMoreListener(refreshListener);
    }

    /**
     * 加载中的状态
     */
    public void setLoading() {
        viewState.showLoading();
        // Only the error state is clickable; every other state turns clicks off so the overlay
        // ignores taps.
        viewState.setClickable(false);
    }

    /**
     * 正常状态
     */
    @Override
    public void setNormal() {
        viewState.showNormal();
        viewState.setClickable(false);
    }

    /**
     * 加载出错，点击后重新刷新
     */
    @Override
    public void setLoadError() {
        viewState.showError();
        viewState.setClickable(true);
        // Replaces any earlier listener. A tap re-requests data and switches the overlay to
        // loading only when a refresh listener is set.
        viewState.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                    setLoading();
                }
            }
        });
    }

    /**
     * 数据为空
     */
    @Override
    public void setEmpty() {
        viewState.showEmpty();
        viewState.setClickable(false);
    }

    @Override
    public void startLoadingMore() {
        recyclerView.startLoadMore();
    }

    @Override
    public void showNoMoreData() {
        recyclerView.showNoMore();
    }

    @Override
    public void showLoadMoreError() {
        recyclerView.showLoadMoreError();
    }

    @Override
    public void resetLoadMore() {
        recyclerView.resetLoadMore();
    }

    /**
     * 完成刷新
     */
    @Override
    public void stopRefreshing() {
        // Only hides the spinner; the overlay state is set separately through setNormal, setEmpty
        // or setLoadError.
        swipeRefreshLayout.setRefreshing(false);
    }

    public void scrollToTopAndRefresh() {
        recyclerView.scrollToPosition(0);
        startRefreshing();
    }

    @Override
    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * 设置RecyclerView的adapter
     *
     * @param adapter adapter
     */
    public void setAdapter(DelegateAdapter adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * 添加监听列表滑动
     *
     * @param onScrollListener 监听器
     */
    public void addOnScrollListener(RecyclerView.OnScrollListener onScrollListener) {
        recyclerView.addOnScrollListener(onScrollListener);
    }

    /**
     * 设置LayoutManager
     *
     * @param layout layout
     */
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        recyclerView.setLayoutManager(layout);
    }

    /**
     * 开始下拉刷新
     */
    public void startRefreshing() {
        swipeRefreshLayout.setRefreshing(true);
    }

    /**
     * 设置状态view
     *
     * @param view  状态对应的view
     * @param state 状态
     */
    public void setViewStateView(View view, IViewState.VIEW_STATE state) {
        viewState.setSelfView(view, state);
    }

    /**
     * 替换load more view
     *
     * @param stateView load more view
     */
    public void setLoadMoreView(StateView stateView) {
        recyclerView.setLoadMoreView(stateView);
    }

    public boolean isLoadingMore() {
        return recyclerView.isLoading();
    }

    /**
     * 设置SwipeRefreshLayout是否可刷新
     */
    public void setRefreshEnable(boolean enable) {
        // Only enables or disables the swipe container's pull gesture; the list's load more is not
        // touched here.
        swipeRefreshLayout.setEnabled(enable);
    }

    public boolean isLoadMoreEnabled() {
        return recyclerView.isAtTop();
    }

    /**
     * 平滑滚动到指定位置；位置不大于0时，只有第一个child未贴顶才滚动
     */
    public void scrollToPositionSmooth(int position) {
        // Any positive target always scrolls; a target of 0 or less goes through the flush check
        // below.
        if (position > 0) {
            recyclerView.smoothScrollToPosition(position);
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        View targetView = layoutManager.getChildAt(0);
        if (targetView == null) {
            return;
        }
        int top = targetView.getTop();
        int topMargin = 0;
        ViewGroup.LayoutParams layoutParams = targetView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layoutParams;
            topMargin = params.topMargin;
        }
        // Example: a child with top 0 and top margin 0 is already flush, so nothing scrolls, while
        // top -120 with margin 0 scrolls. A child without MarginLayoutParams counts its margin as
        // 0.
        if (top != topMargin) {
            recyclerView.smoothScrollToPosition(position);
        }
    }

    public DefaultViewState getDefaultViewState() {
        return viewState;
    }

    public void setRecyclerViewTouchListener(OnTouchListener onTouchListener) {
        // Null listeners are ignored, so this cannot clear a listener set earlier.
        if (recyclerView != null && onTouchListener != null) {
            recyclerView.setOnTouchListener(onTouchListener);
        }
    }

    public void setPullDownListener(LoadMoreRecyclerView.PullDownListener listener) {
        recyclerView.setPullDownListener(listener);
    }
}
