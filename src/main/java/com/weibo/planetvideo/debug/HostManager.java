/*
 * Holds the state behind the host picker. That state is the chosen server host, a history of
 * custom hosts persisted as one pipe-separated string in a preferences file, and a list adapter
 * over the preset hosts, the test hosts and that history, in that order. The constructor must load
 * the history before the current host, because loading the host may append it to the history, and
 * both must load before the adapter is built. Selecting a row changes only the in-memory host and
 * notifies the listener. saveCurrentHost writes the host to AppConfig and persists the history,
 * and dismissDialog releases the context.
 */
package com.weibo.planetvideo.debug;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.common.network.config.RequestUtils;
import com.weibo.planetvideo.framework.common.storage.StorageManager;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.utils.dialog.ActionDialog;

import java.util.ArrayList;
import java.util.List;

public class HostManager {
    /**
     * The preset and test lists are static and filled once by the static initialisers; only the
     * history changes at run time.
     */
    private static final List<String> presetHosts = new ArrayList<>();
    static {
        presetHosts.add("https://video-service.example");
    }

    private static final List<String> testHosts = new ArrayList<>();
    static {
         testHosts.add("http://203.0.113.10:42072");
         testHosts.add("http://203.0.113.10:43072");
         testHosts.add("http://203.0.113.10:44072");
         testHosts.add("http://203.0.113.10:45072");
         testHosts.add("http://203.0.113.10:46072");
         testHosts.add("http://203.0.113.10:47072");
         testHosts.add("http://203.0.113.10:48072");
         testHosts.add("http://203.0.113.20:31072");
         testHosts.add("http://203.0.113.20:32072");
         testHosts.add("http://203.0.113.20:33072");
         testHosts.add("http://203.0.113.20:34072");
         testHosts.add("http://203.0.113.20:35072");
         testHosts.add("http://203.0.113.20:36072");
    }

    /**
     * The in-memory choice, which can differ from the config's host until saveCurrentHost is
     * called.
     */
    private String currentHost;
    private List<String> history;
    private AppConfig config;
    private HostAdapter adapter;
    private SharedPreferences prefs;
    private Context context;
    private Dialog dialog;
    private HostChangeListener listener;

    HostManager(Context context, HostChangeListener listener) {
        this.context = context;
        this.listener = listener;
        loadHistory();
        loadCurrentHost();
        createAdapter();
    }

    private void createAdapter() {
        this.adapter = new HostAdapter();
    }

    private void loadCurrentHost() {
        config = (AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0);
        String configHost = config.getHost();
        // An empty config host falls back to the single preset default.
        if (TextUtils.isEmpty(configHost)) {
            currentHost = "https://video-service.example";
        } else {
            currentHost = configHost;
        }

        // A host found in none of the lists is added to the history, so the list has a row that
        // can show the current host as selected.
        if (!presetHosts.contains(currentHost) && !testHosts.contains(currentHost) && !history.contains((currentHost))) { // 当前host不在默认中也不在历史中
            history.add(currentHost);
        }
    }

    private void loadHistory() {
        history = new ArrayList<>();
        prefs = AppCore.getInstance().getService(StorageManager.class).getPreferences("host_history");
        // The string is split on the pipe character, which is escaped because split takes a regex.
        // Empty pieces are dropped before trimming, so "a||b" gives [a, b] and "a| b" also gives
        // [a, b].
        String history = prefs.getString("host_history", "");
        if (!TextUtils.isEmpty(history)) {
            String[] arr = history.split("\\|");
            for (String host : arr) {
                if (!TextUtils.isEmpty(host)) {
                    this.history.add(host.trim());
                }
            }
        }
    }

    public interface HostChangeListener {
        void onCurrentHostChange();
    }

    /**
     * The history check is the same as in loadCurrentHost, so a typed host becomes a history
     * entry. The config receives the trimmed value, while the history compares and stores
     * currentHost as it stands.
     */
    public void saveCurrentHost() {
        config.setHost(currentHost.trim());
        RequestUtils.clearHost();

        if (!presetHosts.contains(currentHost) && !testHosts.contains(currentHost) && !history.contains((currentHost))) { // 当前host不在默认中也不在历史中
            history.add(currentHost);
        }
        saveHistory();
    }

    /**
     * Any dialog already showing is dismissed first, so only one delete sheet is open at a time.
     */
    private void showDeleteDialog(final String host) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        List<ActionDialog.ActionItem> bottomItems = new ArrayList<>();
        Drawable drawable = context.getDrawable(R.drawable.icon_bottom_sheet_delete);
        String text = context.getString(R.string.delete);
        ActionDialog.ActionItem deleteItem = new ActionDialog.ActionItem(text, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The removal happens only in memory and in the adapter. It reaches the
                // preferences on the next saveHistory, which HostSelectPresenter triggers on save
                // or when the page closes.
                history.remove(host);
                adapter.notifyDataSetChanged();
                ToastUtils.showShort("已删除：" + host);
            }
        }, drawable);
        bottomItems.add(deleteItem);
        // A blank inflated view follows the delete entry as a second row that has no action.
        View gap = LayoutInflater.from(context).inflate(R.layout.simple_dialog_blank_item, null);
        ActionDialog.ActionItem gapItem = new ActionDialog.ActionItem(gap);
        bottomItems.add(gapItem);
        dialog = new ActionDialog(context, bottomItems, R.layout.simple_white_bg_dialog).show();
    }

    /**
     * Hosts are joined with the same pipe separator that loadHistory splits on, so a host
     * containing a pipe comes back as two entries. An empty history is stored as an empty string,
     * which loads back as no entries.
     */
    public void saveHistory() {
        StringBuffer sb = new StringBuffer();
        for (String host: history) {
            if (TextUtils.isEmpty(sb)) {
                sb.append(host);
            } else {
                sb.append("|").append(host);
            }
        }
        String input = sb.toString().trim();

        SharedPreferences.Editor edit = prefs.edit();
        edit.putString("host_history", input);
        // commit writes synchronously and blocks until the preferences are stored, unlike apply.
        edit.commit();
    }


    private int getPresetCount() {
        return presetHosts.size();
    }

    private int getTestCount() {
        return testHosts.size();
    }

    private int getHistoryCount() {
        return history.size();
    }

    /**
     * The context is cleared first, so the adapter must not inflate rows after this call.
     */
    public void dismissDialog() {
        context = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public String getCurrentHost() {
        return currentHost;
    }

    public void setCurrentHost(String currentHost) {
        this.currentHost = currentHost;
    }

    public BaseAdapter getAdapter() {
        return adapter;
    }

    private class HostAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows are the presets, then the test hosts, then the history. With 1 preset, 13 test
            // hosts and 2 history entries, getCount is 16 and position 14 maps to history index 0.
            return getPresetCount() + getTestCount() + getHistoryCount();
        }

        @Override
        public Object getItem(int i) {
            return getHostAt(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        public String getHostAt(int position) {
            if (position < getPresetCount()) {
                return presetHosts.get(position);
            } else if (position < getPresetCount() + getTestCount()) {
                return testHosts.get(position - getPresetCount());
            } else {
                return history.get(position - getPresetCount() - getTestCount());
            }
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            HostViewHolder holder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_host_history, viewGroup, false);
                holder = new HostViewHolder(view);
                view.setTag(holder);
            } else {
                holder = (HostViewHolder) view.getTag();
            }

            final String host = getHostAt(i);
            holder.hostText.setText(host);
            // currentHost can be text typed into the input, so when it matches no list entry, no
            // row is marked.
            if (currentHost.equals(host)) {
                holder.selectedView.setVisibility(View.VISIBLE);
            } else {
                holder.selectedView.setVisibility(View.GONE);
            }
            // A new listener is set on every bind, because a recycled view still carries the
            // previous row's host.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (TextUtils.isEmpty(host)) {
                        return;
                    }
                    // Only the in-memory choice changes here. The listener lets the page copy the
                    // host into the input, and nothing is saved until saveCurrentHost runs.
                    currentHost = host.trim();
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onCurrentHostChange();
                    }
                }
            });

            // Only history rows show the delete button. In the other branch the listener is
            // cleared, so a recycled preset or test row cannot delete the host it used to show.
            if (history.contains(host)) {
                holder.moreButton.setVisibility(View.VISIBLE);
                holder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showDeleteDialog(host);
                    }
                });
            } else {
                holder.moreButton.setVisibility(View.GONE);
                holder.moreButton.setOnClickListener(null);
            }
            return view;
        }
    }


    /**
     * Kept in the view's tag, so each inflated row looks up its child views only once.
     */
    private static class HostViewHolder {
        private final View selectedView;
        private final TextView hostText;
        private final ImageView moreButton;
        private View itemView;

        HostViewHolder(View itemView) {
            this.selectedView = itemView.findViewById(R.id.v_item_selected);
            this.hostText = (TextView) itemView.findViewById(R.id.tv_item_host);
            this.moreButton = (ImageView) itemView.findViewById(R.id.iv_item_host_more);
            this.itemView = itemView;
        }
    }
}
