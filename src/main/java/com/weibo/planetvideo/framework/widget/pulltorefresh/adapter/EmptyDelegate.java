/*
 * Fallback row for items that no registered delegate claims. It declares Object as its model type,
 * which DelegatesManager.getViewType refuses to match, so it is only reached as view type 0. It
 * inflates an empty layout and binds nothing; bindView is the hook that subclasses fill in.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.base.BaseApp;

public class EmptyDelegate extends AdapterDelegate<Object, ItemViewHolder> {

    @Override
    protected void onBindViewHolder(Object items, ItemViewHolder holder, int position) {
        bindView(items, holder, position);
    }

    @Override
    protected ItemViewHolder onCreateViewHolder(ViewGroup parent) {
        return inflateViewHolder(parent);
    }

    @Override
    public Class getModelType() {
        return Object.class;
    }

    protected ItemViewHolder inflateViewHolder(ViewGroup parent) {
        // Inflates with the application context from BaseApp rather than the parent's context,
        // without attaching the view to the parent.
        ViewGroup empty = (ViewGroup) LayoutInflater.from(BaseApp.getApp()).inflate(getLayoutId(),
                parent, false);
        return new ItemViewHolder(empty);
    }

    public int getLayoutId() {
        return R.layout.empty_view;
    }

    protected void bindView(Object items, ItemViewHolder holder, int position) {
    }


}
