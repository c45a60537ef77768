/*
 * Base panel for listing screen-cast devices found on the network. Subclasses supply the layout
 * through getLayoutId and may hook onRefresh and openHelp. The panel is driven by setSearching,
 * setSearchedInfos and setSearchedFail, which switch between the loading view, the device list and
 * the failure view and record a SearchState. Each of the three arms a single 20-second timeout,
 * which either shows a failure or stops the refresh spinner, depending on the state at that
 * moment. A connectivity broadcast clears the cast manager's device list and simulates a refresh
 * click, and tapping a device row passes that row's LelinkServiceInfo to the registered listener.
 */
package com.weibo.planetvideo.video.screencast;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.sina.weibo.screencast.ScreenCastManager;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.utils.AppConstants;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import java.util.ArrayList;
import java.util.List;

public abstract class ScreenCastBrowseBaseView extends LinearLayout {

    /**
     * Protected so that subclasses can reach the list, for example from onInitDevices.
     */
    protected RecyclerView deviceList;

    private TextView wifiNameView;
    private TextView titleHelpView;

    private View loadingLayout;

    private LinearLayout searchFailLayout;
    private TextView errorResultText;

    private ImageView refreshDeviceView;
    private RotateAnimation refreshAnimation;

    private View leboTipsView;
    private View leboTipsSpace;
    private View screencastHelpTips;

    private DeviceAdapter deviceAdapter;

    /**
     * Backing list of the adapter, filled only by setSearchedInfos with at most 20 entries.
     */
    private List<LelinkServiceInfo> devices = new ArrayList<>();

    private OnDeviceInfoClickListener deviceInfoClickListener;

    private enum SearchState {SEARCHING, SEARCH_SUCCESS, SEARCH_NO, SEARCH_FAIL}

    /**
     * Read by onSearchTimeout to decide what the timeout does, and by showSearchNoDevice to avoid
     * re-showing the same view.
     */
    private SearchState searchState = SearchState.SEARCHING;

    /**
     * Reads the device stored on the row as its tag in bindDeviceViewHolder.
     */
    private View.OnClickListener deviceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LelinkServiceInfo deviceInfo = (LelinkServiceInfo) v.getTag();
            if (deviceInfoClickListener != null) {
                deviceInfoClickListener.onDeviceInfoClick(deviceInfo);
            }
        }
    };

    /**
     * Created lazily on the calling thread's Looper and set to null again by cancelTimeout.
     */
    private Handler timeoutHandler;
    /**
     * Kept as one instance so that removeCallbacks can cancel a timeout posted earlier before a
     * new one is armed.
     */
    private Runnable searchTimeoutTask = this::onSearchTimeout;

    public ScreenCastBrowseBaseView(Context context) {
        super(context);
        initView(context);
    }

    public ScreenCastBrowseBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Runs from the base constructor, so any subclass override executes before the subclass's own
     * field initializers. The inflated layout must contain every id looked up here.
     */
    public void initView(Context context) {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);

        wifiNameView = findViewById(R.id.wifi_name_view);
        titleHelpView = findViewById(R.id.title_help);
        titleHelpView.setOnClickListener(v ->onTitleHelpClick(v));
        loadingLayout = findViewById(com.weibo.planetvideo.video.R.id.loading_layout);

        deviceList = findViewById(R.id.device_list);
        deviceList.setHasFixedSize(true);
        deviceList.setLayoutManager(new LinearLayoutManager(context));

        // Hook that runs before the adapter is attached.
        onInitDevices();

        deviceAdapter = new DeviceAdapter();
        deviceList.setAdapter(deviceAdapter);

        searchFailLayout = findViewById(R.id.search_fail_layout);
        errorResultText = findViewById(R.id.error_result_text);
        refreshDeviceView = findViewById(R.id.refresh_device_view);
        refreshDeviceView.setOnClickListener(v->onRefreshClick(v));

        TextView viewSolution = findViewById(R.id.view_solution);
        viewSolution.setOnClickListener(v->onSolutionClick(v));
        screencastHelpTips = findViewById(R.id.screencast_help_tips);
        leboTipsView = findViewById(R.id.lebo_tips_view);
        leboTipsSpace = findViewById(R.id.lebo_tips_space);
        TextView openHelp = findViewById(R.id.go_detail_tv);
        openHelp.setOnClickListener(v->onDetailClick(v));
        // Spins from 360 to 0 degrees around the icon's center, one turn per second, repeating
        // until the animation is cleared.
        refreshAnimation = new RotateAnimation(360, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        refreshAnimation.setDuration(1000);
        refreshAnimation.setRepeatCount(Animation.INFINITE);
    }

    private void onTitleHelpClick(View v) {
        openHelp();
    }

    private void onRefreshClick(View v) {
        // A running spinner means a refresh is already in progress, so further taps are ignored
        // until something clears the animation.
        if (null == refreshDeviceView.getAnimation()) {
            refreshDeviceView.startAnimation(refreshAnimation);
            onRefresh();
        }
    }

    private void onSolutionClick(View v) {
        openHelp();
    }

    private void onDetailClick(View v) {
        openHelp();
    }

    private NetworkChangeReceiver networkReceiver;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A new receiver is registered on every attach. The detach method unregisters it.
        networkReceiver = new NetworkChangeReceiver();
        IntentFilter i = new IntentFilter();
        i.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        getContext().registerReceiver(networkReceiver, i);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering a receiver that is not registered throws IllegalArgumentException. That
        // case is only logged, and the field then keeps its value.
        try {
            getContext().unregisterReceiver(networkReceiver);
            networkReceiver = null;
        } catch (IllegalArgumentException e) {
            LogUtils.e("ScreenCastBrowseBaseView", "unregisterReceiver throws IllegalArgumentException");
        }
    }

    /**
     * The base refresh only updates the header text. Subclasses add their own work after calling
     * super.
     */
    protected void onRefresh() {
        updateNoDeviceText();
    }

    private void setTipsViewVisibility(int visibility) {
        leboTipsView.setVisibility(visibility);
        leboTipsSpace.setVisibility(visibility);
    }

    /**
     * Shows the Wi-Fi name when location permission is granted. Otherwise it shows the
     * no-permission text and asks for the permission, and the callback rewrites the text later.
     */
    private void updateNoDeviceText() {
        if (checkLocationPermission()) {
            wifiNameView.setText(getResources().getString(R.string.searched_wifi_no_device_detail)
                    + getConnectWifiSsid());
        } else {
            wifiNameView.setText(getResources().getString(R.string.searched_wifi_no_device_detail_nopermission));
        }
    }

    private class NetworkChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Stale devices are dropped from the manager. The spinner is cleared first so that
            // performClick passes the running-spinner check in onRefreshClick and starts a new
            // refresh.
            if (refreshDeviceView != null) {
                List<LelinkServiceInfo> services = ScreenCastManager.getInstance().getDevices();
                if (services != null) {
                    services.clear();
                }
                refreshDeviceView.clearAnimation();
                refreshDeviceView.performClick();
            }
        }
    }

    /**
     * Opens the help page in the app's browser, with the top-browser flag set.
     */
    protected void openHelp() {
        Bundle bundle = new Bundle();
        bundle.putString("url", AppConstants.leboH5Url);
        bundle.putBoolean("key_is_top_browser", true);
        PageNavigator.openBrowser(new DefaultStatisticsContext(BaseApp.getApp()), bundle);
    }


    public int getTextCorlor() {
        return getResources().getColor(com.weibo.planetvideo.video.R.color.c_222222);
    }

    public void setOnDeviceInfoClickListener(OnDeviceInfoClickListener deviceInfoClickListener) {
        this.deviceInfoClickListener = deviceInfoClickListener;
    }

    /**
     * Builds one row per entry of devices and marks the row that matches the cast manager's
     * current device.
     */
    private class DeviceAdapter extends RecyclerView.Adapter {

        private LelinkServiceInfo selectedDevice;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindDeviceViewHolder((DeviceViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createDeviceViewHolder(parent, viewType);
        }

        public DeviceViewHolder createDeviceViewHolder(ViewGroup parent, int viewType) {
            View deviceView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.screencast_deviceinfo_itemview, parent, false);
            return new DeviceViewHolder(deviceView);
        }

        public void bindDeviceViewHolder(DeviceViewHolder holder, int position) {
            // A null entry skips the setup below, but the row still receives a null tag.
            LelinkServiceInfo device = devices.get(position);
            if (device != null) {
                // Re-read on every bind, so a rebind after the current device changes moves the
                // check mark.
                selectedDevice = ScreenCastManager.getInstance().getCurrentDevice();
                // Reset because holders are recycled and may still show the selection of another
                // device.
                holder.itemView.setSelected(false);
                holder.deviceNameView.setText(device.getName());
                holder.recommendIconView.setVisibility(View.GONE);
                holder.selectedIconView.setVisibility(View.GONE);
                // Both name and IP must match. A device with the same name but a different IP is
                // not marked.
                boolean isSelected = (selectedDevice != null) && TextUtils.equals(selectedDevice.getName(), device.getName()) && TextUtils.equals(selectedDevice.getIp(), device.getIp());
                if (selectedDevice != null && isSelected) {
                    holder.selectedIconView.setVisibility(View.VISIBLE);
                    holder.itemView.setSelected(true);
                }
                holder.itemView.setOnClickListener(deviceClickListener);
            }
            holder.itemView.setTag(device);
        }

        @Override
        public int getItemCount() {
            return devices != null ? devices.size() : 0;
        }
    }


    public interface OnDeviceInfoClickListener {
        void onDeviceInfoClick(LelinkServiceInfo deviceInfo);
    }

    private static class DeviceViewHolder extends RecyclerView.ViewHolder {

        TextView deviceNameView;
        ImageView recommendIconView;
        View selectedIconView;

        public DeviceViewHolder(View itemView) {
            super(itemView);
            deviceNameView = (TextView) itemView.findViewById(R.id.device_name_tv);
            recommendIconView = (ImageView) itemView.findViewById(R.id.recommend_icon_iv);
            selectedIconView = itemView.findViewById(R.id.selected_icon_rl);
        }
    }

    /**
     * While still SEARCHING, the timeout shows a failure chosen by network type. In SEARCH_NO or
     * SEARCH_SUCCESS it only stops the spinner, and in SEARCH_FAIL it does nothing.
     */
    private void onSearchTimeout() {
        switch (searchState) {
            case SEARCHING:
                setSearchedFail();
                break;
            case SEARCH_NO:
            case SEARCH_SUCCESS:
                refreshDeviceView.clearAnimation();
                break;
            default:
                break;
        }
    }

    /**
     * Shows the loading view and replaces any pending timeout with a new 20-second one.
     */
    public void setSearching() {
        searchState = SearchState.SEARCHING;
        loadingLayout.setVisibility(View.VISIBLE);
        deviceList.setVisibility(View.GONE);
        searchFailLayout.setVisibility(View.GONE);
        screencastHelpTips.setVisibility(View.VISIBLE);
        setTipsViewVisibility(View.VISIBLE);
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        timeoutHandler.removeCallbacks(searchTimeoutTask);
        timeoutHandler.postDelayed(searchTimeoutTask, 20000);
    }

    /**
     * An empty list returns without any change, so a pending timeout from setSearching can still
     * turn into a failure. A null list clears the shown devices and still enters SEARCH_SUCCESS.
     */
    public void setSearchedInfos(List<LelinkServiceInfo> devices) {
        if (devices != null) {
            if (devices.isEmpty()) {
                return;
            }
            // The copy keeps later changes to the caller's list out of the loop below.
            devices = new ArrayList<>(devices);
        }

        searchState = SearchState.SEARCH_SUCCESS;
        // The spinner runs after a result arrives and stops when the 20-second timeout fires in
        // SEARCH_SUCCESS.
        refreshDeviceView.startAnimation(refreshAnimation);
        loadingLayout.setVisibility(View.GONE);
        this.devices.clear();
        if (devices != null) {
            for (LelinkServiceInfo device : devices) {
                // Keeps only the first 20 devices. For example, 25 found devices show rows for the
                // first 20.
                if (this.devices.size() >= 20)
                    break;
                this.devices.add(device);
            }
        }
        deviceList.setVisibility(View.VISIBLE);
        deviceAdapter.notifyDataSetChanged();
        searchFailLayout.setVisibility(View.GONE);
        setTipsViewVisibility(View.GONE);
        screencastHelpTips.setVisibility(View.GONE);
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        timeoutHandler.removeCallbacks(searchTimeoutTask);
        timeoutHandler.postDelayed(searchTimeoutTask, 20000);
    }

    /** Stops the search time-out and the refresh spinner; the view can be shown again. */
    public void release() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(searchTimeoutTask);
        }
        refreshDeviceView.clearAnimation();
    }

    /**
     * A mobile connection shows the mobile message and Wi-Fi shows the no-device view. Any other
     * network state shows the no-network message.
     */
    public void setSearchedFail() {
        NetUtils.NetworkState mobileState = NetUtils.getNetworkState(PlanetApplication.getApp());
        switch (mobileState) {
            case MOBILE:
                showMobileFail();
                break;
            case WIFI:
                showSearchNoDevice();
                break;
            default:
                showNoNetwork();
                break;
        }
    }

    private void showSearchNoDevice() {
        // Does nothing when devices are already listed or the no-device view is already showing,
        // so a later failure does not hide found devices.
        if (devices != null && !devices.isEmpty()) {
            return;
        }
        if (searchState == SearchState.SEARCH_NO) {
            return;
        }
        searchState = SearchState.SEARCH_NO;
        refreshDeviceView.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
        deviceList.setVisibility(View.GONE);
        searchFailLayout.setVisibility(View.VISIBLE);
        setTipsViewVisibility(View.VISIBLE);
        screencastHelpTips.setVisibility(View.VISIBLE);
        errorResultText.setText(getResources().getString(R.string.searched_wifi_no_device));
        if (timeoutHandler == null) {
            timeoutHandler = new Handler();
        }
        timeoutHandler.removeCallbacks(searchTimeoutTask);
        // Re-arms the timeout. In SEARCH_NO the timeout only clears the spinner.
        timeoutHandler.postDelayed(searchTimeoutTask, 20000);
    }

    private String getConnectWifiSsid() {
        String wifiSsid = NetUtils.getWifiSsid(getContext());
        if (!TextUtils.isEmpty(wifiSsid)) {
            // Removes every double-quote character, so a name returned wrapped in quotes, such as
            // "Home", is shown as Home.
            wifiSsid = wifiSsid.replace("\"", "");
        }
        return wifiSsid;
    }

    private void showNoNetwork() {
        // No timeout is armed here. In SEARCH_FAIL a pending timeout does nothing.
        searchState = SearchState.SEARCH_FAIL;
        refreshDeviceView.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
        deviceList.setVisibility(View.GONE);
        searchFailLayout.setVisibility(View.VISIBLE);
        setTipsViewVisibility(View.VISIBLE);
        screencastHelpTips.setVisibility(View.VISIBLE);
        errorResultText.setText(getResources().getString(R.string.searched_no_network));
    }

    private void showMobileFail() {
        searchState = SearchState.SEARCH_FAIL;
        refreshDeviceView.clearAnimation();
        loadingLayout.setVisibility(View.GONE);
        deviceList.setVisibility(View.GONE);
        searchFailLayout.setVisibility(View.VISIBLE);
        setTipsViewVisibility(View.VISIBLE);
        screencastHelpTips.setVisibility(View.VISIBLE);
        errorResultText.setText(getResources().getString(R.string.searched_mobile));
    }

    /**
     * Also drops the handler, so the next setSearching or result call creates a new one.
     */
    public void cancelTimeout() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacks(searchTimeoutTask);
            timeoutHandler = null;
        }
    }

    /**
     * Empty hook, run in initView after the list's layout manager is set.
     */
    public void onInitDevices() {
    }

    /**
     * The layout must contain every id that initView looks up.
     */
    public abstract int getLayoutId();

    private boolean checkLocationPermission() {
        // Returns true only when fine location is already granted. Otherwise it requests the
        // permission and returns false. getContext() must be an Activity for the cast here.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LocationPermissionHelper.getInstance().requestPermission((Activity) getContext(), Manifest.permission.ACCESS_FINE_LOCATION, new LocationPermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    if (wifiNameView != null) {
                        wifiNameView.setText(getResources().getString(R.string.searched_wifi_no_device_detail) + getConnectWifiSsid());
                    }

                }

                @Override
                public void onDenied() {
                    if (wifiNameView != null) {
                        wifiNameView.setText(getResources().getString(R.string.searched_wifi_no_device_detail_nopermission));
                    }
                }
            }, 12300);

            return false;
        }
        return true;
    }
}
