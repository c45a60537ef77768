/*
 * Wraps another adapter and appends one footer row after its content. Content rows have the same
 * positions in both adapters, so change notifications are forwarded unshifted. Bind, attach,
 * detach and recycle calls pass straight through to the wrapped adapter, and the last position
 * always maps to the footer. After each forwarded change the DataChangedListener is called without
 * a null check, so it must be non-null.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class LoadMoreAdapter extends RecyclerView.Adapter {

    /**
     * Real content; its item count plus one is this adapter's count.
     */
    private final RecyclerView.Adapter wrappedAdapter;
    /**
     * Every footer holder wraps this same view instance.
     */
    private FrameLayout footerView;

    public LoadMoreAdapter(final RecyclerView.Adapter adapter, DataChangedListener dataChangedListener, FrameLayout footerView) {
        wrappedAdapter = adapter;
        this.footerView = footerView;
        // Registered once here; the wrapped adapter's notify calls drive all of this adapter's
        // updates.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // The offset is zero because there is no header row, so content positions match
                // the wrapped adapter's.
                notifyItemRangeChanged(positionStart + 0, itemCount);
                notifyDataChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + 0, itemCount, payload);
                notifyDataChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + 0, itemCount);
                notifyDataChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + 0, itemCount);
                notifyDataChanged();
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyItemMoved(fromPosition + 0, toPosition + 0);
                notifyDataChanged();
            }

            @Override
            public void onChanged() {
                super.onChanged();
                // A full change rebinds every row, including the footer.
                notifyDataSetChanged();
                notifyDataChanged();
            }

            private void notifyDataChanged() {
                dataChangedListener.onDataChanged();
            }

        });
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 content items the count is 6 and position 5 is the footer. The wrapped
        // adapter must not use Integer.MAX_VALUE as a view type of its own, or its rows would get
        // footer holders.
        if (position == getItemCount() - 1) {
            return Integer.MAX_VALUE;
        } else {
            return wrappedAdapter.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer row is skipped, so the wrapped adapter only binds positions below its own
        // count.
        if (position >= getContentItemCount()) {
            return;
        }
        wrappedAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        if (position >= getContentItemCount()) {
            return;
        }
        wrappedAdapter.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Footer holders reach the wrapped adapter here as well; because FooterViewHolder extends
        // WeiboViewHolder, ItemClickAdapter's cast in its recycle path accepts them.
        wrappedAdapter.onViewRecycled(holder);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                      int viewType) {
        if (viewType == Integer.MAX_VALUE) {
            return new FooterViewHolder(footerView);
        } else {
            // createViewHolder, unlike a direct onCreateViewHolder call, also records the view
            // type on the new holder.
            return wrappedAdapter.createViewHolder(parent, viewType);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (wrappedAdapter != null) {
            wrappedAdapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if (wrappedAdapter != null) {
            wrappedAdapter.onViewDetachedFromWindow(holder);
        }
    }

    @Override
    public int getItemCount() {
        return wrappedAdapter.getItemCount() + 1;
    }

    public int getContentItemCount() {
        return wrappedAdapter.getItemCount();
    }

    private static class FooterViewHolder extends WeiboViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Called after every change the wrapped adapter reports, once the matching notify has been
     * issued.
     */
    public interface DataChangedListener {
        void onDataChanged();
    }
}
