package com.sina.deviceidjnisdk;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Stand-in for the native device-id SDK's device facts (com.sina.deviceidjnisdk, no public
 * artifact), under the shrunken names its callers use: a(Context) the IMEI, a() the device name,
 * e(Context) the Android id. A fact the device does not give is "".
 */
public class a_2 {
    public static String a(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm != null ? tm.getImei() : null;
            return imei != null ? imei : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static String a() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String e(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }
}
