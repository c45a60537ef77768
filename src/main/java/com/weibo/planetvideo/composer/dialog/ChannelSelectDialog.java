/*
 * Shows a two-column picker of channels and their sub-channels, filled from a ContributeLoader
 * whose state callbacks it receives only between onStart and onStop. Each callback decides which
 * of the loading, error and selector views is visible. An unloaded state starts a load, failure
 * states show a tappable error that retries, and the loaded state copies the details into the
 * channels and subChannels lists that both adapters read. Selection is tracked by id as well as by
 * object, so ids preset through setSelectedIds can be matched to loaded objects later. Tapping a
 * sub-channel reports the channel pair to the listener and closes the dialog.
 */
package com.weibo.planetvideo.composer.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.loader.ContributeLoader;
import com.weibo.planetvideo.composer.loader.LoadStateListener;
import com.weibo.planetvideo.composer.model.ChannelInfo;
import com.weibo.planetvideo.composer.model.ContributeInfo;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ChannelSelectDialog extends Dialog implements LoadStateListener {

    private View contentView;
    private View loadingView;
    private TextView errorView;
    private View channelSelectorView;
    private TextView cancelButton;
    private ListView channelListView;
    private ListView subChannelListView;

    private ChannelSelectListener listener;
    private ContributeLoader presenter;

    private ChannelAdapter channelAdapter;
    private SubChannelAdapter subChannelAdapter;

    /**
     * Backing lists read directly by both adapters; they are cleared and refilled in place, so the
     * adapters always see the same list instances.
     */
    private List<ChannelInfo> channels = new ArrayList<>();
    private List<ChannelInfo.SubChannelInfo> subChannels = new ArrayList<>();

    /**
     * The objects and the ids are kept separately: the ids can be set before any data exists and
     * are what getView compares to draw the highlight, while handleContributeInfo resolves the
     * objects from the loaded details by matching these ids.
     */
    private ChannelInfo selectedChannel;
    private ChannelInfo.SubChannelInfo selectedSubChannel;
    private long selectedChannelId;
    private long selectedSubChannelId;
    /**
     * Passed to every loadWithParams call; it stays null unless setPageHost is called first.
     */
    StatisticsContext pageHost;

    public ChannelSelectDialog(Context context, ChannelSelectListener listener, ContributeLoader presenter) {
        super(context, R.style.AlbumSelectDialogTheme);
        this.listener = listener;
        this.presenter = presenter;
    }

    public void setPageHost(StatisticsContext pageHost) {
        this.pageHost = pageHost;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Loader callbacks reach onStateChanged only while the dialog is started; onStop detaches
        // the listener again.
        presenter.setListener(this);
        // The loading view is shown only if the loader is still in state 1 after 100 ms, so a load
        // that finishes quickly never flashes it.
        contentView.postDelayed(this::showLoading, 100);
    }

    private void showLoading() {
        // state 1: data is still being loaded
        if (presenter.getState() == 1) {
            loadingView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        presenter.setListener(null);
    }

    private void initViews() {
        setContentView(R.layout.composer_video_dialog_channel_select);
        contentView = findViewById(R.id.container_content);

        loadingView = findViewById(R.id.view_loading);
        // Setting a click listener, even a null one, makes the view clickable, so taps on the
        // loading view are consumed by it rather than passed to views beneath it.
        loadingView.setOnClickListener(null);

        errorView = (TextView) findViewById(R.id.view_error);
        errorView.setOnClickListener(this::onErrorClick);

        channelSelectorView = findViewById(R.id.ll_channel_selector);

        cancelButton = (TextView) findViewById(R.id.bt_cancel);
        cancelButton.setOnClickListener(this::onCancelClick);
        // Taps on the root, outside the content, close the dialog.
        findViewById(R.id.root).setOnClickListener(this::onRootClick);

        channelListView = (ListView) findViewById(R.id.lv_channel);
        channelAdapter = new ChannelAdapter();
        channelListView.setAdapter(channelAdapter);
        channelListView.setOnItemClickListener(this::onChannelItemClick);

        subChannelListView = (ListView) findViewById(R.id.lv_subchannel);
        subChannelAdapter = new SubChannelAdapter();
        subChannelListView.setAdapter(subChannelAdapter);
        subChannelListView.setOnItemClickListener(this::onSubChannelItemClick);
    }

    /**
     * Retry path: hides the error and selector, shows loading, and reloads; the outcome comes back
     * through onStateChanged.
     */
    private void onErrorClick(View view) {
        errorView.setVisibility(View.GONE);
        channelSelectorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        presenter.loadWithParams(pageHost, null);
    }

    private void onCancelClick(View view) {
        dismiss();
    }

    private void onRootClick(View view) {
        dismiss();
    }

    /**
     * ChannelAdapter highlights by selectedChannelId, so updating the id and notifying redraws the
     * check mark; the right column is then refilled with the tapped channel's sub-channels.
     */
    private void onChannelItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedChannel = channelAdapter.getChannel(position);
        if (selectedChannel != null) {
            selectedChannelId = selectedChannel.channel_id;
            channelAdapter.notifyDataSetChanged();
            subChannels.clear();
            subChannels.addAll(selectedChannel.sub_channels);
            subChannelAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports the channel stored in selectedChannel together with the tapped sub-channel; dismiss
     * runs whether or not a sub-channel was found.
     */
    private void onSubChannelItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedSubChannel = subChannelAdapter.getSubChannel(position);
        if (selectedSubChannel != null) {
            selectedSubChannelId = selectedSubChannel.sub_channel_id;
            subChannelAdapter.notifyDataSetChanged();

            if (listener != null) {
                listener.onChannelSelected(selectedChannel, selectedSubChannel);
            }
        }
        dismiss();
    }

    @Override
    public void show() {
        // After showing, the window is made full width and as tall as the screen minus the status
        // bar, and the content height is set at once for the current channel count.
        super.show();
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = DeviceUtils.getScreenHeight() - getStatusBarHeight();
            window.setAttributes(lp);
        }
        updateContentHeight();
    }

    private int getStatusBarHeight() {
        Resources resources = getContext().getResources();
        // Looks up the platform's status_bar_height dimension by name; a non-positive id means it
        // was not found and 0 is used.
        int resId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            return resources.getDimensionPixelSize(resId);
        }
        return 0;
    }

    /**
     * Sets the height immediately without changing which views are visible.
     */
    private void updateContentHeight() {
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        lp.height = computeContentHeight();
        contentView.setLayoutParams(lp);
    }

    /**
     * Animates the content height over 500 ms only when animation is requested and the height
     * actually changes; otherwise it applies the height at once. Both paths end in
     * applyContentHeight, which switches to the selector view and scrolls to the selection.
     */
    private void resizeContent(boolean animate) {
        final ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        int originHeight = lp.height;
        final int targetHeight = computeContentHeight();

        Runnable updateTask = () -> applyContentHeight(targetHeight);

        if (originHeight != targetHeight && animate) {
            ValueAnimator animator = ValueAnimator.ofInt(originHeight, targetHeight);
            animator.addUpdateListener(this::applyAnimatedHeight);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    updateTask.run();
                }
            });
            animator.setDuration(500);
            animator.start();
        } else {
            updateTask.run();
        }
    }

    /**
     * Final step of every resize: hides loading and error, shows the selector, fixes the height
     * and then schedules the scroll to the selected rows.
     */
    private void applyContentHeight(int height) {
        channelAdapter.notifyDataSetChanged();
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        channelSelectorView.setVisibility(View.VISIBLE);

        ViewGroup.LayoutParams newLp = contentView.getLayoutParams();
        newLp.height = height;
        contentView.requestLayout();

        scheduleScrollToSelected();
    }

    /**
     * Called for each animation frame; writing into the existing layout params and requesting
     * layout grows or shrinks the content step by step.
     */
    private void applyAnimatedHeight(ValueAnimator animation) {
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        lp.height = (int) animation.getAnimatedValue();
        contentView.requestLayout();
    }

    /**
     * Posting delays the scroll until the current main-thread work, including the height change
     * just requested, has finished.
     */
    private void scheduleScrollToSelected() {
        contentView.post(this::scrollToSelected);
    }

    private void scrollToSelected() {
        // The contains checks skip a null or stale selection, for which indexOf would return -1.
        if (channels.contains(selectedChannel)) {
            int index = channels.indexOf(selectedChannel);
            channelListView.smoothScrollToPosition(index);
        }

        if (subChannels.contains(selectedSubChannel)) {
            int index = subChannels.indexOf(selectedSubChannel);
            subChannelListView.smoothScrollToPosition(index);
        }
    }

    /**
     * Height is one item height per channel plus one extra height, clamped to a minimum dimension
     * and to 5.5 items plus the extra. Example with itemHeight 100 and extra 20: 3 channels give
     * 320, raised to the minimum if that is larger; 10 channels give 1020, capped at 570.
     */
    private int computeContentHeight() {
        int itemHeight = getContext().getResources().getDimensionPixelSize(R.dimen.composer_channel_select_item_height);
        int itemExtraHeight = getContext().getResources().getDimensionPixelSize(R.dimen.composer_channel_select_item_extra_height);
        int contentMinHeight = getContext().getResources().getDimensionPixelSize(R.dimen.composer_channel_select_content_min_height);
        int contentMaxHeight = (int) (itemHeight * 5.5) + itemExtraHeight;

        int height = channels.size() * itemHeight + itemExtraHeight;
        if (height < contentMinHeight) {
            height = contentMinHeight;
        } else if (height > contentMaxHeight) {
            height = contentMaxHeight;
        }

        return height;
    }

    /**
     * Presets the selection by id; a channel id of 0 is ignored and leaves the current selection.
     * The objects are cleared and resolved against whatever data the loader already holds, without
     * animation; if it holds none, the ids wait until the loaded state arrives.
     */
    public void setSelectedIds(long channelId, long subChannelId) {
        if (channelId == 0) {
            return;
        }
        selectedChannelId = channelId;
        selectedChannel = null;

        selectedSubChannelId = subChannelId;
        selectedSubChannel = null;

        ContributeInfo info = presenter.getContributeInfo();
        handleContributeInfo(info, false);
    }

    /**
     * State 1 is not handled here; showLoading and onErrorClick show the loading view.
     */
    @Override
    public void onStateChanged(int state) {
        switch (state) {
            // not loaded yet
            case 0:
                presenter.loadWithParams(pageHost, null);
                break;

            // loading failed
            case 4:
                showError(R.string.composer_video_error_tips_loading_failed);
                break;

            // no network
            case 3:
                showError(R.string.composer_video_error_tips_no_network);
                break;

            // loaded
            case 2:
                ContributeInfo fileInfo = presenter.getContributeInfo();
                handleContributeInfo(fileInfo, true);
                break;
        }
    }

    /**
     * Searches for the channel whose id equals selectedChannelId and, inside it, the sub-channel
     * equal to selectedSubChannelId. The labelled break ends both loops on a full match, while the
     * plain break stops after the matching channel even when no sub-channel matched. When no
     * channel is resolved, the first one becomes the selection. Missing or empty details leave the
     * lists untouched.
     */
    private void handleContributeInfo(ContributeInfo info, boolean animate) {
        if (info != null && info.contribution != null && info.contribution.details != null && info.contribution.details.size() > 0) {
            channelSearch:
            for (ChannelInfo c : info.contribution.details) {
                if (c.channel_id == selectedChannelId) {
                    selectedChannel = c;
                    for (ChannelInfo.SubChannelInfo sc : selectedChannel.sub_channels) {
                        if (sc.sub_channel_id == selectedSubChannelId) {
                            selectedSubChannel = sc;
                            break channelSearch;
                        }
                    }
                    break;
                }
            }

            if (selectedChannel == null) {
                selectedChannel = info.contribution.details.get(0);
                selectedChannelId = selectedChannel.channel_id;
            }

            channels.clear();
            channels.addAll(info.contribution.details);

            subChannels.clear();
            subChannels.addAll(selectedChannel.sub_channels);
            // This null check lets setSelectedIds run before onCreate has built the adapters.
            if (subChannelAdapter != null) {
                channelAdapter.notifyDataSetChanged();
                subChannelAdapter.notifyDataSetChanged();
            }
        }


        // Only the loaded state passes animate; the height animates when coming from the loading
        // or error view, and snaps into place when the selector is already showing.
        if (animate) {
            if (loadingView.getVisibility() == View.VISIBLE || errorView.getVisibility() == View.VISIBLE) {
                resizeContent(true);
            } else {
                resizeContent(false);
            }
        }
    }

    /**
     * Error view replaces both the selector and the loading view; tapping it retries through
     * onErrorClick.
     */
    private void showError(int tipsRes) {
        errorView.setText(tipsRes);
        errorView.setVisibility(View.VISIBLE);
        channelSelectorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    /**
     * Draws rows from the dialog's channels list; the row whose id equals selectedChannelId is
     * bold black with a check, and only the first row shows the extra view.
     */
    private class ChannelAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getChannel(position);
        }

        @Override
        public int getCount() {
            return channels == null ? 0 : channels.size();
        }

        public ChannelInfo getChannel(int position) {
            return channels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChannelInfo channel = getChannel(position);
            ChannelHolder holder = null;
            // Rows are recycled through the holder stored as the tag, so every bind below resets
            // colour, typeface and visibility for both cases.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.composer_video_channel_select_item, null);
                holder = new ChannelHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.checkView = convertView.findViewById(R.id.view_check);
                holder.extraView = convertView.findViewById(R.id.view_first_item_extra);
                convertView.setTag(holder);
            } else {
                holder = (ChannelHolder) convertView.getTag();
            }

            holder.nameView.setText(channel.desc);
            if (selectedChannelId == channel.channel_id) {
                holder.nameView.setTextColor(getContext().getResources().getColor(R.color.c_black));
                holder.nameView.setTypeface(null, Typeface.BOLD);
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setTextColor(getContext().getResources().getColor(R.color.c_686868));
                holder.nameView.setTypeface(null, Typeface.NORMAL);
                holder.checkView.setVisibility(View.GONE);
            }

            if (position == 0) {
                holder.extraView.setVisibility(View.VISIBLE);
            } else {
                holder.extraView.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ChannelHolder {
            TextView nameView;
            View checkView;
            View extraView;
        }
    }

    /**
     * Same pattern as ChannelAdapter for subChannels; the selected row changes colour and shows a
     * check but keeps its typeface.
     */
    private class SubChannelAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return getSubChannel(position);
        }

        @Override
        public int getCount() {
            return subChannels == null ? 0 : subChannels.size();
        }

        public ChannelInfo.SubChannelInfo getSubChannel(int position) {
            return subChannels == null ? null : subChannels.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ChannelInfo.SubChannelInfo channel = getSubChannel(position);
            SubChannelHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.composer_video_subchannel_select_item, null);
                holder = new SubChannelHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_name);
                holder.checkView = convertView.findViewById(R.id.tv_check);
                holder.extraView = convertView.findViewById(R.id.view_first_item_extra);
                convertView.setTag(holder);
            } else {
                holder = (SubChannelHolder) convertView.getTag();
            }

            // A null sub-channel leaves the recycled row's old name and falls into the unselected
            // style.
            if (channel != null) {
                holder.nameView.setText(channel.name);
            }
            if (channel != null && selectedSubChannelId == channel.sub_channel_id) {
                holder.nameView.setTextColor(getContext().getResources().getColor(R.color.c_ff4f54));
                holder.checkView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setTextColor(getContext().getResources().getColor(R.color.c_black));
                holder.checkView.setVisibility(View.GONE);
            }

            if (position == 0) {
                holder.extraView.setVisibility(View.VISIBLE);
            } else {
                holder.extraView.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class SubChannelHolder {
            TextView nameView;
            View checkView;
            View extraView;
        }
    }

    /**
     * Receives the chosen channel and sub-channel when a sub-channel row is tapped.
     */
    public interface ChannelSelectListener {
        void onChannelSelected(ChannelInfo channel, ChannelInfo.SubChannelInfo subChannel);
    }
}
