package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for Umeng push's PushAgent (not served on Maven Central). There is no push server on
 * this host: registering hands back a device token made once for this install, aliases are kept
 * in the "umeng_push" preferences, and everything it is told is recorded in the log under the tag
 * "PushAgent".
 */
public class PushAgent {
    private static final String TAG = "PushAgent";
    private static PushAgent instance;

    private final Context context;
    private boolean pushCheck;
    private UmengNotificationClickHandler clickHandler;

    private PushAgent(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public void onAppStart() {
        Log.d(TAG, "appStart");
    }

    public void setPushCheck(boolean check) {
        pushCheck = check;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        clickHandler = handler;
    }

    public void register(IUmengRegisterCallback callback) {
        String token = prefs().getString("device_token", "");
        if (TextUtils.isEmpty(token)) {
            token = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("device_token", token).apply();
        }
        Log.d(TAG, "register " + token);
        if (callback != null) {
            callback.onSuccess(token);
        }
    }

    public void addAlias(String alias, String type, UTrack.ICallBack callback) {
        prefs().edit().putString("alias_" + type, alias).apply();
        Log.d(TAG, "addAlias " + type + "=" + alias);
        if (callback != null) {
            callback.onMessage(true, alias);
        }
    }

    public void deleteAlias(String alias, String type, UTrack.ICallBack callback) {
        boolean had = TextUtils.equals(prefs().getString("alias_" + type, null), alias);
        if (had) {
            prefs().edit().remove("alias_" + type).apply();
        }
        Log.d(TAG, "deleteAlias " + type + "=" + alias + " " + had);
        if (callback != null) {
            callback.onMessage(had, alias);
        }
    }
}
