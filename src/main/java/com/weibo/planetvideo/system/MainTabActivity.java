/*
 * Hosts the main screen: a single ContentFragment whose tabs and page fragments receive scroll
 * ratio, tab selection, activity results and back presses from here. The activity also watches
 * connectivity and shows a toast on mobile data. It routes a scheme URI passed in through the
 * intent or sends the user to login, and it asks UpgradeManager for upgrades at start and on a
 * SwitchEvent from the bus. An account-change broadcast recreates it; the "recreate" and
 * "userChange" flags written in onSaveInstanceState let the next onCreate tell a relaunch from a
 * first launch and feed the AppState start and stop hooks. While screen casting is bound, volume
 * keys are intercepted.
 */
package com.weibo.planetvideo.system;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.squareup.otto.Subscribe;
import com.sina.weibo.screencast.CastEventListener;
import com.sina.weibo.screencast.ScreenCastManager;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.UserChangeReceiver;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.composer.send.job.DraftManager;
import com.weibo.planetvideo.feed.fragment.ContentFragment;
import com.weibo.planetvideo.framework.abtest.ABModeHolder;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.appstate.AppState;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseLayoutActivity;
import com.weibo.planetvideo.framework.common.storage.StorageManager;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.event.SwitchEvent;
import com.weibo.planetvideo.framework.event.VisibilityEvent;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.DisplayUtils;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.framework.utils.SettingsPrefs;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.fragment.utils.FragmentFinder;
import com.weibo.planetvideo.system.promo.PromoDialog;
import com.weibo.planetvideo.upgrade.UpgradeManager;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.share.ShareSdkHelper;
import com.weibo.planetvideo.video.detail.VideoDetailMainFragment;
import com.weibo.planetvideo.video.playback.PlaybackState;
import com.weibo.planetvideo.video.screencast.LocationPermissionHelper;
import com.weibo.planetvideo.widgets.DragAnimLayout;

import java.util.List;

public class MainTabActivity extends BaseLayoutActivity implements AppState.StartStopInterceptor,
        DragAnimLayout.OnScaleChangeListener, CastEventListener {

    private ContentFragment homeFragment;
    private NetUtils.NetworkState lastNetworkState;
    private BroadcastReceiver networkReceiver;
    private long lastBackPressTime;
    /**
     * Static and true by default, so isTranslucentActivity answers false until something clears
     * it.
     */
    public static boolean swipeDisabled = true;
    /**
     * Carries the account-switch flag of the previous instance through the saved "userChange"
     * value; runDeferredStart clears it.
     */
    private boolean userChangePending = false;
    /**
     * Set by the account broadcast in this instance and written to the bundle by
     * onSaveInstanceState.
     */
    private boolean userChanged = false;
    private boolean receiverRegistered = false;
    /**
     * True when onCreate restored a bundle saved by onSaveInstanceState; openScheme uses it once
     * to handle a pending scheme and then clears it.
     */
    private boolean recreated = false;
    /**
     * Set when connectivity changes while the app is in the background, so the warning waits for
     * the next onStart.
     */
    private boolean pendingNetworkNotice = false;
    private boolean firstLaunch;
    private UserChangeReceiver accountReceiver = new UserChangeReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if ("com.weibo.planetvideo.action.USER_CHANGE".equals(action)) {
                // recreate is requested before the flag is set; onSaveInstanceState later writes
                // userChanged into the bundle for the new instance.
                recreate();
                userChanged = true;
                DraftManager.getInstance().clearTasks();
            }
        }
    };

    /**
     * Returns the first MainTabActivity in AppState's activity list, or null when none is alive;
     * it changes nothing.
     */
    public static MainTabActivity hideFragmentsIfNeeded() {
        for (Activity activity : AppState.getInstance().getActivities()) {
            if (activity instanceof MainTabActivity) {
                return (MainTabActivity) activity;
            }
        }
        return null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        // Replaces the stored intent so that onResume reads the scheme extra of the newest intent.
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        if (bundle != null) {
            // onSaveInstanceState always writes "recreate" as true, so a restored bundle marks a
            // relaunch: after an account switch, firstLaunch is false and recreated is true. With
            // no bundle, only firstLaunch is set.
            firstLaunch = !bundle.getBoolean("recreate", false);
            recreated = bundle.getBoolean("recreate", false);
            userChangePending = bundle.getBoolean("userChange", false);
        } else {
            firstLaunch = true;
        }

        // Passes null so the base class restores no saved state; the home fragment is looked up in
        // the fragment manager or created fresh, and added only when it is not yet attached.
        super.onCreate(null);

        ABModeHolder.init();

        homeFragment = FragmentFinder.find(getSupportFragmentManager(), ContentFragment.class);
        if (homeFragment == null) {
            homeFragment = ContentFragment.newInstance(new Bundle());
        }
        if (!homeFragment.isAdded()) {
            addFragment(R.id.base_root_content_layout, homeFragment);
        }
        ScreenCastManager.getInstance().addCallback(this);
        MainThreadBus.getInstance().register(this);
        accountReceiver.register(this);

        if (bundle != null) {
            // getInt yields 0 when the key is missing, which selects the first tab.
            int currentIndex = bundle.getInt("currentIndex", 0);
            homeFragment.selectPosition(currentIndex);
        }

        PlaybackState.attach(MainTabActivity.this);

        UpgradeManager.getInstance().requestUpgrade(this, 0);
        // Both reads take the current state; lastNetworkState is the baseline that NetworkReceiver
        // compares against, and the toast already fires at launch on mobile data.
        NetUtils.NetworkState network = NetUtils.detectNetworkState(this);
        lastNetworkState = NetUtils.detectNetworkState(this);
        showNetworkWarning(network);
        registerNetworkReceiver();
        boolean fragDebugEnablePre = SettingsPrefs.getBooleanPref("fragment_hierarchy_debug_switch", false);
        if (fragDebugEnablePre) {
            dumpFragmentHierarchy();
        }
    }

    @Override
    protected boolean isTranslucentActivity() {
        return !swipeDisabled;
    }

    @Override
    protected void onStart() {
        super.onStart();
        final NetUtils.NetworkState currentNetworkState = NetUtils.detectNetworkState(this);
        // The deferred warning uses the state at onStart, not the one seen in the background, so a
        // change to mobile data that has reverted before the app returns shows nothing, though the
        // flag is still cleared.
        if (pendingNetworkNotice) {
            pendingNetworkNotice = false;
            showNetworkWarning(currentNetworkState);
        }
    }

    private void registerNetworkReceiver() {
        // Both checks keep the receiver from being registered twice; unregisterNetworkReceiver
        // resets them so a later call can register again.
        if (networkReceiver == null && !receiverRegistered) {
            IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            networkReceiver = new NetworkReceiver();
            registerReceiver(networkReceiver, filter);
            receiverRegistered = true;
        }
    }

    private void unregisterNetworkReceiver() {
        if (receiverRegistered) {
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
            receiverRegistered = false;
        }
    }

    public class NetworkReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            final NetUtils.NetworkState currentNetworkState = NetUtils.detectNetworkState(MainTabActivity.this);
            // The global network state is updated on every broadcast, while the warning reacts
            // only when the state differs from lastNetworkState.
            NetUtils.setNetworkState(currentNetworkState);
            if (currentNetworkState != lastNetworkState) {
                lastNetworkState = currentNetworkState;
                if (AppState.getInstance().isAppForeground()) {
                    showNetworkWarning(currentNetworkState);
                } else {
                    pendingNetworkNotice = true;
                }
            }
        }
    }

    private void showNetworkWarning(NetUtils.NetworkState networkState) {
        // Only mobile data triggers the long toast; any other state shows nothing.
        if (networkState == NetUtils.NetworkState.MOBILE) {
            ToastUtils.showLong("\u6b63\u5728\u4f7f\u7528\u79fb\u52a8\u7f51\u7edc\uff0c\u8bf7\u6ce8\u610f\u6d41\u91cf\u6d88\u8017");
        }
    }

    @Override
    protected void onResume() {
        // Without an intent, no scheme or login handling happens.
        if (getIntent() == null) {
            super.onResume();
            return;
        }
        String schemeUri = getIntent().getStringExtra("scheme_data_uri");
        if (!TextUtils.isEmpty(schemeUri)) {
            // The extra is removed before opening, so a later onResume with the same intent does
            // not open it again.
            getIntent().removeExtra("scheme_data_uri");
            openScheme(schemeUri);
        } else {
            // With no scheme, a logged-out user is routed to "login", and a logged-in user still
            // goes through openScheme(null) so that a pending scheme after a recreate is handled.
            if (!AccountUtils.isLoggedIn()) {
                Router.getInstance()
                        .build("login")
                        .navigate(this);
            }
            else {
                openScheme(null);
            }
        }
        super.onResume();
        // The promo dialog is offered only after the base resume and only to a logged-in user.
        if (AccountUtils.isLoggedIn()){
            PromoDialog.showIfNeeded(this);
        }

    }

    private void openScheme(String schemeUri) {
        // A logged-out user's target scheme is written with commit, which saves synchronously,
        // into the "quick_login" preferences under key_login_target_scheme before the login page
        // opens.
        if (!AccountUtils.isLoggedIn()) {
            Bundle bundle = getStatisticsBundle();
            if (!TextUtils.isEmpty(schemeUri)) {
                SharedPreferences pref = AppCore.getInstance().getService(StorageManager.class).getPreferences("quick_login");
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("key_login_target_scheme", schemeUri);
                editor.commit();
            }
            bundle.putInt("key_login_ui_mode", 10003);
            PageNavigator.openLoginPage(bundle);
        } else {
            // After a relaunch the pending scheme is handled once through the account utility and
            // the flag is cleared; in this branch the schemeUri argument is not used.
            if (recreated) {
                com.weibo.planetvideo.account.util.AccountUtils.handlePendingScheme(MainTabActivity.this);
                recreated = false;
            } else {
                if (!TextUtils.isEmpty(schemeUri)) {
                    Router.getInstance()
                            .build(Uri.parse(schemeUri))
                            .navigate(MainTabActivity.this);
                }
            }
        }
    }


    @Override
    public void onScaleChange(float scale) {
        if (homeFragment != null) {
            homeFragment.setScrollRatio(scale);
        }
    }

    public void selectTab(int index) {
        if (homeFragment != null) {
            homeFragment.selectPosition(index);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The home fragment is refreshed every time the activity stops, and again when state is
        // saved.
        homeFragment.refresh();
    }

    @Override
    protected BaseLayoutActivity.TOOLBAR_MODE getToolbarMode() {
        return BaseLayoutActivity.TOOLBAR_MODE.OVERLY;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to the top page when one exists, otherwise to the home fragment's current
        // page; the share helper sees every result either way.
        BasePageFragment page = PageNavigator.getTopPage();
        if (page != null) {
            page.onActivityResult(requestCode, resultCode, data);
        } else {
            if (homeFragment != null) {
                homeFragment.getPageFragment().onActivityResult(requestCode, resultCode, data);
            }
        }
        ShareSdkHelper.onShareResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        LocationPermissionHelper.getInstance().onPermissionResult(requestCode, grantResults);
    }

    @Override
    public void onBackPressed() {
        // Follow mode asks the fragment manager's fragments, while other modes ask only
        // PageNavigator's top page; if either consumes the press, nothing else happens.
        if (ABModeHolder.isFollowMode()) {
            if (dispatchBackToFragments()) {
                return;
            }
        } else {
            if (dispatchBackToPage()) {
                return;
            }
        }
        try {
            // The first press shows the hint and records the time; a second press within 2000 ms
            // sends a HOME intent, which moves the app to the background without finishing it.
            // Presses at 0 and 1500 ms go home, while presses at 0 and 2500 ms show the hint
            // twice. lastBackPressTime starts at 0, so the first press always shows the hint.
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                ToastUtils.showShortRes(R.string.back_pressed_hint);
                lastBackPressTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                startActivity(intent);
            }
        } catch (Exception e) {
            // If the hint or the HOME intent fails, the default back handling runs instead.
            super.onBackPressed();
        }
    }

    private boolean dispatchBackToPage() {
        BasePageFragment topPage = PageNavigator.getTopPage();
        if (topPage != null) {
            return topPage.handleBackPressed();
        }
        return false;
    }

    private boolean dispatchBackToFragments() {
        FragmentManager manager = getSupportFragmentManager();
        List<Fragment> fragmentList = manager.getFragments();
        if (fragmentList != null && fragmentList.size() > 0) {
            // First pass: only BasePageFragments in top_fragment_layout, starting from the end of
            // the list.
            for (int index = fragmentList.size() - 1; index >= 0; --index) {
                Fragment fragment = fragmentList.get(index);
                if (fragment instanceof BasePageFragment && fragment.getId() == R.id.top_fragment_layout) {
                    if (((BasePageFragment) fragment).handleBackPressed()) {
                        return true;
                    }
                }
            }
        }
        // Second: the detail fragment tagged "VideoYoutubeFragment", asked only while it is in the
        // Resume or Create state.
        Fragment ytbFragment = manager.findFragmentByTag("VideoYoutubeFragment");
        if (ytbFragment instanceof VideoDetailMainFragment) {
            BasePageFragment.State state = ((VideoDetailMainFragment) ytbFragment).getState();
            if (state == BasePageFragment.State.Resume || state == BasePageFragment.State.Create) {
                if (((VideoDetailMainFragment) ytbFragment).handleBackPressed()) {
                    return true;
                }
            }
        }
        // Last pass asks every BasePageFragment, again from the end, so fragments from the first
        // pass are asked a second time.
        List<Fragment> pages = manager.getFragments();
        if (pages != null && pages.size() > 0) {
            for (int i = pages.size() - 1; i >= 0; --i) {
                Fragment fragment = pages.get(i);
                if (fragment instanceof BasePageFragment
                        && ((BasePageFragment) fragment).handleBackPressed()) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Queries the screen width with true after each configuration change; the result is
        // discarded.
        DisplayUtils.getScreenWidth(this, true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each teardown call pairs with a registration made in onCreate.
        unregisterNetworkReceiver();
        ScreenCastManager.getInstance().release();
        accountReceiver.unregister(this);
        MainThreadBus.getInstance().unregister(this);
        PlaybackState.detach(this);
    }

    /**
     * Returns the home fragment's current page fragment, or null before the home fragment exists.
     */
    public BasePageFragment applyToolbarMode() {
        if (homeFragment == null) {
            return null;
        }
        return homeFragment.getPageFragment();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Always true, which the next onCreate reads as a relaunch; "userChange" carries the
        // account-switch flag across.
        outState.putBoolean("recreate", true);
        outState.putBoolean("userChange", userChanged);
        if (homeFragment != null) {
            homeFragment.refresh();
        }
    }


    // Registered with ScreenCastManager in onCreate; the players handle the cast events themselves.
    @Override
    public void onMessage(String message) {
    }

    @Override
    public void onEvent(int code, Object extra) {
    }

    @Override
    public boolean isStopSkipped() {
        // Reports the flag carried over from the previous instance, while isStartDeferred reports
        // the one set by this instance's own account broadcast.
        return userChangePending;
    }

    @Override
    public boolean isStartDeferred() {
        return userChanged;
    }

    @Override
    public void runDeferredStart() {
        userChangePending = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // super's result is kept for every key other than the two volume keys.
        boolean handled = super.onKeyDown(keyCode, event);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                // While casting is bound, the key counts as handled. The base handler is called
                // again, and its result is used only when the music stream is not yet at its
                // limit. A VisibilityEvent, true for up, is posted in either case.
                if (ScreenCastManager.getInstance().isBound()) {
                    handled = true;
                    if (!isVolumeAtLimit(true)) {
                        handled = super.onKeyDown(keyCode, event);
                    }
                    MainThreadBus.getInstance().post(new VisibilityEvent(true));
                }
                break;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (ScreenCastManager.getInstance().isBound()) {
                    handled = true;
                    if (!isVolumeAtLimit(false)) {
                        handled = super.onKeyDown(keyCode, event);
                    }
                    MainThreadBus.getInstance().post(new VisibilityEvent(false));
                }
                break;
        }
        return handled;
    }

    /**
     * Checks the music stream: up is at its limit when current equals max, e.g. 15 of 15, and down
     * is at its limit when current is 0.
     */
    private boolean isVolumeAtLimit(boolean isVolumeUp) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (isVolumeUp) {
            return maxVolume == currentVolume;
        }
        return currentVolume == 0;
    }

    @Subscribe
    public void upgrade(SwitchEvent switchEvent) {
        // Skipped for a null event or a finishing activity; otherwise an upgrade request goes out
        // with 1, where onCreate uses 0.
        if (switchEvent == null) {
            return;
        }
        if (isFinishing()) {
            return;
        }
        UpgradeManager.getInstance().requestUpgrade(this, 1);
    }

}
