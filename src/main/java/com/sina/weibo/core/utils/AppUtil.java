package com.sina.weibo.core.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.text.TextUtils;

import java.util.List;

/**
 * Facts about the installed Weibo client: the client is the package whose service answers the SDK
 * identity action. validateAppSignatureForIntent admits an intent only when the package it
 * resolves to is signed with the Weibo client's certificate.
 */
public class AppUtil {
    private static final String ACTION_SDK_IDENTITY = "com.sina.weibo.action.sdkidentity";
    private static final String AUTH_ACTIVITY = "com.sina.weibo.SSOActivity";

    /**
     * MD5 of the Weibo client's signing certificate. These sources do not hold it, so it is unset
     * and no package passes the check.
     */
    private static final String WEIBO_SIGNATURE_MD5 = null;

    /** The client that answers the SDK identity action. */
    public static class AppInfo {
        private final String packageName;
        private final String authActivityName;

        AppInfo(String packageName, String authActivityName) {
            this.packageName = packageName;
            this.authActivityName = authActivityName;
        }

        public String getPackageName() {
            return packageName;
        }

        public String getAuthActivityName() {
            return authActivityName;
        }
    }

    /** The installed client, or null when none answers. */
    public static AppInfo getAppInfo(Context context) {
        if (context == null) {
            return null;
        }
        Intent intent = new Intent(ACTION_SDK_IDENTITY);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        List<ResolveInfo> services = context.getPackageManager().queryIntentServices(intent, 0);
        if (services == null || services.isEmpty() || services.get(0).serviceInfo == null) {
            return null;
        }
        String packageName = services.get(0).serviceInfo.packageName;
        return new AppInfo(packageName, AUTH_ACTIVITY);
    }

    public static boolean isSupportSso(Context context) {
        return getAppInfo(context) != null;
    }

    public static boolean isSupportMultiImage(Context context) {
        return getAppInfo(context) != null;
    }

    public static boolean isSupportFetchUserInfo(Context context) {
        return getAppInfo(context) != null;
    }

    /** True only when the intent resolves to a package signed with the Weibo client's certificate. */
    public static boolean validateAppSignatureForIntent(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        ResolveInfo resolveInfo = pm.resolveActivity(intent, 0);
        if (resolveInfo == null || resolveInfo.activityInfo == null) {
            return false;
        }
        try {
            PackageInfo packageInfo = pm.getPackageInfo(resolveInfo.activityInfo.packageName, PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            if (signatures == null || TextUtils.isEmpty(WEIBO_SIGNATURE_MD5)) {
                return false;
            }
            for (Signature signature : signatures) {
                if (WEIBO_SIGNATURE_MD5.equals(MD5.hexdigest(signature.toByteArray()))) {
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        return false;
    }
}
