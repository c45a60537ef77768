/*
 * Wraps the WLog library behind one shared instance: initWLog configures and starts WLog once, and
 * recordLog turns each PassParams into JSON and stores it through WLog. initWLog must run before
 * any recording, because recordLog returns without storing while isInit is false. For each record,
 * appendParams first adds common OS, network, time, app, device and user fields to the same
 * PassParams object. recordLog then builds the JSON and uses its act value as the WLog action. The
 * isInit flag is the state shared between the init path and the record path.
 */
package com.sina.weibo.core.log;

import android.content.Context;
import android.os.Build;

import com.sina.weibo.core.PassParams;
import com.sina.weibo.core.WbSdk;
import com.sina.weibo.core.utils.Constants;
import com.sina.weibo.core.utils.FileUtils;
import com.sina.weibo.core.utils.LogUtil;
import com.sina.weibo.core.utils.NetUtils;
import com.sina.weibo.core.utils.Utility;
import com.sina.weibo.wlog.UploadMode;
import com.sina.weibo.wlog.WLog;
import com.sina.weibo.wlog.WLogConfiguration;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class WLogManager {
    private static final String TAG = "WLogManager";
    /**
     * volatile so that a thread reading the flag outside the lock sees the write made at the end
     * of initWLog.
     */
    private volatile boolean isInit = false;

    /**
     * The holder class creates the instance when it is first loaded, which is on the first call
     * here.
     */
    public static synchronized WLogManager getInstance() {
        return WLogManagerHolder.instance;
    }

    public void initWLog(final Context context, String appKey, String pubkey) {
        // Double-checked: the outer test skips locking once WLog has started, and the inner test
        // stops two threads from both initializing it. Once init has succeeded, later calls with a
        // different appKey or pubkey are ignored.
        if (!isInit) {
            synchronized (this) {
                if (!isInit) {
                    // The aid is computed once and captured by the provider below, so
                    // onGetLatestAid always returns this init-time value, while onGetLatestUid
                    // asks the user listener on every call.
                    final String aid = Utility.getAid(context, appKey);
                    String appVersion = Constants.FROM;
                    String dir = FileUtils.getLogDir(context);
                    LogUtil.d(TAG, String.format("appKey : %s", appKey));
                    LogUtil.d(TAG, String.format("dir : %s", dir));
                    WLogConfiguration configuration = new WLogConfiguration.Builder(context.getApplicationContext()).
                            appKey(appKey).
                            appVersion(appVersion).
                            pubkey(pubkey).
                                    uid(WbSdk.getUserListener().getUId()).
                            aid(aid).
                            logDir(dir).
                            setExtInfoProvider(
                                    new WLogConfiguration.ExtInfoProvider() {
                                        @Override
                                        public String onGetLatestUid() {
                                            return WbSdk.getUserListener().getUId();
                                        }

                                        @Override
                                        public void onNotifySidInvalid() {

                                        }

                                        @Override
                                        public String onGetLatestAid() {
                                            return aid;
                                        }

                                        @Override
                                        public String onGetLatestSid() {
                                            return Constants.SID;
                                        }
                                    }
                            ).
                            setSDKSelfLogRecorder(new WLogConfiguration.SDKSelfLogRecoder() {
                                @Override
                                public void onRecordSDKSelfLog(WLogConfiguration.SDKSelfLogType sdkSelfLogType, String sdkName, String content) {
                                    LogUtil.e(TAG, "type:" + sdkSelfLogType + "," + "sdkVersion:" + sdkName + "," + "content:" + content);
                                }
                            }).
                                    build();
                    WLog.getInstance().init(configuration);
                    // The flag is set only after WLog init returns. If building the configuration
                    // or init throws, it stays false and a later call tries again.
                    isInit = true;
                }
            }
        }

    }

    public boolean isInit() {
        return isInit;
    }

    /**
     * Adds fields to the given object in place and returns that same object; a null input is
     * returned as is.
     */
    private PassParams appendParams(Context context, PassParams passParams) {
        if (passParams == null)
            return passParams;

        try {

            // recordLog calls this only after init, so records stored through it always carry
            // wlog_sdk_version.
            if (WLogManager.getInstance().isInit()) {
                final String sdkVersion = WLog.getInstance().getSdkVersion();
                passParams.putString("wlog_sdk_version", sdkVersion);
            }
            final String osVersion = getOSVersion();
            passParams.putString("os_version", osVersion);
            final String network = NetUtils.isWifi(context) ? "wifi" : "mobile";
            passParams.putString("networkType", network);
            // A new formatter is created on each call in the device's default time zone, so no
            // SimpleDateFormat instance is shared between threads.
            String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            passParams.putString("create_time", createTime);
            passParams.putString("aid", WbSdk.getAid());
            passParams.putString("wbpass_appkey", WbSdk.getAuthInfo().getAppKey());
            passParams.putString("packageName", context.getPackageName());
            passParams.putString("appVersion", Utility.getVersion(context));
            passParams.putString("platform", "android");
            passParams.putString("device_model", Build.MODEL);
            passParams.putString("deviceName", getDeviceName());
            passParams.putString("ua", Utility.generateUA(context));
            passParams.putString("sdkContents", Utility.getSdkContent(context));
            passParams.putString("uid", WbSdk.getUserListener().getUId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return passParams;
    }

    private String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Joins maker and model with a hyphen: MANUFACTURER maker and MODEL X1 give maker-X1.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return manufacturer + "-" + model;
    }


    public void recordLog(Context context, PassParams passParams) {
        if (!isInit)
            return;
        //给PassParams添加通用参数
        appendParams(context, passParams);
        JSONObject jsonObject = null;
        try {
            jsonObject = passParams.toJson();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A toJson failure or a null result drops the record without storing anything.
        if (null == jsonObject)
            return;
        // optString gives an empty string when the JSON has no act field, and the record is still
        // stored under that empty action.
        String act = jsonObject.optString("act");
        String value = jsonObject.toString();

        // The whole JSON text is stored as the value with upload mode DEFAULT, and the third
        // argument is always an empty string.
        WLog.getInstance().store(UploadMode.DEFAULT, act, "", value);
    }

    /**
     * Holds the single instance so it is created lazily and once, by class loading rather than
     * explicit locking.
     */
    public static class WLogManagerHolder {
        private static final WLogManager instance = new WLogManager();

        private WLogManagerHolder() {
        }
    }
}
