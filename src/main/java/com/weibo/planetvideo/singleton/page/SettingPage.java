/*
 * Builds the settings screen: switches for danmaku and Wi-Fi autoplay, a label for the home
 * recommendation mode, a cache size label that clears the caches when tapped, and rows for about,
 * blacklist, a develop entry and logout. onCreateView binds views and listeners, reads the current
 * switch states and registers for danmaku switch changes, which onDestroyView removes. It then
 * starts a background CacheSizeTask to fill the cache label. Taps go through onClick and switch
 * flips through onCheckedChanged. The recommendation label is refreshed on every resume, so a mode
 * picked on the page it opens shows up when the user comes back.
 */
package com.weibo.planetvideo.singleton.page;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.sina.weibo.VideoCachePaths;
import com.sina.weibo.player.cache.CacheCleaner;
import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.R;

import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.composer.send.job.DraftManager;
import com.weibo.planetvideo.danmaku.DanmakuUtils;
import com.weibo.planetvideo.framework.abtest.ABFacade;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.DialogUtils;
import com.weibo.planetvideo.framework.utils.FileUtils2;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.utils.SettingsPrefs;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.utils.channel.PageNavigator;

import java.io.File;
import java.lang.ref.WeakReference;

public class SettingPage extends AbsPage implements View.OnClickListener, SwitchButton.OnCheckedChangeListener, DanmakuUtils.SwitchListener {

    /**
     * Updated only through setTvCacheSize, which the background task calls once it has a result.
     */
    TextView tvCacheSize;
    TextView tvHomeRecomMode;

    private SwitchButton danmuSwitch;
    private SwitchButton autoPlaySwitch;

    public SettingPage(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        findViewById(R.id.homeRecomSetting).setOnClickListener(this);
        findViewById(R.id.develop_switch).setOnClickListener(this);
        tvHomeRecomMode = (TextView) findViewById(R.id.tvHomeRecomMode);
        tvCacheSize = (TextView) findViewById(R.id.tvCacheSize);
        tvCacheSize.setOnClickListener(this);
        findViewById(R.id.item_about).setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.settings_title);
        // Guests get no logout row. For everyone else the listener is attached, and onClick checks
        // the guest state again before logging out.
        if (AccountUtils.isGuest()) {
            findViewById(R.id.logout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.logout).setOnClickListener(this);
        }

        View developSwitch = findViewById(R.id.develop_switch);
        // The develop row is visible only when the "develop_mode_enable" AB flag is enabled.
        developSwitch.setVisibility(ABFacade.isEnabled("develop_mode_enable") ? View.VISIBLE : View.GONE);
        developSwitch.setOnClickListener(this);

        View itemBlacklist = findViewById(R.id.itemBlacklist);
        itemBlacklist.setOnClickListener(this);
        // The blacklist row is hidden for users who are not logged in, though its click listener
        // is still set.
        if (!AccountUtils.isLoggedIn()) itemBlacklist.setVisibility(View.GONE);
        danmuSwitch = (SwitchButton) findViewById(R.id.danmuSwitch);
        // The saved state is applied before the listener is attached, so restoring it cannot reach
        // onCheckedChanged.
        switchDanmuState(DanmakuUtils.isDanmakuSwitchOn());
        danmuSwitch.setOnCheckedChangeListener(this);

        // Keeps the switch in step when the danmaku setting is changed somewhere else;
        // onDestroyView removes this listener.
        DanmakuUtils.addSwitchListener(this);

        autoPlaySwitch = (SwitchButton) findViewById(R.id.autoPlaySwitch);
        autoPlaySwitch.setOnCheckedChangeListener(this);
        // Wi-Fi autoplay counts as on when the preference has never been set.
        boolean autoPlay = SettingsPrefs.getBooleanPref("key_auto_play_wifi", true);
        autoPlaySwitch.setChecked(autoPlay);


        // Measure mode (clear false): sizes the caches off the main thread and writes the
        // formatted total into tvCacheSize.
        AsyncTaskRunner.getInstance().execute(new CacheSizeTask(this, false));
    }

    private void switchDanmuState(boolean isOpen) {
        // setChecked is called only when the state differs. A change made from this switch and
        // reported back through onDanmakuSwitchChanged therefore causes no second setChecked.
        if (danmuSwitch.isChecked() != isOpen) {
            danmuSwitch.setChecked(isOpen);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initHomeRecomSetting();
    }

    void initHomeRecomSetting() {
        // Mode 2 selects the double label; any other value, including an unset default, selects
        // the single label.
        if (SettingsPrefs.getDefaultHomeRecomMode() == 2) {
            if (tvHomeRecomMode != null) {
                tvHomeRecomMode.setText(R.string.settings_home_recom_double);
            }
        } else {
            if (tvHomeRecomMode != null) {
                tvHomeRecomMode.setText(R.string.settings_home_recom_single);
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;

            case R.id.item_about:
                PageNavigator.pushPage(AboutPage.class, getStatisticsInfoArgs());
                break;

            case R.id.tvCacheSize:
                // Tapping the size label runs the same task in clear mode.
                AsyncTaskRunner.getInstance().execute(new CacheSizeTask(this, true));
                break;

            case R.id.homeRecomSetting:
                PageNavigator.pushPage(HomeRecomItemSettingPage.class, getStatisticsInfoArgs());
                break;

            case R.id.develop_switch:
                // The develop row opens the history page with no arguments.
                PageNavigator.openHistoryPage(null);
                break;
            case R.id.logout:
                if (!AccountUtils.isGuest()) {
                    logout();
                }
                break;
            case R.id.itemBlacklist:
                Bundle bundle = getStatisticsInfoArgs();
                // The blacklist reuses the status page, selected by the "black_list" channel.
                bundle.putString("channel", "black_list");
                PageNavigator.openStatusPage(bundle);
                break;
        }
    }

    private void logout() {
        // Only the right button acts. It removes the push alias and signs off the analytics
        // profile of the active user if there is one, restores the active user in AccountManager,
        // broadcasts a user change with null and clears all drafts. Nothing happens if
        // AccountManager is unavailable.
        DialogUtils.createButtonDialog(getSourceContext(), new DialogUtils.OnButtonClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                AccountManager manager = AppCore.getInstance().getService(AccountManager.class);
                if (manager != null) {
                    if (manager.getActiveUser() != null) {
                        UmengUtils.removeAlias(SettingPage.this.getContext(), manager.getActiveUser().getUid());
                        UmengUtils.onProfileSignOff();
                    }
                    manager.restoreActiveUser();
                    com.weibo.planetvideo.account.util.AccountUtils.broadcastUserChange(getActivity(), null);
                    DraftManager.getInstance().clearAll();
                }
            }
        }).setTitle("退出登录？")
                .setLeftButtonText("取消")
                .setRightButtonText("确定")
                .setCancelable(true)
                .show();
    }

    @Override
    public void onDanmakuSwitchChanged() {
        // Skips the update when the page has no root view.
        if (getRoot() != null) {
            switchDanmuState(DanmakuUtils.isDanmakuSwitchOn());
        }
    }

    @Override
    public void onCheckedChanged(SwitchButton view, boolean isChecked) {
        // Each switch writes its own setting; for example, turning off autoPlaySwitch stores false
        // under "key_auto_play_wifi".
        switch (view.getId()) {
            case R.id.danmuSwitch:
                DanmakuUtils.setDanmakuSwitchOn(isChecked);
                break;
            case R.id.autoPlaySwitch:
                SettingsPrefs.setBooleanPref("key_auto_play_wifi", isChecked);
                break;
            default:
                break;
        }
    }

    void setTvCacheSize(String size) {
        // Null or empty text is ignored, so the label keeps its previous value.
        if (tvCacheSize != null && !TextUtils.isEmpty(size)) {
            tvCacheSize.setText(size);
        }
    }

    @Override
    public void onDestroyView() {

        DanmakuUtils.removeSwitchListener(this);

        super.onDestroyView();
    }

    @Override
    protected int getContentView() {
        return R.layout.layout_setting;
    }

    // Computes the cache size, or clears the caches when clearMode is set.
    private static class CacheSizeTask extends ExtendedAsyncTask<Void, Void, Long> {

        /**
         * Held weakly so a running task does not keep a closed page in memory; each UI step reads
         * it again and skips the update once it is cleared.
         */
        WeakReference<SettingPage> pageRef;
        boolean clearMode;
        /**
         * Set on the background thread in computeCacheSize and read in showResult after the work
         * finishes.
         */
        private Exception error;

        public CacheSizeTask(SettingPage page, boolean clear) {
            pageRef = new WeakReference<>(page);
            clearMode = clear;
        }

        @Override
        protected Long doInBackground(Void... data) {
            return computeCacheSize(data);
        }

        SettingPage getPage() {
            return pageRef != null ? pageRef.get() : null;
        }

        @Override
        protected void onPreExecute() {
            // Runs before the background work and puts a status text in the cache label, one text
            // for clearing and another for measuring.
            super.onPreExecute();
            SettingPage page = getPage();
            if (page != null) {
                if (clearMode) {
                    page.setTvCacheSize("正在清除...");
                } else {
                    page.setTvCacheSize("加载中...");
                }
            }
        }

        @Override
        protected void onPostExecute(Long result) {
            showResult(result);
        }

        /**
         * Clear mode deletes the image cache directory and clears the player caches through
         * CacheCleaner, then returns 0. Measure mode adds up the image cache and the player and
         * MDP cache paths, skipping any path that is empty. For example, 3 MB of images, 10 MB of
         * player cache and an empty MDP path give 13 MB. Any exception, including the one thrown
         * when the external cache dir is null, is caught and stored in error.
         */
        protected Long computeCacheSize(Void... data) {
            long cacheSize = 0;

            try {
                String cacheDir = BaseApp.getApp().getExternalCacheDir().getAbsolutePath()
                        + File.separator + "image_manager_disk_cache";
                if (clearMode) {
                    FileUtils2.deleteRecursive(new File(cacheDir));
                    CacheCleaner.getInstance().clearAll();
                } else {
                    long imageCacheSize = FileUtils2.getDirSize(cacheDir);
                    cacheSize += imageCacheSize;
                    LogUtils.debug("cacheSize.imageSize:" + imageCacheSize);
                    String videoCache = VideoCachePaths.getPlayerCachePath(BaseApp.getApp());
                    if (!TextUtils.isEmpty(videoCache)) {
                        long videoPlayerCacheSize = FileUtils2.getDirSize(videoCache);
                        cacheSize += videoPlayerCacheSize;
                        LogUtils.debug("cacheSize.videoPlayerCacheSize:" + videoPlayerCacheSize);
                    }
                    String videoMdpCache = VideoCachePaths.getMdpCachePath(BaseApp.getApp());
                    if (!TextUtils.isEmpty(videoMdpCache)) {
                        long videoMdpCacheSize = FileUtils2.getDirSize(videoMdpCache);
                        cacheSize += videoMdpCacheSize;
                        LogUtils.debug("cacheSize.videoMdpCacheSize:" + videoMdpCacheSize);
                    }
                }
            } catch (Exception e) {
                error = e;
            }
            return cacheSize;
        }

        /**
         * After a failure, a toast appears only in clear mode, and nothing more is shown after a
         * failed measurement. After clearing, the label gets a fixed zero size and a success
         * toast, provided the page still exists.
         */
        protected void showResult(Long result) {
            super.onPostExecute(result);
            if (error != null) {
                if (clearMode) {
                    ToastUtils.showShort("缓存清除失败");
                }
                return;
            }
            SettingPage page = getPage();
            if (clearMode) {
                if (page != null) {
                    page.setTvCacheSize("0.00KB");
                    ToastUtils.showShort("缓存已清除");
                }
            } else {
                // formatSize turns the byte total into display text; the text is set only while
                // the page is still alive.
                String size = FileUtils2.formatSize(result);
                if (page != null) {
                    page.setTvCacheSize(size);
                }
            }
        }
    }
}
