/*
 * Builds the standard wiring: one DelegatesManager, one DelegateAdapter that takes view types and
 * holders from it, and a lazily created editor that changes the adapter's item list in place.
 * Delegates are registered through addDelegate, which hands each one this manager. The editor's
 * notify methods forward to the adapter so RecyclerView sees the changes. Changing the statistics
 * context asks the adapter to refresh every row.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh.adapter;

import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;

import java.util.List;

public class DefaultAdapterManager implements AdapterManager {

    protected StatisticsContext weiboContext;
    private DelegatesManager delegatesManager;
    // class cast exception maybe cause
    private DelegateAdapter<?> adapter;
    private Editor<?> editor;

    public DefaultAdapterManager(StatisticsContext weiboContext) {
        delegatesManager = new DelegatesManager<>();
        adapter = new DelegateAdapter<>(delegatesManager);
        this.weiboContext = weiboContext;
    }

    @Override
    public StatisticsContext getWeiboContext() {
        return weiboContext;
    }

    public void setWeiboContext(StatisticsContext statisticsContext) {
        this.weiboContext = statisticsContext;
        if (adapter != null) {
            // Forces a full rebind after the context changes; holders themselves receive the
            // context only when DelegatesManager.createViewHolder builds them.
            adapter.notifyDataSetChanged();
        }
    }

    public DefaultAdapterManager addDelegate(AdapterDelegate<?, ? extends WeiboViewHolder> adapterDelegate) {
        // The manager must be set before registering, because for the first delegate
        // DelegatesManager copies it into the placeholder EmptyDelegate.
        adapterDelegate.setAdapterManager(this);
        delegatesManager.addDelegate(adapterDelegate);
        return this;
    }


    public DelegateAdapter getAdapter() {
        return adapter;
    }

    @Override
    public Editor getEditor() {
        // Created once and cached, so every caller shares the same editor bound to the same
        // adapter.
        if (editor == null) {
            editor = new DefaultEditor(adapter);
        }
        return editor;
    }


    private static class DefaultEditor<T> implements Editor<T> {

        private DelegateAdapter adapter;

        DefaultEditor(DelegateAdapter delegateAdapter) {
            adapter = delegateAdapter;
        }

        @Override
        public Editor removeAt(int index) {
            // Edits go straight into the adapter's live item list; nothing is redrawn until a
            // notify method is called.
            adapter.getItems().remove(index);
            return this;
        }

        @Override
        public Editor remove(T o) {
            adapter.getItems().remove(o);
            return this;
        }

        @Override
        public Editor add(T o) {
            adapter.getItems().add(o);
            return this;
        }

        @Override
        public Editor insert(T o, int index) {
            adapter.getItems().add(index, o);
            return this;
        }

        @Override
        public Editor clear() {
            adapter.getItems().clear();
            return this;
        }


        @Override
        public Editor moveItem(int fromPosition, int toPosition) {
            // Out-of-range positions are ignored without error; getItemCount is the current list
            // size.
            if (fromPosition < 0 || toPosition < 0 || fromPosition >= adapter.getItemCount() || toPosition >= adapter.getItemCount()) {
                return this;
            }
            List<Object> items = adapter.getItems();
            if (items != null) {
                // Remove then insert shifts the items in between: moving 0 to 2 in [a, b, c] gives
                // [b, c, a].
                Object fromItem = items.remove(fromPosition);
                items.add(toPosition, fromItem);
            }
            return this;
        }

        @Override
        public T get(int position) {
            return (T) adapter.getItems().get(position);
        }

        @Override
        public List<T> getItems() {
            return (List<T>) adapter.getItems();
        }

        @Override
        public Editor addAll(List list) {
            adapter.getItems().addAll(list);
            return this;
        }

        @Override
        public void notifyDataSetChanged() {
            adapter.notifyDataSetChanged();
        }

        @Override
        public void notifyItemChanged(int position) {
            adapter.notifyItemChanged(position);
        }

        @Override
        public void notifyItemChangedWithPayload(int position, Object payload) {
            // The payload reaches delegates through the four-argument onBindViewHolder, which is
            // used for partial refreshes.
            adapter.notifyItemChanged(position, payload);
        }

        @Override
        public void notifyItemRemoved(int position) {
            adapter.notifyItemRemoved(position);
        }

        @Override
        public void notifyItemInserted(int position) {
            adapter.notifyItemInserted(position);
        }

        @Override
        public void notifyItemMoved(int fromPosition, int toPosition) {
            // Same bounds rule as moveItem, checked against the list as it is after any move.
            if (fromPosition < 0 || toPosition < 0 || fromPosition >= adapter.getItemCount() || toPosition >= adapter.getItemCount()) {
                return;
            }
            adapter.notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public int indexOf(T o) {
            return adapter.getItems().indexOf(o);
        }
    }


}
