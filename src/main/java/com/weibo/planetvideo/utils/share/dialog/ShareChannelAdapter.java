/*
 * RecyclerView adapter that shows one row of ShareMenuItem entries, each in a ShareDialogItemView,
 * and runs a click through the item's own perform method before telling a single shared listener.
 * The owner sets the items and the listener; setItems does not notify the adapter, so the caller
 * must refresh it afterwards, as ShareDialog does.
 */
package com.weibo.planetvideo.utils.share.dialog;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.framework.share.ShareMenuItem;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareChannelAdapter extends RecyclerView.Adapter {

    private List<ShareMenuItem> items = new ArrayList<>();
    private OnShareItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder always builds holders through
        // createItemViewHolder.
        bindItemViewHolder((ShareItemViewHolder) viewHolder, i);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createItemViewHolder(viewGroup, i);
    }

    public void setItems(List<ShareMenuItem> items) {
        this.items = items;
    }

    public ShareChannelAdapter.ShareItemViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
        ShareDialogItemView itemView = new ShareDialogItemView(viewGroup.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Each cell gets 20dp on its left and 12dp on its right, so neighbouring cells sit 32dp
        // apart.
        layoutParams.rightMargin = KeyboardUtils.dpToPx(12f);
        layoutParams.leftMargin = KeyboardUtils.dpToPx(20f);
        itemView.setLayoutParams(layoutParams);
        return new ShareChannelAdapter.ShareItemViewHolder(itemView);
    }

    public void bindItemViewHolder(ShareChannelAdapter.ShareItemViewHolder viewHolder, int i) {
        ShareMenuItem item = items.get(i);
        viewHolder.bind(listener, item);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so bindItemViewHolder is never asked for a position.
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    public void setListener(OnShareItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnShareItemClickListener {
        void onShareItemClick(View view, ShareMenuItem item);
    }

    public static class ShareItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private OnShareItemClickListener listener;
        private ShareMenuItem item;
        private ShareDialogItemView itemView;

        public ShareItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = (ShareDialogItemView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With no listener, perform is never called because of the short-circuit; otherwise
            // the listener fires only when perform returns true.
            if (listener != null && item.perform(v)) {
                listener.onShareItemClick(v, item);
            }
        }

        /**
         * Holders are recycled, so bind overwrites the listener and item left from any earlier
         * position.
         */
        public void bind(OnShareItemClickListener listener, ShareMenuItem item) {
            this.listener = listener;
            this.item = item;
            itemView.bind(item);
        }
    }
}
