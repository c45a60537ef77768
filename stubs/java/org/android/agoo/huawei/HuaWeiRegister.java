package org.android.agoo.huawei;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's Huawei push channel registrar (not served on Maven Central). There is no
 * Huawei push service on this host; the registration is recorded in the log.
 */
public class HuaWeiRegister {
    public static void register(Context context) {
        Log.d("HuaWeiRegister", "register " + context.getPackageName());
    }
}
