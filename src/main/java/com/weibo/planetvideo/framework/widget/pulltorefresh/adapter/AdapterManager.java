/*
 * Contract between delegates and their list: getAdapter exposes the RecyclerView adapter,
 * getEditor returns an Editor over its item list, and getWeiboContext supplies the statistics
 * context given to new holders.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh.adapter;

import com.weibo.planetvideo.framework.base.StatisticsContext;

import java.util.List;

public interface AdapterManager {

    interface Editor<T> {

        /**
         * Mutators return the editor for chaining but notify nothing; call the matching notify
         * method after changing the list.
         */
        Editor removeAt(int index);

        Editor remove(T o);

        Editor add(T object);

        Editor insert(T object, int index);

        Editor addAll(List<T> list);

        Editor clear();

        Editor moveItem(int fromPosition, int toPosition);

        T get(int position);

        int indexOf(T o);

        List<T> getItems();

        void notifyDataSetChanged();

        void notifyItemChanged(int position);

        void notifyItemChangedWithPayload(int position, Object payload);

        void notifyItemRemoved(int position);

        void notifyItemInserted(int position);

        void notifyItemMoved(int fromPosition, int toPosition);
    }

    StatisticsContext getWeiboContext();

    DelegateAdapter getAdapter();

    Editor getEditor();

}
