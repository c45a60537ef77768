/*
 * Shows one filter column as a vertical single-choice list and reports the chosen option. setData
 * copies the column's items and marks the one whose code matches the default selection. A click
 * then clears every item's flag, marks the clicked one, redraws the list and calls the listener.
 * The selection lives in each item's isSelected flag, which the adapter reads when it binds rows.
 */
package com.weibo.planetvideo.card.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.card.FilterColumns;
import com.weibo.planetvideo.framework.widget.WrapContentListView;

import java.util.ArrayList;
import java.util.List;

public class VerticalFilterView extends FrameLayout implements AdapterView.OnItemClickListener {

    public interface OnFilterSelectedListener {
        /**
         * isNeedExpose is true for every choice except the first row.
         */
        void onFilterSelected(String desc, String type, String code, boolean isNeedExpose);
    }
    private FilterAdapter adapter;
    private WrapContentListView listView;
    /**
     * Serves as FilterAdapter's data; setData appends to it rather than replacing it.
     */
    private List<FilterColumns.FilterItem> items = new ArrayList<>();
    private FilterColumns filterColumns;

    private OnFilterSelectedListener listener;

    public VerticalFilterView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View content = inflater.inflate(R.layout.video_search_result_filter_vertical, this,
                true); // 必须要绑定viewGroup，否则xml里最外面一层的属性如match_parent等不生效
        listView = (WrapContentListView) content.findViewById(R.id.listview);
        adapter = new FilterAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(this);

    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Clearing every flag first keeps exactly one item selected.
        for (FilterColumns.FilterItem item : items) {
            item.isSelected = false;
        }
        items.get(position).isSelected = true;
        adapter.notifyDataSetChanged();
        if (listener != null) {
            FilterColumns.FilterItem item = items.get(position);
            // filterColumns is set by setData, the only place items are filled, so it is non-null
            // whenever a row exists. Example: clicking row 0 passes false, row 2 passes true.
            listener.onFilterSelected(item.getDesc(), filterColumns.getFieldName(), item.getCode(), position != 0);
        }
    }

    private class FilterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FilterViewHolder holder;
            // Rows are inflated once and then reused through the holder kept in the view's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_search_filter_item, null);
                holder = new FilterViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tvTitle);
                holder.selectView = (ImageView) convertView.findViewById(R.id.imgSelect);
                convertView.setTag(holder);
            } else {
                holder = (FilterViewHolder) convertView.getTag();
            }
            FilterColumns.FilterItem item = items.get(position);
            holder.titleView.setText(item.getDesc());

            // Selected rows get the highlight colour and show the check icon; other rows get the
            // plain colour and hide it.
            if (item.isSelected) {
                holder.titleView.setTextColor(getResources().getColor(R.color.c_ff4f54));
                holder.selectView.setVisibility(View.VISIBLE);
            } else {
                holder.titleView.setTextColor(getResources().getColor(R.color.c_737375));
                holder.selectView.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class FilterViewHolder {
            private TextView titleView;
            private ImageView selectView;
        }
    }

    /**
     * Null data leaves everything unchanged; otherwise the column and listener are stored even
     * when the column has no items.
     */
    public void setData(FilterColumns data, OnFilterSelectedListener listener1) {
        if (data == null) {
            return;
        }
        filterColumns = data;
        List<FilterColumns.FilterItem> filterItem = data.getFilterItem();
        if (null != filterItem && !filterItem.isEmpty()) {
            if (filterItem != null) {
                // Items are appended, so calling setData twice lists both sets.
                items.addAll(filterItem);
            }

            if (!items.isEmpty()) {
                for (FilterColumns.FilterItem item : filterItem) {
                    // The default is marked by matching codes; the flag is set on the same objects
                    // now held in items.
                    if (data.getDefaultSelection().equals(item.getCode())) {
                        item.isSelected = true;
                    }
                }
            }
            adapter.notifyDataSetChanged();
        }
        listener = listener1;
    }


}
