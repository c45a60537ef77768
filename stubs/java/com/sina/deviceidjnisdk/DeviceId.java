package com.sina.deviceidjnisdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Stand-in for the native device-id SDK (com.sina.deviceidjnisdk, no public artifact). The id is
 * made once for this install and kept in the "device_id_sdk" preferences.
 */
public class DeviceId {
    public static synchronized String getDeviceId(Context context) {
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences("device_id_sdk", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).apply();
        }
        return id;
    }
}
