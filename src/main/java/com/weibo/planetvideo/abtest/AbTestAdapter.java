/*
 * Shows each A/B config key with its value as a list row, keeping a key list beside the map so
 * rows have a stable position order. setData rebuilds rows from a new map. putValue edits one
 * entry and also writes it through to ABService. findPosition records matching positions, which
 * onBindViewHolder paints blue. Every change calls notifyDataSetChanged, so all visible rows are
 * rebound.
 */
package com.weibo.planetvideo.abtest;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.abtest.ABService;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AbTestAdapter extends RecyclerView.Adapter<AbTestAdapter.AbTestViewHolder> {

    // key - value
    private Map<String, String> configMap; //配置map
    private List<String> keys; //key集合
    /**
     * Indexes into keys of the rows that matched the last search; rows bound at these positions
     * get a blue background and all others get white.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    private ABService abConfig;

    public AbTestAdapter(Map<String, String> configMap) {
        this.configMap = configMap;
        this.keys = new ArrayList<>();
        this.abConfig = AppCore.getInstance().getService(ABService.class);
        //初始化key集合
        for (String k : configMap.keySet()) {
            keys.add(k);
        }
    }

    /**
     * Replaces the data wholesale: the key list is rebuilt from the new map rather than cleared,
     * so keys and configMap start out in step again.
     */
    public void setData(Map<String, String> map) {
        this.configMap = map;
        this.keys = new ArrayList<>();
        for (String k : configMap.keySet()) {
            keys.add(k);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public AbTestAdapter.AbTestViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.ab_test_item, parent, false);
        return new AbTestViewHolder(item);
    }

    @Override
    public void onBindViewHolder(@NonNull AbTestAdapter.AbTestViewHolder holder, int position) {
        //set value
        String key = keys.get(position);
        holder.bind(key, configMap.get(key));
        // Both branches set a colour because a recycled holder would otherwise keep the background
        // of the row it showed before.
        if (selectedPositions.contains(position)) {
            holder.itemView.setBackgroundColor(Color.BLUE);
        } else {
            holder.itemView.setBackgroundColor(Color.WHITE);
        }
    }

    @Override
    public int getItemCount() {
        return configMap.size();
    }

    public void putValue(String key, String value) {
        configMap.put(key, value);
        // A key already present keeps its position and only its value changes; a new key is
        // appended to the end of the list.
        if (!keys.contains(key)) { //新增的需要添加到key集合
            keys.add(key);
        }
        notifyDataSetChanged();
        // The same pair is also stored in ABService, so the edit reaches the service and not only
        // this list.
        AppCore.getInstance().getService(ABService.class)
                .put(key, value);
    }

    /**
     * Case-sensitive substring search over all keys. With keys ["feed_new", "video_new", "play"]
     * and the query "new", positions 0 and 1 are highlighted and 0 is returned. With no match, it
     * shows a toast, leaves no row highlighted and returns -1.
     */
    public int findPosition(String key) {
        // Clearing first makes each search replace, rather than add to, the previous highlights.
        selectedPositions.clear();
        for (int i = 0; i < keys.size(); i++) {
            String k = keys.get(i);
            if (k.contains(key)) {
                selectedPositions.add(i);
            }
        }
        notifyDataSetChanged();
        if (selectedPositions.isEmpty()) {
            ToastUtils.showShort("没找到喔");
            return -1;
        }
        return selectedPositions.get(0);
    }

    class AbTestViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView valueView;

        public AbTestViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_ab_name);
            valueView = itemView.findViewById(R.id.tv_ab_value);
        }

        public void bind(String key, String value) {
            nameView.setText(key);
            valueView.setText(value);
        }
    }
}
