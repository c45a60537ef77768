/*
 * RecyclerView adapter that owns the item list and hands each per-position decision to
 * DelegatesManager: the view type comes from the item, holders are created by view type, and
 * binding and click dispatch go by item. The list is changed through the package-private getItems,
 * which the editor in DefaultAdapterManager uses, and getItemCount reads its size.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh.adapter;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.framework.widget.pulltorefresh.ItemClickAdapter;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class DelegateAdapter<T extends Object> extends ItemClickAdapter {

    protected DelegatesManager<T, WeiboViewHolder> delegatesManager;

    protected List<T> items = new LinkedList<>();

    DelegateAdapter(DelegatesManager<T, WeiboViewHolder> delegatesManager) {
        // The constructor is package-private; a null manager fails here rather than at the first
        // layout pass.
        if (delegatesManager == null) {
            throw new NullPointerException("AdapterDelegatesManager is null");
        }
        this.delegatesManager = delegatesManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return delegatesManager.createViewHolder(parent, viewType);
    }

    public WeiboViewHolder createDelegateViewHolder(ViewGroup parent, int viewType) {
        return delegatesManager.createViewHolder(parent, viewType);
    }

    /**
     * Returns the live list, not a copy, so changes made through it appear at the next notify
     * call.
     */
    List<?> getItems() {
        return items;
    }

    @SuppressWarnings("unchecked")
    public <K> ArrayList<K> getItemsOfType(Class<K> type) {
        ArrayList<K> result = new ArrayList<K>();
        for (T item : items) {
            // Compares exact class names, so instances of subclasses of the given type are left
            // out; each call builds a new list.
            if (TextUtils.equals(item.getClass().getName(), type.getName())) {
                result.add((K) item);
            }
        }
        return result;
    }


    @Override
    public void onBindItem(WeiboViewHolder holder, int position) {
        delegatesManager.bindViewHolder(items.get(position), holder, position);
    }

    @Override
    public void onBindItemWithPayloads(WeiboViewHolder holder, int position, List<Object> payloads) {
        delegatesManager.bindViewHolderWithPayloads(items.get(position), holder, position, payloads);
    }


    @Override
    protected void onItemRecycled(WeiboViewHolder holder) {
        // Recycling goes to the delegate recorded on the holder, not to one looked up from an
        // item.
        delegatesManager.unbindViewHolder(holder);
    }

    @Override
    public void onItemLongClicked(int position) {
        super.onItemLongClicked(position);
        delegatesManager.onItemLongClick(items.get(position), position);
    }

    @Override
    public void onItemClicked(int position) {
        // The base click handling runs before the delegate's onItemClick.
        super.onItemClicked(position);
        delegatesManager.onItemClick(items.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        return delegatesManager.getViewType(items.get(position), position);
    }


    @Override
    public int getItemCount() {
        return items.size();
    }
}
