/*
 * Backs a horizontal list of series videos. Each SeriesVideoItemInfo gets its own item view, and
 * an optional loading cell can sit at either end. Adapter positions and list indices are converted
 * through toDataIndex and toAdapterPosition, which shift by one whenever hasHeader returns true;
 * subclasses decide header and footer by overriding those hooks. Binding goes through the payload
 * overload: a full bind hands the shared StateBean to the item view and wires a click listener
 * that reports the adapter position, while a bind with payloads only refreshes state.
 */
package com.weibo.planetvideo.video.view.series.view;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.video.model.SeriesVideoItemInfo;
import com.weibo.planetvideo.video.model.StateBean;

import java.util.ArrayList;
import java.util.List;

public class SeriesVideoAdapter extends RecyclerView.Adapter {

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Created once in the constructor and never replaced; setItems and addItems change its
     * contents in place, so getItems hands out this live list.
     */
    private List<SeriesVideoItemInfo> items;
    /**
     * Shared with every fully bound item view; stays null until setStateBean is called.
     */
    private StateBean stateBean;
    private ItemClickListener itemClickListener;

    public SeriesVideoAdapter() {
        items = new ArrayList<SeriesVideoItemInfo>();

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    // viewType 1: video item, 2: loading view
    public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // Any other viewType, such as the -1 getItemViewType gives beyond the footer slot, leaves
        // holder null and that null is returned.
        ItemViewHolder holder = null;
        switch (viewType) {
            case 1:
                SeriesVideoItemView view = new SeriesVideoItemView(parent.getContext());
                holder = new ItemViewHolder(view);
                break;
            case 2:
                View footer = new SeriesVideoLoadingView(parent.getContext());
                holder = new ItemViewHolder(footer);
                break;
        }
        return holder;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the string hash of the item's mid, so two items with equal mids get equal ids;
        // loading cells and items without a mid get -1.
        SeriesVideoItemInfo item = getItem(position);
        if (item != null && !TextUtils.isEmpty(item.getMidStr())) {
            return item.getMidStr().hashCode();
        }
        return -1;
    }

    /**
     * Stays empty because the three-argument overload below is overridden, and RecyclerView binds
     * through that one.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {}

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position, List payloads) {
        int type = getItemViewType(position);
        switch (type) {
            case 1:
                SeriesVideoItemView view = (SeriesVideoItemView) holder.itemView;
                // A non-empty payload list, such as the Bundle sent with notifyItemRangeChanged,
                // only calls updateState; data and listener are left as they were.
                if (payloads != null && !payloads.isEmpty()) {
                    view.updateState(position);
                } else {
                    view.setStateBean(stateBean);
                    view.bind(getItem(position).getVideoInfo(), position);
                    // The listener captures the position of this full bind; payload binds don't
                    // replace it, so clicks report the position from the last full bind.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (itemClickListener != null) {
                                itemClickListener.onItemClick(v, position);
                            }
                        }
                    });
                }
                break;
        }
    }

    public int indexOf(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return -1;
        }
        return indexOfMediaId(videoInfo.getMediaIdStr());
    }

    public int indexOfMediaId(String mediaId) {
        if (TextUtils.isEmpty(mediaId)) {
            return -1;
        }
        int index = -1;
        if (items != null && items.size() > 0) {
            int size = items.size();
            for (int i = 0; i < size; i++) {
                SeriesVideoItemInfo item = items.get(i);
                if (item == null) {
                    continue;
                }
                if (TextUtils.equals(mediaId, item.getVideoInfo().getMediaIdStr())) {
                    index = i;
                    break;
                }
            }
        }
        // Returns an adapter position, not a list index: the first match in list order is shifted
        // by the header offset, e.g. index 3 with a header gives 4; no match gives -1.
        return index != -1 ? toAdapterPosition(index) : index;
    }

    /**
     * With a header, position 0 is the loading cell and maps to -1, and position 1 maps to index
     * 0; toAdapterPosition is the exact inverse.
     */
    public int toDataIndex(int position) {
        int delta = 0;
        if (hasHeader()) {
            delta = 1;
        }
        return position - delta;
    }

    public int toAdapterPosition(int index) {
        int delta = 0;
        if (hasHeader()) {
            delta = 1;
        }
        return index + delta;
    }

    public SeriesVideoItemInfo getItem(int position) {
        int index = toDataIndex(position);
        // Positions on a header cell, a footer cell or outside the list give null.
        if (items != null && index >= 0 && index < items.size()) {
            return items.get(index);
        }
        return null;
    }

    public List<SeriesVideoItemInfo> getItems() {
        return items;
    }

    public void setItems(List<SeriesVideoItemInfo> items) {
        // Replaces the contents in place; the caller's list is copied, not kept.
        this.items.clear();
        this.items.addAll(items);
    }

    public void addItems(List<SeriesVideoItemInfo> items, boolean atEnd) {
        if (items == null || items.size() == 0) {
            return;
        }
        if (atEnd) {
            this.items.addAll(items);
        } else {
            // Prepending moves every existing item to a higher index, so the StateBean is passed
            // the added count, e.g. 5; appending leaves indices unchanged and skips it.
            this.items.addAll(0, items);
            int delta = items.size();
            if (stateBean != null) {
                stateBean.onDataAppend(delta);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        boolean hasHeader = hasHeader();
        // With a header and 3 items: position 0 gives 2, positions 1 to 3 give 1, position 4 gives
        // 2 and anything beyond gives -1. The slot after the last item is typed 2 whether or not
        // hasFooter is true.
        if (hasHeader && position == 0) {
            return 2;
        }
        int feedCount = items != null ? items.size() : 0;
        int index = hasHeader ? position - 1 : position;
        if (index < feedCount) {
            return 1;
        } else if (index == feedCount) {
            return 2;
        } else {
            return -1;
        }
    }

    @Override
    public int getItemCount() {
        // Items plus one per loading cell; a footer counted here lands on the slot getItemViewType
        // types as 2 right after the items.
        int count = items != null ? items.size() : 0;
        if (hasFooter()) {
            count++;
        }
        if (hasHeader()) {
            count++;
        }
        return count;
    }

    /**
     * Both hooks return false here, so the base adapter shows items only.
     */
    protected boolean hasHeader() {
        return false;
    }

    protected boolean hasFooter() {
        return false;
    }

    public void setStateBean(StateBean stateBean) {
        this.stateBean = stateBean;
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);
        }

    }

}
