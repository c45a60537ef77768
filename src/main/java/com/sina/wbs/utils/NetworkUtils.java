/*
 * Answers whether Wi-Fi, or either Wi-Fi or mobile data, is connected by reading each type's
 * NetworkInfo state from ConnectivityManager; any exception is logged and reported as not
 * connected.
 */
package com.sina.wbs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * NetworkUtils
 */
public class NetworkUtils {
    private static int cachedType = -1;
    private static long lastCheckTime;

    /**
     * CONNECTING counts as connected; a null context throws inside the try and so returns false.
     */
    public static boolean isWifiConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State wifiState = NetworkInfo.State.UNKNOWN;

            // A missing Wi-Fi NetworkInfo leaves the state UNKNOWN, which reads as not connected.
            NetworkInfo wNi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wNi != null) {
                wifiState = wNi.getState();
            }
            return wifiState == NetworkInfo.State.CONNECTED
                    || wifiState == NetworkInfo.State.CONNECTING;
        } catch (Exception e) {
            Logger.error("NetWorkUtils", e.getMessage(), e.getCause());
            return false;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        // Stays false if any lookup throws, since the assignment below is then skipped.
        boolean netWorkOK = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo.State mobileState = NetworkInfo.State.UNKNOWN;
            NetworkInfo.State wifiState = NetworkInfo.State.UNKNOWN;

            // Only the mobile and Wi-Fi types are queried; other transports are not considered.
            NetworkInfo mNi = cm
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mNi != null) {
                mobileState = mNi.getState();
            }
            NetworkInfo wNi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wNi != null) {
                wifiState = wNi.getState();
            }
            boolean mobileOK = mobileState == NetworkInfo.State.CONNECTED
                    || mobileState == NetworkInfo.State.CONNECTING;
            boolean wifiOK = wifiState == NetworkInfo.State.CONNECTED
                    || wifiState == NetworkInfo.State.CONNECTING;

            // For example, mobile DISCONNECTED with Wi-Fi CONNECTING gives true.
            netWorkOK = mobileOK || wifiOK;
        } catch (Exception e) {
            Logger.error("NetWorkUtils", e.getMessage(), e.getCause());
        }
        return netWorkOK;
    }

}
