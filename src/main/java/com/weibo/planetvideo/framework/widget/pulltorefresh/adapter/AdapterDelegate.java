/*
 * Base for one row kind in a delegate-driven list: a subclass declares the exact model class it
 * renders through getModelType, creates its holder and binds items. DelegatesManager picks the
 * delegate for each item, and DelegateAdapter drives the calls. The adapter manager is injected by
 * DefaultAdapterManager.addDelegate, and edit and getWeiboContext both go through it.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh.adapter;

import android.view.ViewGroup;

import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;

import java.util.List;

/**
 * 将model模型映射为viewholder的具体表现，目的是使得每个model的表现由各自的放来具体实现。
 * 如果model的类型相同，可以通过{@link #isForViewType( Object, int)}来具体区分。
 *
 * @param <T> model type
 * @param <VH> viewholder type
 */
public abstract class AdapterDelegate<T, VH extends WeiboViewHolder> {

    //岂止是重要，编辑 add，del，insert， 数据通知刷新等都通过他
    private AdapterManager mAdapterManager;

    /**
     * DelegatesManager.bindViewHolder calls this directly, so a bind on this path does not record
     * the delegate on the holder.
     */
    protected abstract void onBindViewHolder(T item, VH holder, int position);

    /**
     * 除了可以绑定数据到ViewHolder之外，还能知晓是哪一个局部刷新.
     * <p/>
     * 这个接口，主要用来细粒度的刷新内容.配合 notifyItemChanged 使用
     * <p/>
     * {@link androidx.recyclerview.widget.RecyclerView.Adapter#onBindViewHolder(S, int, List)}
     * <p/>
     * 如果你的delegate没有需要局部刷新的,永远不用实现.
     */
    protected void onBindViewHolder(T item, VH holder, int position, List<Object> payloads) {
        // Records the binding delegate on the holder so DelegatesManager.unbindViewHolder can
        // route the recycle callback back to it.
        holder.setDelegate(this);
        onBindViewHolder(item, holder,  position);
    }


    protected abstract VH onCreateViewHolder(ViewGroup parent);

    protected void onUnbindViewHolder(VH holder) {
    }

    /**
     * Refines matching among delegates with the same model class; the first registered delegate
     * that returns true wins.
     */
    protected boolean isForViewType(T items, int position) {
        return true;
    }

    public abstract Class getModelType();


    /**
     * 条目被点击时回调
     */
    protected void onItemClick(T items) {

    }

    protected void onItemLongClick(T items) {

    }

    /**
     * 获取编辑器，在这里进行 list 的 addAll
     */
    public AdapterManager.Editor edit() {
        // mAdapterManager stays null until the delegate is registered, so calling this earlier
        // throws NullPointerException.
        return mAdapterManager.getEditor();
    }


    public StatisticsContext getWeiboContext() {
        return mAdapterManager.getWeiboContext();
    }

    public AdapterManager getAdapterManager() {
        return mAdapterManager;
    }

    void setAdapterManager(AdapterManager adapterManager) {
        mAdapterManager = adapterManager;
    }
}
