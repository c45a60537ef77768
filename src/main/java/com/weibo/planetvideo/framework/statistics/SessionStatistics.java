/*
 * Reports app foreground and background switches as activity-log events. getInstance creates a
 * single instance, and register() attaches a lifecycle listener. On each switch the listener first
 * stamps the time in AppSessionManager, then builds and sends a report. Each report combines
 * params from buildLogParams (config values, aid and page codes read from the current
 * StatisticsActivity) with extras carrying a flag, formatted times and device info. It goes out
 * through LogSender, plus an analytics event chosen by login state. Along the way it reads or
 * changes AppState's third-party-start flag, per-activity StatisticsViewModel flags and the
 * one-shot ConfigGlobals.debugEnabled.
 */
package com.weibo.planetvideo.framework.statistics;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.lifecycle.ViewModelProviders;

import com.sina.deviceidjnisdk.DeviceId;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.appstate.ActivityStateAdapter;
import com.weibo.planetvideo.framework.appstate.AppState;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsActivity;
import com.weibo.planetvideo.framework.common.config.ConfigGlobals;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.log.ActLog;
import com.weibo.planetvideo.framework.log.LogSender;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.utils.SchemeUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SessionStatistics extends StatisticsProvider {

    /**
     * One listener per instance; it does nothing until register() hands it to registerListener.
     */
    private LifecycleListener lifecycleListener = new LifecycleListener();
    private static SessionStatistics instance;

    /**
     * Synchronized so concurrent first calls build only one instance; appProvider matters only on
     * the call that creates it and is ignored afterwards.
     */
    public static synchronized SessionStatistics getInstance(AppProvider appProvider) {
        if (instance == null) {
            instance = new SessionStatistics(appProvider);
        }

        return instance;
    }

    private SessionStatistics(AppProvider appProvider) {
        super(appProvider);
    }

    public void register() {
        registerListener(lifecycleListener);
    }

    /**
     * Always starts from buildCommonInfo plus a non-empty aid. Page fields (uicode, luicode, fid,
     * lfid) are added only when the reference still holds a StatisticsActivity whose
     * getFullStatisticsInfo is non-null. isForeground selects which per-activity flag governs
     * luicode for third-party starts.
     */
    private final Bundle buildLogParams(WeakReference<Activity> act, boolean isForeground) {
        Bundle params = new Bundle();
        params.putAll(buildCommonInfo());
        String aid = getAid();
        if (!TextUtils.isEmpty(aid)) {
            params.putString("aid", aid);
        }

        if (act == null) return params;
        Activity weakReference = act.get();
        if (weakReference != null && weakReference instanceof StatisticsActivity) {
            StatisticsActivity activity = (StatisticsActivity) weakReference;
            StackStatisticsInfo info = activity.getFullStatisticsInfo();
            if (info == null) return params;

            SessionLog log = activity.getSessionLog();
            Map<String, String> extMap = info.getInfo();
            LogUtils.log("kangyi", "30:" + extMap);
            String uicode = extMap.get("uicode");
            if (!TextUtils.isEmpty(uicode)) {
                params.putString("uicode", uicode);
            }
            // luicode is the fixed code unless the screen flag is off and the app was started by a
            // third party; in that case the activity's own luicode from extMap is reported once
            // per direction.
            if (AppState.getInstance().isScreenOn()) {
                params.putString("luicode", "30000500");
            } else if (AppState.getInstance().isStartedByThirdParty()) {
                StatisticsViewModel viewModel = getViewModel(activity);
                // Trace for a third-party start: the first foreground report sees visible false,
                // sets it and sends extMap's luicode. A later foreground report from the same
                // activity sees visible true and sends the fixed code. Background reports do the
                // same with reported.
                if (isForeground && viewModel.getVisible()) {
                    params.putString("luicode", "30000500");
                    LogUtils.log("kangyi", "31");
                } else if (!isForeground && viewModel.getReported()) {
                    params.putString("luicode", "30000500");
                    LogUtils.log("kangyi", "32");
                } else {
                    if (isForeground) {
                        viewModel.setVisible(true);
                        LogUtils.log("kangyi", "33");
                    } else {
                        viewModel.setReported(true);
                        LogUtils.log("kangyi", "34");
                    }

                    // If extMap has no luicode, this branch leaves luicode out of params entirely.
                    String luicode = extMap.get("luicode");
                    if (!TextUtils.isEmpty(luicode)) {
                        params.putString("luicode", luicode);
                        LogUtils.log("kangyi", "35");
                    }
                }

                // 如果从前台切换后台，则还原是否三方启动。
                if (!isForeground) {
                    AppState.getInstance().setStartedByThirdParty(false);
                }
            } else {
                params.putString("luicode", "30000500");
            }

            // fid prefers the session log's content, then falls back to extMap; an empty fid is
            // omitted.
            String fid = null;
            if (log != null) {
                // Written after the extMap uicode above, so a non-empty session-log uicode
                // replaces it.
                String uiCode = log.getUiCode();
                if (!TextUtils.isEmpty(uiCode)) {
                    params.putString("uicode", uiCode);
                }
                Map<String, String> content = log.content();
                if (content != null && content.size() > 0) {
                    fid = content.get("fid");
                }
            }
            if (TextUtils.isEmpty(fid)) {
                fid = extMap.get("fid");
            }
            if (!TextUtils.isEmpty(fid)) {
                params.putString("fid", fid);
            }

            String lfid = extMap.get("lfid");
            if (!TextUtils.isEmpty(lfid)) {
                params.putString("lfid", lfid);
            }
            LogUtils.log("kangyi", params);
        }
        return params;
    }

    /**
     * Sends flag 1 with the session's foreground time; splash, common and scheme-entry activities,
     * and cleared references, produce no report.
     */
    private void reportForeground(WeakReference<Activity> activity) {
        if (isInvalidActivity(activity)) return;

        AppSession session = AppSessionManager.getCurrent();
        long timestamp = session != null ? session.getForegroundTime() : 0;
        // A missing session yields 0, which falls below the fixed lower bound, so nothing is sent.
        if (timestamp < 1588218324000L) {
            LogUtils.log("Error foreground timestamp : " + timestamp);
            return;
        }

        Bundle extras = new Bundle();
        extras.putInt("flag", 1);
        extras.putString("toForegroundTime", formatSeconds(timestamp));
        extras.putAll(buildDeviceInfo());

        sendLog("4584", buildLogParams(activity, true), extras);
    }

    /**
     * Sends flag 0 with both times and their difference as useTime; e.g. background minus
     * foreground of 83456 ms gives useTime "83.456".
     */
    private void reportBackground(WeakReference<Activity> activity) {
        if (isInvalidActivity(activity)) return;

        AppSession session = AppSessionManager.getCurrent();
        if (!AppSessionManager.isValidSession(session)) {
            LogUtils.log("Session is invalid." + "session : " + session);
            return;
        }

        long background = session.getBackgroundTime();
        long foreground = session.getForegroundTime();
        long use = background - foreground;
        // Rejects a background time earlier than the foreground time and either time outside the
        // fixed bounds, so useTime is never negative.
        if (use < 0
                || foreground < 1588218324000L
                || background > 4102416000000L) {
            LogUtils.log("Session is invalid." + "session : " + session);
            return;
        }

        Bundle extras = new Bundle();
        extras.putInt("flag", 0);
        extras.putString("toForegroundTime", formatSeconds(foreground));
        extras.putString("toBackgroundTime", formatSeconds(background));
        extras.putString("useTime", formatSeconds(use));
        extras.putAll(buildDeviceInfo());

        sendLog("4584", buildLogParams(activity, false), extras);
    }

    /**
     * Each call sends one ActLog and records exactly one analytics event: 10035 when logged in,
     * 10036 otherwise. Null bundles are skipped rather than added.
     */
    private void sendLog(String name, Bundle info, Bundle extras) {
        ActLog log = new ActLog(name);
        if (info != null) log.putParams(info);
        if (extras != null) log.putExtras(extras);

        LogSender.send(log);

        Map<String, String> umengParams = new HashMap<>();
        if (AccountUtils.isLoggedIn()) {
            umengParams.clear();
            umengParams.put("10035", "10035");
            UmengUtils.onEvent(BaseApp.getApp(), "10035", umengParams);
        } else {
            umengParams.clear();
            umengParams.put("10036", "10036");
            UmengUtils.onEvent(BaseApp.getApp(), "10036", umengParams);
        }
    }

    private String formatSeconds(long value) {
        // Converts milliseconds to seconds with three decimals, e.g. 1234 becomes "1.234".
        // String.format uses a fixed locale, so the decimal separator is always a dot.
        return String.format(Locale.US, "%.3f", value / 1000.0);
    }

    /**
     * Returns "" when there is no active user, which callers treat as no uid.
     */
    private String getUid() {
        AccountManager mgr = getAppService(AccountManager.class);
        User user = mgr.getActiveUser();
        return user != null ? user.getUid() : "";
    }

    /**
     * Assumes config 0 is an AppConfig; getAid and buildCommonInfo make the same cast.
     */
    private String getChannel() {
        ConfigRegistry reg = getAppService(ConfigRegistry.class);
        AppConfig cfg = (AppConfig) reg.getConfig(0);
        return cfg.getFrom();
    }

    /**
     * uid is also put into the params by buildCommonInfo, so when present it appears in both
     * params and extras.
     */
    private Bundle buildDeviceInfo() {
        Bundle b = new Bundle();

        String uid = getUid();
        if (!TextUtils.isEmpty(uid)) {
            b.putString("uid", uid);
        }

        b.putString("did", DeviceId.getDeviceId(BaseApp.getApp()));

        int lanunch;
        // One-shot flag: if debugEnabled is set, only this report gets lanuch 0 and the global
        // flag is cleared. Every later report, and any report while the flag is unset, gets 1.
        boolean debugMode = ConfigGlobals.debugEnabled;
        if (debugMode) {
            lanunch = 0;
            ConfigGlobals.debugEnabled = false;
        } else {
            lanunch = 1;
        }
        b.putInt("lanuch", lanunch);

        return b;
    }

    /**
     * Empty or null config values and uid are left out instead of being sent as empty strings.
     */
    private Bundle buildCommonInfo() {
        final ConfigRegistry cfgRegistry = getAppService(ConfigRegistry.class);
        final AppConfig cfg = (AppConfig) cfgRegistry.getConfig(0);

        Bundle b = new Bundle();
        String wm = cfg.getWm();
        String owm = cfg.getOldWm();
        String uid = getUid();

        if (!TextUtils.isEmpty(wm)) {
            b.putString("wm", wm);
        }
        if (!TextUtils.isEmpty(owm)) {
            b.putString("oldwm", owm);
        }
        if (!TextUtils.isEmpty(uid)) {
            b.putString("uid", uid);
        }

        String channel = getChannel();
        if (!TextUtils.isEmpty(channel)) {
            b.putString("from", channel);
        }

        return b;
    }

    private String getAid() {
        ConfigRegistry reg = getAppService(ConfigRegistry.class);
        AppConfig cfg = (AppConfig) reg.getConfig(0);
        return cfg.getAid();
    }

    /**
     * Services come from the AppCore singleton; getUid, getChannel, getAid and buildCommonInfo all
     * resolve through this.
     */
    @Override
    public <T> T getAppService(Class<T> service) {
        return AppCore.getInstance().getService(service);
    }

    /**
     * True means skip the report: no reference, a cleared activity, or a splash, common or
     * scheme-entry activity.
     */
    private boolean isInvalidActivity(WeakReference<Activity> activity) {
        if (activity == null) return true;

        Activity act = activity.get();
        if (act == null) return true;

        return SchemeUtils.isSplashOrCommonActivity(act) || SchemeUtils.isSchemeEntryActivity(act);
    }

    /**
     * The ViewModel is scoped to the activity, so its visible and reported flags persist for that
     * activity across reports.
     */
    private static StatisticsViewModel getViewModel(StatisticsActivity activity) {
        if (activity == null) return null;

        return ViewModelProviders.of(activity).get(StatisticsViewModel.class);
    }

    private class LifecycleListener extends ActivityStateAdapter {
        @Override
        public void onForeground(WeakReference<Activity> activity) {
            super.onForeground(activity);
            LogUtils.log("Switch to seeing foreground.");
            // The time must be stamped before reportForeground, which reads it back from
            // AppSessionManager.getCurrent().
            AppSessionManager.onForeground(System.currentTimeMillis());
            reportForeground(activity);
        }

        // AppState calls this (from notifyActivityStopped) once a session that onForeground
        // reported goes to the background.
        @Override
        public void onActivityStopped(WeakReference<Activity> activity) {
            super.onActivityStopped(activity);
            LogUtils.log("Switch to seeing background.");
            // Stamped before reportBackground, which computes useTime from the current session's
            // two times.
            AppSessionManager.onBackground(System.currentTimeMillis());
            reportBackground(activity);
        }
    }
}
