/*
 * Shows a horizontally scrolling list that wraps any adapter passed to setAdapter in
 * LoadMoreAdapter, which adds a footer item holding the load-more view after the data while
 * loading more is enabled. When the scroll state changes, checkLoadMore asks the
 * OnLoadMoreListener for more data once the end is visible. The loading flag blocks repeat
 * requests until the wrapper reports a full change or an insertion. The wrapper forwards change
 * notifications from the caller's adapter, and since the footer is always last, wrapped positions
 * need no shift.
 */
package com.weibo.planetvideo.framework.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.framework.widget.pulltorefresh.SimpleViewHolder;
import com.weibo.planetvideo.framework.widget.pulltorefresh.impl.StateView;

public class HorizontalRecyclerView extends RecyclerView {

    private StateView loadMoreView;
    /**
     * canLoadMore holds what setCanLoadMore last passed to the wrapper, but finishLoadMore sets
     * only this copy.
     */
    private boolean loading = false, canLoadMore = false, hasNoMore = false;
    private OnLoadMoreListener loadMoreListener;
    private ViewGroup footerContainer;

    public HorizontalRecyclerView(Context context) {
        this(context, null);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        createFooter();
        addScrollListener();
    }

    private void createFooter() {
        // One container is created per view and handed to every wrapper, so footer content set
        // through setLoadMoreView carries over when the adapter changes.
        footerContainer = new FrameLayout(getContext());
        // LayoutParams here resolves to RecyclerView's nested type.
        footerContainer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private void addScrollListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Checks run only on scroll-state changes, not on each scroll step.
                checkLoadMore();
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private void checkLoadMore() {
        LayoutManager layoutManger = getLayoutManager();

        if (layoutManger == null || getAdapter() == null) {
            return;
        }

        int visibleItemCount = layoutManger.getChildCount();
        int totalItemCount = layoutManger.getItemCount();

        // Assumes the LinearLayoutManager installed in initView; another manager type would fail
        // this cast.
        int firstVisibleItemCount = ((LinearLayoutManager) layoutManger).findFirstVisibleItemPosition();
        // The adapter cast holds because setAdapter installs a LoadMoreAdapter for any non-null
        // adapter.
        if (canLoadMore)
            if (((LoadMoreAdapter) getAdapter()).shouldShowFooter())
                if (!loading)
                    if (totalItemCount - visibleItemCount <= firstVisibleItemCount) {
                        if (!hasNoMore) {
                            if (loadMoreListener != null) {
                                loadMoreListener.onLoadMore();
                            }
                            // loading stays true until the wrapper reports onChanged or an
                            // insertion, or setAdapter runs.
                            loading = true;
                        }
                    }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setLoadMoreView(StateView view) {
        // Ignores a null view or one without a view; otherwise replaces whatever the footer held.
        if (view == null || view.getView() == null) {
            return;
        }
        footerContainer.removeAllViews();
        loadMoreView = view;
        footerContainer.addView(loadMoreView.getView());
    }

    public void setCanLoadMore(boolean canLoadMore) {
        this.canLoadMore = canLoadMore;
        if (getAdapter() instanceof LoadMoreAdapter) {
            LoadMoreAdapter loadMoreAdapter = (LoadMoreAdapter) getAdapter();
            boolean hadFooter = loadMoreAdapter.shouldShowFooter();
            loadMoreAdapter.setCanLoadMore(canLoadMore);
            // Footer presence before and after decides the notification. Example: 10 items plus
            // footer give 11; disabling leaves a count of 10, which is the old footer position,
            // and enabling gives 11 with the footer at 10.
            if (hadFooter && !loadMoreAdapter.shouldShowFooter()) {
                loadMoreAdapter.notifyItemRemoved(loadMoreAdapter.getItemCount());
            } else if (!hadFooter && loadMoreAdapter.shouldShowFooter()) {
                loadMoreAdapter.notifyItemInserted(loadMoreAdapter.getItemCount() - 1);
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // Detaches the old wrapper from its adapter, so that adapter's later changes no longer
        // reach this view.
        if (getAdapter() instanceof LoadMoreAdapter) {
            ((LoadMoreAdapter) getAdapter()).release();
        }
        if (adapter == null) {
            super.setAdapter(null);
            loading = false;
            return;
        }
        // The wrapper starts with the current canLoadMore, so the footer matches this view's
        // state.
        LoadMoreAdapter loadMoreAdapter = new LoadMoreAdapter(adapter, footerContainer, canLoadMore);
        loadMoreAdapter.registerAdapterDataObserver(new AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                // A full change clears loading and also calls finishLoadMore, which can start the
                // next load at once.
                loading = false;
                finishLoadMore();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                super.onItemRangeInserted(positionStart, itemCount);
                // Insertions are the only range change that clears loading; removals, moves and
                // updates leave a pending request in place.
                loading = false;
            }
        });
        super.setAdapter(loadMoreAdapter);
        loading = false;
    }

    /**
     * Re-enables loading on this view, shows the loading state in the footer and checks again, so
     * if the end is still visible onLoadMore fires again right away. The wrapper's own flag is
     * untouched, so whether the footer shows does not change.
     */
    public void finishLoadMore() {
        canLoadMore = true;
        if (loadMoreView != null) {
            loadMoreView.showLoading();
        }
        checkLoadMore();
    }

    class LoadMoreAdapter extends Adapter {

        private final Adapter wrappedAdapter;
        private ViewGroup footerContainer;
        private boolean canLoadMore;
        private final AdapterDataObserver wrappedObserver;

        LoadMoreAdapter(Adapter adapter, ViewGroup footerContainer, boolean canLoadMore) {
            wrappedAdapter = adapter;
            this.footerContainer = footerContainer;
            this.canLoadMore = canLoadMore;
            // Each change in the wrapped adapter is forwarded at the same positions, which holds
            // because the footer always comes after every wrapped item.
            wrappedObserver = new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart, itemCount);
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                    notifyItemRangeChanged(positionStart, itemCount, payload);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    notifyItemMoved(fromPosition, toPosition);
                }
            };
            wrappedAdapter.registerAdapterDataObserver(wrappedObserver);
        }

        void release() {
            wrappedAdapter.unregisterAdapterDataObserver(wrappedObserver);
        }

        void setCanLoadMore(boolean canLoadMore) {
            this.canLoadMore = canLoadMore;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Integer.MAX_VALUE is reserved for the footer, so the wrapped adapter cannot use it
            // as a view type.
            if (viewType == Integer.MAX_VALUE) {
                return new SimpleViewHolder(footerContainer);
            } else {
                // Goes through createViewHolder so RecyclerView's own holder setup, including the
                // view type, runs for wrapped items.
                return wrappedAdapter.createViewHolder(parent, viewType);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // The footer holder is never bound; its content comes from setLoadMoreView.
            if (position < getItemCount() - (shouldShowFooter() ? 1 : 0)) {
                wrappedAdapter.onBindViewHolder(holder, position);
            }
        }

        @Override
        public int getItemCount() {
            return wrappedAdapter.getItemCount() + (shouldShowFooter() ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (shouldShowFooter() && position == getItemCount() - 1) {
                return Integer.MAX_VALUE;
            } else {
                return wrappedAdapter.getItemViewType(position);
            }
        }

        public boolean shouldShowFooter() {
            if (!canLoadMore) {
                return false;
            }
            // Needs both the flag and a container; this view always passes its container.
            return footerContainer != null;
        }
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }
}
