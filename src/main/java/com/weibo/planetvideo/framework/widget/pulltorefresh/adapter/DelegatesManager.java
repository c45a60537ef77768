/*
 * Registry that maps integer view types to AdapterDelegate instances. Types are given out in
 * registration order starting at 1. Key 0 belongs to an EmptyDelegate placeholder, added together
 * with the first delegate and used for items that no delegate claims. getViewType resolves an item
 * to a key, creation and binding use the holder's view type, clicks resolve again from the item,
 * and recycling uses the delegate stored on the holder.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh.adapter;

import android.os.Trace;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;

import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;

import java.util.List;

/**
 * 管理{@link AdapterDelegate}的类
 *
 * @param <T>  list data type
 * @param <VH> viewholder type
 */
class DelegatesManager<T, VH extends WeiboViewHolder> {

    protected SparseArrayCompat<AdapterDelegate<T, VH>> delegates = new SparseArrayCompat<>();
    private int nextViewType;

    public DelegatesManager<T, VH> addDelegate(AdapterDelegate<T, VH> delegate) {
        // The placeholder takes the first delegate's manager, so that manager has to be set before
        // this call.
        if (delegates.size() == 0) {
            // add missing default delegate
            AdapterDelegate placeholderDelegate = new EmptyDelegate();
            placeholderDelegate.setAdapterManager(delegate.getAdapterManager());
            delegates.put(0, placeholderDelegate);
        }
        /**
         * 在adapter的getItemViewType当中, 并没有做viewtype 的重复检查
         */
        nextViewType++;
        // Example: registering A and then B gives A key 1 and B key 2; keys are never reused.
        delegates.put(nextViewType, delegate);
        return this;
    }

    public int getViewType(T item, int position) {
        int delegatesCount = delegates.size();
        // SparseArrayCompat keeps keys in ascending order, so delegates are tried in registration
        // order, with key 0 first.
        for (int i = 0; i < delegatesCount; i++) {
            AdapterDelegate<T, VH> delegate = delegates.valueAt(i);

            // Matches the exact class name only; the Object check stops the placeholder from
            // claiming every item, so it is reached only through the fallback.
            if (TextUtils.equals(delegate.getModelType().getName(), item.getClass().getName())
                    && !TextUtils.equals(delegate.getModelType().getName(), Object.class.getName())
                    && delegate.isForViewType(item, position)) {
                return delegates.keyAt(i);
            }
        }
        // Fallback to the placeholder's view type when no delegate matches.
        return 0;
    }


    public VH createViewHolder(ViewGroup parent, int viewType) {
        AdapterDelegate<T, VH> delegate = getDelegate(viewType);
        Trace.beginSection(delegate.getClass().getName() + "_onCreateViewHolder");
        VH vh = delegate.onCreateViewHolder(parent);
        // Holders get the statistics context once, when they are created.
        vh.setWeiboContext(delegate.getWeiboContext());
        Trace.endSection();
        return vh;
    }


    public void bindViewHolder(T items, VH holder, int position) {
        // Uses the holder's view type, which was resolved by getViewType for this position.
        getDelegate(holder.getItemViewType()).onBindViewHolder(items, holder, position);
    }


    public void bindViewHolderWithPayloads(T items, VH holder, int position, List<Object> payloads) {
        getDelegate(holder.getItemViewType()).onBindViewHolder(items, holder, position, payloads);
    }

    public void onItemClick(T items, int position) {
        // Resolves again from the item at click time, so the delegate chosen follows the current
        // data, not the holder.
        AdapterDelegate<T, VH> delegate = getDelegate(getViewType(items, position));
        if (delegate != null) {
            delegate.onItemClick(items);
        }
    }

    public void onItemLongClick(T items, int position) {
        AdapterDelegate<T, VH> delegate = getDelegate(getViewType(items, position));
        if (delegate != null) {
            delegate.onItemLongClick(items);
        }
    }

    public AdapterDelegate<T, VH> getDelegate(int viewType) {
        return delegates.get(viewType, null);
    }


    public void unbindViewHolder(VH holder) {
        AdapterDelegate delegate = holder.getDelegate();
        if (delegate != null) {
            //noinspection unchecked
            delegate.onUnbindViewHolder(holder);
        }
    }
}
