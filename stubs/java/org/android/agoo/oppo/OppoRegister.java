package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's OPPO push channel registrar (not served on Maven Central). There is no OPPO
 * push service on this host; the registration is recorded in the log.
 */
public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
        Log.d("OppoRegister", "register " + context.getPackageName() + " appKey=" + appKey);
    }
}
