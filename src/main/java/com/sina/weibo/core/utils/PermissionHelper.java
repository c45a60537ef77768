/*
 * Checks whether the app holds a given runtime permission through ContextCompat, and names the
 * external-storage write permission for callers.
 */
package com.sina.weibo.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class PermissionHelper {
    /**
     * The same permission string that FileUtils.hasStoragePermission checks through the package
     * manager.
     */
    public static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static ChangeQuickRedirect changeQuickRedirect;

    public static boolean isPermissionGranted(Context context, String permission) {
        if (PatchProxy.isSupport(new Object[]{context, permission}, null, changeQuickRedirect, true, 164, new Class[]{Context.class, String.class}, Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[]{context, permission}, null, changeQuickRedirect, true, 164, new Class[]{Context.class, String.class}, Boolean.TYPE)).booleanValue();
        }
        try {
            // True only when the check returns exactly PERMISSION_GRANTED.
            return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return true;
        }
    }
}
