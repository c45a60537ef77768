/*
 * Wraps the Umeng analytics, remote config, push and crash SDKs behind static helpers. init sets
 * things up in order: it reads the channel from config 0, configures remote config, initializes
 * the SDK with that channel, switches page collection to legacy auto mode and then starts push
 * registration. Push setup routes every notification click to the URI in the message's "scheme"
 * extra and binds the logged-in user's uid as an alias once a device token arrives.
 * isChannelEnabled checks the remote "channel_switch" value against the current channel.
 */
package com.weibo.planetvideo.framework.umeng;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.sina.weibo.utils.AppLog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;
import com.umeng.umcrash.UMCrash;
import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.common.config.ConfigRegistry;
import com.weibo.planetvideo.framework.common.config.impl.AppConfig;
import com.weibo.planetvideo.framework.utils.DeviceUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;

import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.vivo.VivoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.json.JSONArray;
import org.json.JSONObject;

public class UmengUtils {

    public static void init() {
        ConfigRegistry configRegistry = AppCore.getInstance().getService(ConfigRegistry.class);
        AppConfig appConfig = (AppConfig) configRegistry.getConfig(0);
        // The string from AppConfig.getWm() is the channel passed to UMConfigure.init and the key
        // isChannelEnabled looks up.
        String sysChannel = appConfig.getWm();
        setupRemoteConfig();
        UMConfigure.init(BaseApp.getApp(), "YOUR_UMENG_APP_KEY", sysChannel, UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_APP_SECRET");
        UMConfigure.setLogEnabled(false);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
        initPush(BaseApp.getApp());
    }

    private static void setupRemoteConfig() {
        UMRemoteConfig.getInstance().setConfigSettings(new RemoteConfigSettings.Builder()
                .setAutoUpdateModeEnabled(false)
                .build());

        //加载完成前的默认值，可以设置一个本地的XML文件配置默认值
        UMRemoteConfig.getInstance().setDefaults(R.xml.umeng_cloud_params);

        // With auto update disabled above, fetched values are activated here: onFetchComplete
        // calls activeFetchConfig, and onActiveComplete only logs the new channel_switch value.
        UMRemoteConfig.getInstance().setOnNewConfigfecthed(new OnConfigStatusChangedListener() {
            @Override
            public void onFetchComplete() {
                UMRemoteConfig.getInstance().activeFetchConfig();
            }

            @Override
            public void onActiveComplete() {
                String value = UMRemoteConfig.getInstance().getConfigValue("channel_switch");
                AppLog.log("UMENG_CC", "value = " + value);
            }
        });
    }

    /**
     * Returns false only when channel_switch is JSON array text starting with "[{" and holds an
     * object for this channel whose value is 1, or is 2 with a "vc" equal to the app's version
     * code; any other value of that key, or a missing or non-array setting, gives true.
     */
    public static boolean isChannelEnabled() {
        boolean r = true;
        try {
            ConfigRegistry configRegistry = AppCore.getInstance().getService(ConfigRegistry.class);
            AppConfig appConfig = (AppConfig) configRegistry.getConfig(0);
            String sysChannel = appConfig.getWm();
            String value = UMRemoteConfig.getInstance().getConfigValue("channel_switch");
            if (!TextUtils.isEmpty(value) && value.startsWith("[{")) {
                JSONArray jsonArray = new JSONArray(value);
                // Each item is first matched as text against the channel, then parsed; every
                // matching item sets r, so the last one wins. With channel "c1",
                // [{"c1":2,"vc":"100"}] yields false on version code "100" and true on any other,
                // while an item that only has a "c10" key passes the text check but optInt gives 0
                // and sets true.
                for (int i = 0; i < jsonArray.length(); i++) {
                    String itemStr = jsonArray.getString(i);
                    if (TextUtils.isEmpty(itemStr) || !itemStr.contains(sysChannel)) {
                        continue;
                    }

                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    switch (jsonObject.optInt(sysChannel)) {
                        case 1:
                            r = false;
                            break;
                        case 2:
                            if (DeviceUtils.getVersionCode(BaseApp.getApp()).equals(jsonObject.optString("vc"))) {
                                r = false;
                            } else {
                                r = true;
                            }
                            break;
                        default:
                            r = true;
                            break;
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or lookup exception is printed and the result reached so far is returned,
            // which is true unless an earlier item set false.
            e.printStackTrace();
        }
        return r;
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    public static void onEvent(Context context, String eventID) {
        MobclickAgent.onEvent(context, eventID);
    }

    public static void onEvent(Context context, String eventID, Map<String, String> map) {
        MobclickAgent.onEvent(context, eventID, map);
    }

    public static void onAppStart(Context context) {
        PushAgent.getInstance(context).onAppStart();
    }

    public static void onPageStart(String tag) {
        MobclickAgent.onPageStart(tag);
    }

    public static void onPageEnd(String tag) {
        MobclickAgent.onPageEnd(tag);
    }

    /**
     * An empty or null uid is ignored rather than signed in.
     */
    public static void onProfileSignIn(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            MobclickAgent.onProfileSignIn(uid);
        }
    }

    public static void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    public static void removeAlias(Context context, String uid) {
        // Alias type "uid" must match the one used in addAlias, or the alias is not removed. The
        // result is ignored.
        PushAgent.getInstance(context).deleteAlias(uid, "uid", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {
            }
        });
    }

    /**
     * Uses alias type "uid", which removeAlias must match; the callback ignores the outcome.
     */
    public static void addAlias(Context context, String uid) {
        PushAgent.getInstance(context).addAlias(uid, "uid", new UTrack.ICallBack() {
            @Override
            public void onMessage(boolean b, String s) {

            }
        });
    }

    /**
     * Registers four vendor push channels, enables the push check, installs the notification click
     * handler and then starts push registration.
     */
    private static void initPush(Context context) {
        //友盟注册
        PushAgent mPushAgent = PushAgent.getInstance(context);
        MiPushRegistar.register(context, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        HuaWeiRegister.register(BaseApp.getApp());
        OppoRegister.register(context, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
        VivoRegister.register(context);
        mPushAgent.setPushCheck(true);
        /**
         * 该Handler在用户点击通知时调用
         */
        UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {

            @Override
            public void launchApp(Context context, UMessage uMessage) {
                super.launchApp(context, uMessage);
                openNotificationScheme(context, uMessage);
            }

            @Override
            public void openUrl(Context context, UMessage uMessage) {
                super.openUrl(context, uMessage);
                openNotificationScheme(context, uMessage);
            }

            @Override
            public void openActivity(Context context, UMessage uMessage) {
                super.openActivity(context, uMessage);
                openNotificationScheme(context, uMessage);
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage uMessage) {
                openNotificationScheme(context, uMessage);
            }
        };
        // Every click action ends in openNotificationScheme: launchApp, openUrl and openActivity
        // first run the SDK's default handling, while dealWithCustomAction skips it.
        mPushAgent.setNotificationClickHandler(notificationClickHandler);
        mPushAgent.register(new IUmengRegisterCallback() {
            /**
             * @param s 注册成功会返回device token
             */
            @Override
            public void onSuccess(String s) {
                LogUtils.log("UmengUtils", "deviceToken:" + s);
                // Only a non-guest with a logged-in user gets the uid alias; guests are left with
                // just the device token.
                if (!AccountUtils.isGuest() && AccountUtils.getLoggedInUser() != null) {
                    addAlias(BaseApp.getApp(), AccountUtils.getLoggedInUser().getUid());
                }
            }

            @Override
            public void onFailure(String s, String s1) {
                LogUtils.log("SelfConfigUtils.deviceToken.err", s + ", " + s1);
            }
        });
    }

    /**
     * Opens the message's "scheme" extra as an ACTION_VIEW URI, with FLAG_ACTIVITY_NEW_TASK
     * because the context may not be an Activity. A missing extra, which makes Uri.parse throw, or
     * no activity to handle the URI fails inside the try and is only printed.
     */
    private static void openNotificationScheme(Context context, UMessage uMessage) {
        try {
            LogUtils.log("UmengUtils", uMessage.getRaw().toString());
            String scheme = uMessage.extra.get("scheme");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(scheme));
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Falls back to tag "UmengException" when tag is null or empty; any Throwable from the SDK is
     * caught and printed, so reporting never throws to the caller.
     */
    public static void reportException(Throwable throwable, String tag) {
        try {
            if (TextUtils.isEmpty(tag)) {
                tag = "UmengException";
            }
            UMCrash.generateCustomLog(throwable, tag);
        } catch (Throwable throwable1) {
            throwable1.printStackTrace();
        }
    }
}
