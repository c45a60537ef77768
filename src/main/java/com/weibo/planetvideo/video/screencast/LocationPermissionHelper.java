/*
 * Process-wide singleton that asks for the location runtime permission and reports the outcome to
 * one pending callback. requestPermission calls onGranted at once when the check already passes;
 * otherwise it stores the callback and request code and asks the system. The host activity must
 * forward its permission result to onPermissionResult, which matches the request code, fires the
 * stored callback once and then clears it.
 */
package com.weibo.planetvideo.video.screencast;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

/**
 * 检查地理位置权限申请
 */
public class LocationPermissionHelper {

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static LocationPermissionHelper mInstance;
    private PermissionCallback mCallback;
    private int mRequestCode;

    private LocationPermissionHelper() {

    }


    public static LocationPermissionHelper getInstance() {
        if (mInstance == null) {
            synchronized (LocationPermissionHelper.class) {
                if (mInstance == null) {
                    mInstance = new LocationPermissionHelper();
                }
            }
        }
        return mInstance;
    }

    /**
     * The check uses the given permission name, while the system request names
     * ACCESS_FINE_LOCATION; a new request replaces any callback that is still pending.
     */
    public void requestPermission(Activity activity, String locationPermission, PermissionCallback callback, int requestCode) {
        if (!hasPermission(activity, locationPermission)) {
            mCallback = callback;
            mRequestCode = requestCode;
            ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
        } else {
            callback.onGranted();
        }
    }

    public void onPermissionResult(int requestCode, int[] grantResults) {
        // A result carrying another request code leaves the stored callback pending for its own
        // result.
        if (requestCode != mRequestCode) {
            return;
        }
        if (grantResults == null || grantResults.length <= 0) {
            return;
        }
        if (mCallback == null) {
            return;
        }
        // Only the first entry is read, because a single permission was requested.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            mCallback.onGranted();
        } else {
            mCallback.onDenied();
        }
        // Cleared so a repeated result delivery cannot fire the callback a second time.
        mCallback = null;
    }

    public boolean hasPermission(Context context, String permission) {
        // a failed check counts as granted
        boolean granted = true;
        try {
            if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        } catch (Exception e) {
        }
        return granted;
    }
}
