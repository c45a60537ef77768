/*
 * Generic holder for layout-based rows that caches child-view lookups by id, with chained setters
 * for text, visibility and tags built on that cache.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;

import java.util.HashSet;
import java.util.LinkedHashSet;

/**
 * perfect for dev.
 */
public class ItemViewHolder extends WeiboViewHolder {

    @Deprecated
    public View rootView;
    private final SparseArray<View> views = new SparseArray<>();

    private final LinkedHashSet<Integer> orderedIds = new LinkedHashSet<>();

    private final LinkedHashSet<Integer> pendingIds = new LinkedHashSet<>();

    private final HashSet<Integer> uniqueIds = new HashSet<>();


    public ItemViewHolder(View itemView) {
        super(itemView);
        // rootView is the same view as itemView.
        rootView = itemView;
    }

    public View getRootView() {
        return rootView;
    }


    public ItemViewHolder setText(int viewId, CharSequence value) {
        TextView view = findView(viewId);
        view.setText(value);
        return this;
    }

    public ItemViewHolder setVisible(int viewId, boolean visible) {
        View view = findView(viewId);
        // Uses GONE rather than INVISIBLE, so a hidden view takes no layout space.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ItemViewHolder setTag(int viewId, Object viewTag) {
        View view = findView(viewId);
        view.setTag(viewTag);
        return this;
    }

    // 缓存查找过的子 View，避免重复 findViewById
    public <T extends View> T findView(int viewId) {
        // A missing id stores null, which reads back as a miss, so that id is searched again on
        // every call; the cast to T is unchecked, so a wrong type fails at the caller.
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

}
