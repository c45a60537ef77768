/*
 * Helpers for screens with a cut-out: one opts a window into drawing under it on the short edges,
 * and two probe whether the device reports a cut-out, each answering false when its probe finds
 * nothing.
 */
package com.weibo.planetvideo.framework.utils;

import android.content.Context;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Screen notch (cut-out) checks.
 */
public class NotchUtils {

    /**
     * Lets the window draw into the cut-out area on the short edges.
     */
    public static void allowNotchArea(Window window) {
        // layoutInDisplayCutoutMode exists only from API 28 (P); on older versions the window is
        // left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    public static boolean hasVivoNotch(Context context) {
        try {
            // The class is looked up by reflection because it is not in the public SDK; if the
            // class or its method is missing, the catch below reports no cut-out.
            Class<?> ftFeature = context.getClassLoader().loadClass("android.util.FtFeature");
            Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
            return (boolean) isFeatureSupport.invoke(ftFeature, 0x00000020);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean hasOppoNotch(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
}
