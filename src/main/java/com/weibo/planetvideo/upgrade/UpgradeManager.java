/*
 * Checks for an app upgrade and decides whether to show UpgradeDialog. requestUpgrade sends the
 * check through ApiRequests with an UpgradeTarget that holds the activity weakly; on success the
 * target calls showUpgradeDialog only if that activity is still alive. showUpgradeDialog drops
 * responses without need_update and applies strategy and a once-a-day limit unless the
 * force_update flag is on. It replaces any dialog already showing and records the show time in the
 * "sp_app_upgrade" preferences, which wasCheckedToday reads back. The singleton keeps the current
 * dialog across calls.
 */
package com.weibo.planetvideo.upgrade;

import android.app.Activity;
import android.content.DialogInterface;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.FeatureConfig;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.utils.SharedPrefs;

import java.lang.ref.WeakReference;
import java.util.Date;

public class UpgradeManager {

    private volatile static UpgradeManager instance;
    public volatile boolean upgradeEnabled = false;

    private UpgradeManager() {
    }

    /**
     * Double-checked locking; volatile on instance makes a fully built object visible to other
     * threads.
     */
    public static UpgradeManager getInstance() {
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager();
                }
            }
        }
        return instance;
    }

    /**
     * The dialog on screen, if any; its dismiss listener clears it.
     */
    UpgradeDialog dialog;


    public void requestUpgrade(Activity activity, int hotfix_update_version) {
        ApiRequests.checkConfigUpdate(new DefaultStatisticsContext(BaseApp.getApp()), hotfix_update_version, new UpgradeTarget(activity));
    }

    private static class UpgradeTarget extends MTarget<AppUpgrade> {

        /**
         * Weak, so a pending request does not keep a closed activity in memory.
         */
        WeakReference<Activity> activityRef;

        public UpgradeTarget(Activity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * Calls the base success handler first, then stops if the activity was collected or is
         * finishing, since a dialog cannot be shown on such an activity.
         */
        public void handleUpgrade(AppUpgrade data) {
            super.onRequestSuccess(data);
            Activity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }
            if (activity.isFinishing()) {
                return;
            }
            UpgradeManager.getInstance().showUpgradeDialog(activity, data);
        }

        @Override
        public void onFailure(Exception e) {
            super.onFailure(e);
        }

        @Override
        public void onRequestSuccess(AppUpgrade data) {
            // The response must be an AppUpgrade. A null is passed on and then ignored by
            // showUpgradeDialog.
            handleUpgrade(data);
        }
    }

    public void showUpgradeDialog(Activity activity, AppUpgrade data) {
        if (data == null) {
            return;
        }
        //是否开启升级
        if (data.need_update == 0) {
            return;
        }

        ConfigRegistry configRegistry = AppCore.getInstance().getService(ConfigRegistry.class);
        FeatureConfig featureConfig = (FeatureConfig) configRegistry.getConfig(3);
        // When true, strategy and the daily limit are skipped and the prompt always shows for
        // need_update other than 0.
        boolean pushForceUpgrade = featureConfig.getBoolean("force_update", false);

        if (!pushForceUpgrade) { //若不是后台推送的强制更新才判断strategy策略
            // Strategy 0 means no prompt for a non-forced check.
            if (data.strategy == 0) {
                return;
            }
            //今天是否已经检查过
            if (getInstance().wasCheckedToday()) {
                return;
            }
        }

        // Keeps one upgrade dialog at a time by dismissing a showing one before a new one is made.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new UpgradeDialog(activity, R.style.PromptDialogTheme);
        dialog.setUpgrade(data);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                // Dismiss listeners run later, so an old dialog's listener can fire after the
                // field already points to its replacement; the identity check stops it from
                // clearing the new one.
                if (dialog == d) {
                    dialog = null;
                }
            }
        });
        // The time is saved after every show, forced or not, so a forced prompt also counts toward
        // the daily limit of later checks.
        dialog.show();

        //记录检查时间
        getInstance().getPrefs().edit().putLong("key_day_upgrade", System.currentTimeMillis()).apply();
    }

    public SharedPrefs getPrefs() {
        return SharedPrefs.getInstance(BaseApp.getApp(), "sp_app_upgrade");
    }

    //今天是否已经检查过更新
    public boolean wasCheckedToday() {
        SharedPrefs prefs = getPrefs();
        Date currentDate = new Date(System.currentTimeMillis());
        long lastTime = prefs.getLong("key_day_upgrade", 0L);
        // Whole days by integer division: a check 23 hours ago gives 82,800,000 / 86,400,000 = 0,
        // so true; 25 hours gives 1, so false. With no saved time the interval is huge, giving
        // false; a clock set back gives a negative gap that divides to 0 or less, giving true.
        long interval = (currentDate.getTime() - lastTime) / (1000 * 60 * 60 * 24);
        if (interval < 1) {
            return true;
        }
        return false;
    }
}
