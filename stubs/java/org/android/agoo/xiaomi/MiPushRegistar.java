package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's Xiaomi push channel registrar (not served on Maven Central). There is no
 * Xiaomi push service on this host; the registration is recorded in the log.
 */
public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
        Log.d("MiPushRegistar", "register " + context.getPackageName() + " appId=" + appId);
    }
}
