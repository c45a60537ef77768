/*
 * Sets up the WLog SDK lazily, once, and passes queued log entries to it. LogSender calls init
 * before every event. init builds a configuration from the app config, the active account and a
 * local log directory, and sets initialized only when nothing throws, so a failed attempt is
 * retried on the next call. Before initialization, add queues distinct PendingLog entries; after
 * it, flush hands them to store, which picks the upload mode from priority.
 */
package com.weibo.planetvideo.framework.log;

import android.os.Environment;
import android.text.TextUtils;

import com.sina.weibo.core.WbSdk;
import com.sina.weibo.player.net.NetUtils2;
import com.sina.weibo.wlog.UploadMode;
import com.sina.weibo.wlog.WLog;
import com.sina.weibo.wlog.WLogConfiguration;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.utils.LogUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WLogManager2 {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile WLogManager2 instance;

    /**
     * 没有初始化的时候，需要积累日志
     */
    List<PendingLog> pending = new ArrayList<>();
    /**
     * Set only at the end of a successful init; once it is true, add ignores entries and flush may
     * run.
     */
    public boolean initialized = false;
    /**
     * Set by flush before it drains the queue, and cleared by add only while uninitialized.
     */
    public boolean flushing = false;

    private WLogManager2() {
    }

    public static WLogManager2 getInstance() {
        if (instance == null) {
            synchronized (WLogManager2.class) {
                if (instance == null) {
                    instance = new WLogManager2();
                }
            }
        }
        return instance;
    }

    public void init() {
        try {
            // Skips all setup once an earlier call has finished.
            if (initialized) {
                return;
            }
            AppConfig appconfig = (AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0);
            String appVersion = appconfig.getFrom();

            // 用户信息和aid
            User activeUser = AccountUtils.getActiveUser();
            String uid = null;
            String gsid = null;
            // With no signed-in user, both uid and gsid stay null.
            if (activeUser != null) {
                uid = activeUser.getUid();
                gsid = activeUser.getDecryptGsid();
            }else{
                gsid = null;
            }
            String aid = appconfig.getAid();

            // 日志保存到本地的目录
            String logDir = getLogDir();

            WLogConfiguration.Builder builder = new WLogConfiguration.Builder(BaseApp.getApp())
                    .appKey("YOUR_WLOG_APP_KEY")
                    .appVersion(appVersion)
                    .pubkey("D9DBAFF834D77D700AA0832345FCC48E901CAF51BDA960F93443FB088CCC3C28D972BD10E8A9A4B56E89EDBBA56A7DA234CEBE5FE51EFCAB31C550E0F6AFB3E5")
                    .uid(uid)
                    .aid(aid)
                    .sid(gsid)
                    .logDir(logDir)
                    .setExtInfoProvider(new WLogConfiguration.ExtInfoProvider() {
                        // Each callback re-reads the account or aid when it is called, instead of
                        // reusing the values captured above.
                        @Override
                        public String onGetLatestUid() {
                            User user = AccountUtils.getActiveUser();
                            return user == null ? null : user.getUid();
                        }

                        @Override
                        public String onGetLatestAid() {
                            return getAid();
                        }

                        @Override
                        public String onGetLatestSid() {
                            User user = AccountUtils.getActiveUser();
                            return user == null ? null : user.getDecryptGsid();
                        }

                        @Override
                        public String onGetLatestExtInfo() {
                            // If a JSONException occurs, it is printed and the object built so far
                            // is still returned as text.
                            JSONObject info = new JSONObject();
                            try {
                                info.put("from", "31B3195010");
                                info.put("lang", "zh_CN");
                                info.put("wm", "3333_1001");
                                info.put("aid", getAid());
                                info.put("ua", NetUtils2.getUserAgent());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            return info.toString();
                        }

                        @Override
                        public void onNotifySidInvalid() {

                        }

                    }).setSDKSelfLogRecorder(new WLogConfiguration.SDKSelfLogRecoder() {
                        @Override
                        public void onRecordSDKSelfLog(WLogConfiguration.SDKSelfLogType type, String level, String content) {
                            LogUtils.e("onRecordSDKSelfLog:","type:"+type+",sdkVersion:"+level+",content:"+content);
                        }
                    });
            WLog.getInstance().init(builder.build());
            // Reached only if every step above succeeded; any exception jumps to the catch, which
            // prints it and leaves this false, so the next init call tries again.
            initialized = true;
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Falls back in order from the app config aid to the stored user's aid and then WbSdk.getAid,
     * moving on only while the value is null or empty.
     */
    String getAid() {
        AppConfig appconfig = (AppConfig) AppCore.getInstance().getService(ConfigRegistry.class).getConfig(0);
        String aid = appconfig.getAid();
        if (TextUtils.isEmpty(aid)) {
            User user = AccountUtils.getStoredUser();
            if (user != null) {
                aid = user.getAid();
            }
        }

        if (TextUtils.isEmpty(aid)) {
            aid = WbSdk.getAid();
        }
        return aid;
    }

    private String getLogDir() {
        String logDir;
        try {
            // Uses the app-specific external files directory and creates it if missing. If that
            // throws, for example when the directory is unavailable and dir is null, the path is
            // built under external storage from the package name.
            File dir = BaseApp.getApp().getExternalFilesDir("statistic_planetvideo_wlog");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            logDir = dir.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            logDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Android/data/com.weibo.planetvideo/files/statistic_planetvideo_wlog";
        }

        return logDir;
    }

    /**
     * Queues entries only before init, and only those not equal to one already in the list, so two
     * identical messages with the same priority are kept once.
     */
    public synchronized void add(PendingLog log) {
        if (initialized) {
            return;
        }
        if (!pending.contains(log)) {
            pending.add(log);
        }
        // Clearing flushing lets a later flush drain the queue again.
        flushing = false;
    }


    /**
     * flush the pending log.
     */
    public synchronized void flush() {
        if (!initialized) {
            return;
        }
        if (flushing) {
            return;
        }
        if (pending.isEmpty()) {
            return;
        }
        // The flag is set before the loop and is not cleared afterwards.
        flushing = true;
        Iterator<PendingLog> iterator = pending.iterator();

        while (iterator.hasNext()) {
            PendingLog next = iterator.next();
            if (next == null) {
                continue;
            }
            store(next);
            // Removing through the iterator avoids ConcurrentModificationException; null entries
            // are skipped and stay queued.
            iterator.remove();
        }
    }

    /**
     * 保存日志
     */
    public void store(PendingLog logRecord) {
        UploadMode uploadMode = UploadMode.DEFAULT;


        // Priority 1 uploads in real time, and any other value uses the default mode.
        if (logRecord.priority == 1) {
            uploadMode = UploadMode.REAL_TIME;
        }
        // The arguments go in tag, message, category order.
        WLog.getInstance().store(uploadMode, logRecord.tag, logRecord.message, logRecord.category);
    }

}
