/*
 * Base RecyclerView adapter that installs click and long-click handlers on each bind, then hands
 * binding and recycling to subclass hooks. Both bind paths attach the handlers before calling the
 * subclass hook. A tap reports the holder's current adapter position to the external listener
 * first, then to onItemClicked or onItemLongClicked. Holders are cast to WeiboViewHolder, so
 * onCreateViewHolder must return that type or a subclass.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class ItemClickAdapter extends RecyclerView.Adapter {

    /**
     * While null, binds install no click handlers.
     */
    protected ItemActionListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((WeiboViewHolder) holder, position);
    }

    /**
     * RecyclerView sends its binds through this overload, with an empty list for a full bind, so
     * those binds reach onBindItemWithPayloads rather than onBindItem.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
        bindItemWithPayloads((WeiboViewHolder) holder, position, payloads);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleItem((WeiboViewHolder) holder);
    }

    public final void bindItem(WeiboViewHolder holder, final int position) {
        attachClickListeners(holder, position);
        onBindItem(holder, position);
    }

    public abstract void onBindItem(WeiboViewHolder holder, int position);

    public void bindItemWithPayloads(WeiboViewHolder holder, final int position, List<Object> payloads) {
        attachClickListeners(holder, position);
        onBindItemWithPayloads(holder, position, payloads);
    }

    public abstract void onBindItemWithPayloads(WeiboViewHolder holder, int position, List<Object> payloads);

    public void recycleItem(WeiboViewHolder holder) {
        super.onViewRecycled(holder);
        onItemRecycled(holder);
    }

    protected abstract void onItemRecycled(WeiboViewHolder holder);

    /**
     * Position is read from the holder when the item is tapped, so it follows later range changes.
     */
    private void attachClickListeners(final WeiboViewHolder holder, final int position) {
        // Handlers are set again on each bind and replace any left on a reused itemView; when this
        // check fails, the view is left as it was.
        if (listener != null && isItemClickable(position)) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int current = holder.getAdapterPosition();
                    // NO_POSITION means the item was removed or the adapter has pending changes,
                    // so the tap is dropped.
                    if (current == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onItemClick(current);
                    onItemClicked(current);
                }
            });
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int current = holder.getAdapterPosition();
                    if (current == RecyclerView.NO_POSITION) {
                        return true;
                    }
                    listener.onItemLongClick(current);
                    onItemLongClicked(current);
                    // Returning true consumes the long press, so the ordinary click handler does
                    // not also fire.
                    return true;
                }
            });
        }
    }

    /**
     * The default makes every row clickable; subclasses return false for rows that should get no
     * handlers.
     */
    protected boolean isItemClickable(int position) {
        return true;
    }

    public void onItemClicked(int position) {

    }

    public void onItemLongClicked(int position) {

    }

    public interface ItemActionListener {
        void onItemClick(int position);

        void onItemLongClick(int position);
    }

}
