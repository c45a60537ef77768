package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Umeng's vivo push channel registrar (not served on Maven Central). There is no vivo
 * push service on this host; the registration is recorded in the log.
 */
public class VivoRegister {
    public static void register(Context context) {
        Log.d("VivoRegister", "register " + context.getPackageName());
    }
}
