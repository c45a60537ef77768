/*
 * RecyclerView that wraps its adapter in a LoadMoreAdapter with a footer container, asks a
 * LoadMoreListener for the next page near the end of the list, and tracks whether the first item
 * sits at the top. Every scroll runs checkLoadMore, which reports the first visible position,
 * fires onLoadMore at most once per request cycle while loading is set, and updates atTop. Callers
 * start requests with startLoadMore and end them with showLoadMoreError, showNoMore or
 * resetLoadMore, which also set the footer's view and height. Downward drags made while the first
 * item is at the top go to a PullDownListener.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.framework.widget.LoadMoreListener;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.StateView;

public class LoadMoreRecyclerView extends RecyclerView implements LoadMoreAdapter.DataChangedListener{
    /**
     * Y of the previous touch event, so onTouchEvent measures movement per event rather than from
     * the first press.
     */
    float touchY;

    private PositionChangeListener scrollListener;
    /**
     * Set after a request so later scrolls don't repeat it; cleared only by onDataChanged and
     * setAdapter.
     */
    private boolean loadRequested = false;
    private boolean noMoreData = false;
    private LoadMoreAdapter wrapperAdapter;

    private FrameLayout footerContainer;
    private StateView loadMoreView;
    private LoadMoreListener loadMoreListener;

    /**
     * Gate for requests: true only from startLoadMore until showLoadMoreError, showNoMore or
     * resetLoadMore.
     */
    private boolean loading = false;
    private LoadingStateListener headerListener;
    /**
     * Left unchanged when checkLoadMore returns early because there is no content.
     */
    private boolean atTop = true;
    private PullDownListener pullDownListener;

    public LoadMoreRecyclerView(@NonNull Context context) {
        this(context,null);
    }

    public LoadMoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadMoreRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        initScrollListener();
    }


    private void initScrollListener() {
        addOnScrollListener(new ScrollListener());
    }

    /**
     * Pauses the image loader while the user drags and resumes it when the list settles or goes
     * idle; loader failures are printed so scrolling continues.
     */
    private class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            checkLoadMore(recyclerView);
        }

        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            switch (newState) {
                case RecyclerView.SCROLL_STATE_DRAGGING:
                    try {
                        if(getContext()!=null)
                            ImageLoader.getInstance(getContext()).pause();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case RecyclerView.SCROLL_STATE_IDLE:
                case RecyclerView.SCROLL_STATE_SETTLING:
                    try {
                        if(getContext()!=null) {
                            ImageLoader.getInstance(getContext()).resume();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }

    }

    private void init(Context context) {
        ensureFooter();
        initLoadMoreView();
    }

    private void ensureFooter() {
        if(footerContainer == null) {
            footerContainer = new FrameLayout(getContext());
            // Zero height keeps the footer from taking space until expandFooter sets WRAP_CONTENT.
            // It uses RecyclerView.LayoutParams because expandFooter and collapseFooter cast to
            // that type.
            footerContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        }
    }

    private void initLoadMoreView() {
        setLoadMoreView(new LoadMoreView(getContext()));
    }

    public void setLoadMoreView(StateView view) {
        if(view ==null || view.getView()==null) {
            throw new RuntimeException("加载更多组件不可以为null");
        }

        footerContainer.removeAllViews();
        loadMoreView = view;
        footerContainer.addView(loadMoreView.getView());
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Only ItemClickAdapter instances are accepted; anything else, including null, throws
        // before the wrapper is built.
        if(adapter instanceof ItemClickAdapter == false) {
            throw new RuntimeException("请使用 baseRecyclerAdapter");
        }
        wrapperAdapter = new LoadMoreAdapter(adapter, this, footerContainer);
        super.setAdapter(wrapperAdapter);
        // A new adapter starts a fresh request cycle.
        loadRequested = false;
    }

    public interface PullDownListener {
        void onPullDown(MotionEvent event);
    }


    public void setLoadMoreListener(LoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    @Override
    public void onDataChanged() {
        loadRequested = false;
    }

    public void checkLoadMore(RecyclerView recyclerView) {
        LayoutManager layoutManager = recyclerView.getLayoutManager();
        if(layoutManager == null) return;

        // This counts attached child views, not adapter items, and it is the value the position
        // listener receives.
        int itemCount = layoutManager.getChildCount();
        int allCount = layoutManager.getItemCount();

        // Needs a LinearLayoutManager or a subclass; any other layout manager throws
        // ClassCastException.
        LinearLayoutManager layout = (LinearLayoutManager) layoutManager;
        int firstPosition = layout.findFirstVisibleItemPosition();
        if(scrollListener!= null) {
            scrollListener.onPositionChanged(firstPosition, itemCount);
        }

        if(loading && !loadRequested) {
            // Passes only when the last visible position is the final one. With 20 items, last
            // visible 19 gives 1 and triggers, while 18 gives 2 and waits. With no items,
            // NO_POSITION (-1) gives 0 - (-1) = 1, which also passes.
            if(allCount - layout.findLastVisibleItemPosition() <= 1) {
                if(!noMoreData) {
                    if(loadMoreListener!= null) {
                        loadMoreListener.onLoadMore();
                    }
                    // Set even when there is no listener, so the request counts as made until the
                    // data changes or a new adapter is set.
                    loadRequested =true;
                }
            }
        }

        // Scrolled to the very bottom: cancel the ongoing touch gesture
        if(recyclerView.computeVerticalScrollExtent() + recyclerView.computeVerticalScrollOffset() >= recyclerView.computeVerticalScrollRange()) {
            long now = SystemClock.uptimeMillis();
            MotionEvent event1 = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0.0F, 0.0F, 0);
            dispatchTouchEvent(event1);
            // The event came from the MotionEvent pool, so it goes back there after dispatch.
            event1.recycle();
        }

        int top = 0;
        int mt = 0;
        View firstView = layoutManager.findViewByPosition(firstPosition);
        if(firstView != null) {
            top = firstView.getTop();
            mt =((LayoutParams) firstView.getLayoutParams()).topMargin;
        }
        if(wrapperAdapter == null || wrapperAdapter.getContentItemCount() == 0) return;

        // Counts as at the top when the first visible position is 0 or 3 and its top lies within
        // 10 px of its top margin. Top 12 with margin 4 gives 8 and counts; top 30 with margin 4
        // gives 26 and does not.
        if((firstPosition == 0||firstPosition == 3) && Math.abs(top - mt) <= 10) {
            atTop = true;
            if(headerListener != null) headerListener.onLoadingStateChanged(true);
        } else {
            atTop = false;
            if(headerListener != null) headerListener.onLoadingStateChanged(false);
        }
    }

    /**
     * Same test as the end of checkLoadMore, but it only returns the result, leaves atTop and the
     * header listener alone, and gives false without a layout manager.
     */
    private boolean isFirstItemAtTop() {
        LayoutManager layoutManager = getLayoutManager();
        if(layoutManager == null) return false;
        LinearLayoutManager layout = (LinearLayoutManager) layoutManager;
        int firstPosition = layout.findFirstVisibleItemPosition();
        int top = 0;
        int mt = 0;
        View firstView = layoutManager.findViewByPosition(firstPosition);
        if(firstView != null) {
            top = firstView.getTop();
            mt =((LayoutParams) firstView.getLayoutParams()).topMargin;
        }
        if((firstPosition == 0||firstPosition == 3) && Math.abs(top - mt) <= 10) {
            return true;
        }
        return false;
    }

    /**
     * The posted check runs after the current layout pass, so a list already at its end requests
     * the next page without waiting for a scroll.
     */
    public void startLoadMore() {
        loading = true;
        expandFooter();
        loadMoreView.showLoading();

        footerContainer.setEnabled(false);
        post(new Runnable() {
            @Override
            public void run() {
                checkLoadMore(LoadMoreRecyclerView.this);
            }
        });
    }

    public void showLoadMoreError() {
        loading = false;
        expandFooter();
        loadMoreView.showEmpty();

        footerContainer.setEnabled(true);
        // A retry calls onRetryLoadMore and restarts loading. The check does not fire onLoadMore
        // again while loadRequested is still set from the failed request.
        footerContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(loadMoreListener != null) {
                    loadMoreListener.onRetryLoadMore();
                    startLoadMore();
                }
            }
        });
    }

    /**
     * Clearing loading stops checkLoadMore from requesting; the footer stays expanded with the end
     * view and ignores clicks.
     */
    public void showNoMore() {
        loading = false;
        expandFooter();

        footerContainer.setEnabled(false);
        loadMoreView.showError();
    }

    /**
     * Zero height hides the footer, and the current load-more view is kept for the next
     * startLoadMore.
     */
    public void resetLoadMore() {
        loading = false;
        collapseFooter();
    }

    private void expandFooter() {
        RecyclerView.LayoutParams params = (LayoutParams) footerContainer.getLayoutParams();
        params.height = LayoutParams.WRAP_CONTENT;
        footerContainer.setLayoutParams(params);
    }

    private void collapseFooter() {
        RecyclerView.LayoutParams params = (LayoutParams) footerContainer.getLayoutParams();
        params.height = 0;
        footerContainer.setLayoutParams(params);
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isAtTop() {
        return atTop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_DOWN:
                float y = event.getY();
                if(event.getAction()== MotionEvent.ACTION_DOWN) {
                    touchY = event.getY();
                }
                // A positive value means the finger moved down since the last event: touchY 300 to
                // y 312 gives 12. On ACTION_DOWN, touchY was just set to y, so the distance is 0
                // and nothing is reported.
                float distance = y - touchY;
                if(distance > 0) {
                    if(isFirstItemAtTop()) {
                        if(pullDownListener != null) {
                            pullDownListener.onPullDown(event);
                        }
                    }
                }
                touchY= event.getY();
                break;
        }
        // The event always reaches RecyclerView's own handling, so the pull-down callback only
        // observes the gesture and never consumes it.
        return super.onTouchEvent(event);
    }

    public void setPullDownListener(PullDownListener listener) {
        this.pullDownListener = listener;
    }


}
