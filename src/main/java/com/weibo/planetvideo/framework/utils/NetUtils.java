/*
 * Classifies the device's connectivity as NOTHING, MOBILE or WIFI from ConnectivityManager's
 * active network, and turns mobile radio types into generation strings such as "2g" or "4g". Most
 * queries detect afresh on each call. getNetworkState, isWifi, getNetworkDescription and
 * getNetworkName instead read a cached state that the first getNetworkState call fills in and that
 * afterwards changes only through setNetworkState. getApnInfo gathers APN and proxy details from
 * the telephony provider, with fallbacks to network and operator data.
 */
package com.weibo.planetvideo.framework.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class NetUtils {
    public enum NetworkState {
        NOTHING, MOBILE, WIFI
    }

    /**
     * Set true by setNetworkState; once true, getNetworkState stops detecting and returns
     * currentState.
     */
    private static boolean initialized = false;
    private static final Object lock = new Object();
    private static NetworkState currentState = NetworkState.NOTHING;
    static final Uri preferApnUri = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * Detects afresh, unlike isWifi, which uses the cached state.
     */
    public static boolean isConnected(Context context) {
        NetworkState state = detectNetworkState(context);
        return NetworkState.NOTHING != state;
    }

    public static boolean isMobile(Context context) {
        NetworkState state = detectNetworkState(context);
        return NetworkState.MOBILE == state;
    }

    /**
     * 判断任何一种网络是否已连接. 即是支持组合网络.
     */
    public static boolean isAnyConnected(Context context) {
        // A missing service or a null array gives false; the loop stops at the first CONNECTED
        // entry.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] result = connectivityManager.getAllNetworkInfo();
        boolean connectioned = false;
        if (result != null) {
            for (int i = 0; i < result.length; i++) {
                if (result[i].getState() == NetworkInfo.State.CONNECTED) {
                    connectioned = true;
                    break;
                }
            }
        }
        return connectioned;
    }

    public static String getNetworkTypeName(Context context) {
        // getNetworkType never returns "unknown", so the result is "wifi", "2g", "3g", "4g",
        // "mobile" or "notreachable".
        String type = getNetworkType(context);
        if ("unknown".equals(type)) {
            type = "mobile";
        }
        return type;
    }

    /**
     * Only the first call before any setNetworkState detects the state. Later calls return
     * currentState even if connectivity changed, so updates must be pushed through
     * setNetworkState.
     */
    public static NetworkState getNetworkState(Context context) {
        if (!initialized){
            synchronized (lock) {
                // 再次确认状态
                NetworkState state = detectNetworkState(context);
                setNetworkState(state);
            }
        }
        return currentState;
    }

    public static boolean isWifi(Context context){
        NetworkState state = getNetworkState(context);
        return NetworkState.WIFI.equals(state) ;
    }

    /***
     * <p>设置当前的网络状态</p>
     */
    public static void setNetworkState(NetworkState newState) {
        currentState = newState;
        initialized = true;
    }

    /**
     * Any available active network whose type is not TYPE_MOBILE counts as WIFI, e.g. an Ethernet
     * connection returns WIFI; an unavailable or absent network returns NOTHING.
     */
    public static NetworkState detectNetworkState(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || !info.isAvailable()) {
            return NetworkState.NOTHING;
        } else {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_MOBILE:
                    return NetworkState.MOBILE;
                default:
                    return NetworkState.WIFI;
            }
        }
    }

    /**
     * Example: an LTE connection gives "4g", a mobile radio type outside the known lists gives
     * "mobile", and no network gives "notreachable".
     */
    public static String getNetworkType(Context context) {
        NetworkState state = detectNetworkState(context);
        if (state == NetworkState.WIFI) {
            return "wifi";
        } else if (state == NetworkState.MOBILE) {
            String phoneType = getMobileGeneration(context);
            if (phoneType.equals("unknown")) {
                return "mobile";
            } else {
                return phoneType;
            }
        } else {
            return "notreachable";
        }
    }

    /**
     * 拿到移动网络类型
     */
    public static String getMobileGeneration(Context context) {
        // Returns "unknown" for any radio type not listed below, including NETWORK_TYPE_UNKNOWN.
        TelephonyManager mManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        switch (mManager.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B: // NETWORK_TYPE_EVDO_B
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE: // LTE 4G
                return "4g";
        }
        return "unknown";
    }

    /**
     * 获取详细网络状态
     */
    public static String getNetworkDescription(Context context) {
        // Uses the cached state, unlike getNetworkType. Returns "N/A" when there is no network.
        NetworkState state = getNetworkState(context);
        if (state == NetworkState.NOTHING) {
            return "N/A";
        } else if (state == NetworkState.WIFI) {
            return "wifi";
        } else if (state == NetworkState.MOBILE) {
            return getMobileGeneration(context);
        } else {
            return "unknown";
        }
    }

    /**
     * Checks only that the active network is TYPE_WIFI, without the isAvailable test that
     * detectNetworkState applies. Other non-mobile types return false here, even though
     * detectNetworkState calls them WIFI.
     */
    public static boolean isWifiConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
            return false;
        }
        return true;
    }

    public static String getWifiSsid(Context context) {
        // Uses the application context to obtain WifiManager; null when the service or the
        // connection info is missing.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return null;
        }
        WifiInfo info = wifiManager.getConnectionInfo();
        return info == null ? null : info.getSSID();
    }

    /**
     * "unknown" reaches here only from getMobileGeneration for an unlisted radio type, and is
     * reported as "mobile".
     */
    public static String getNetworkName(Context context) {
        String net_name = getNetworkDescription(context);
        if ("unknown".equals(net_name)) {
            net_name = "mobile";
        }
        return net_name;
    }

    /**
     * A null ConnectivityManager or a SecurityException, such as when the network-state permission
     * is missing, yields null, which callers treat as no network.
     */
    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        try {
            info = connectivityManager.getActiveNetworkInfo();
        } catch (NullPointerException e) {
        } catch (SecurityException e) {
        }
        return info;
    }

    /**
     * Plain holder filled by getApnInfo; the package-private constructor keeps creation inside
     * this package.
     */
    public static class ApnInfo {

        public String apnName;

        public String apn;

        public String proxyHost;

        public int proxyPort;

        ApnInfo() {
            super();
        }

        @Override
        public String toString() {
            return "APNWrapper [name=" + apnName + ", apn=" + apn + ", proxy="
                    + proxyHost + ", " + "port=" + proxyPort + "]";
        }

    }

    /**
     * 获取APN信息
     */
    public static ApnInfo getApnInfo(Context context) {
        // Fallback order for apn: the preferred-APN row, then the active network's extra info,
        // then the operator name, then "N/A". apnName is set only from the provider row or to
        // "N/A", so it stays null when a later fallback supplies apn.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        manager.getSimOperator();
        DeviceUtils.getPlatformVersion();
        ApnInfo apn = new ApnInfo();
        Cursor cursor = null;
        try {
            // A query failure is swallowed and leaves cursor null; only the name and apn columns
            // are read back.
            cursor = context.getContentResolver().query(preferApnUri, new String[]{"name", "apn", "proxy", "port"}, null, null, null);
        } catch (Exception e) {
        }
        if (cursor != null) {
            // On an empty cursor moveToFirst leaves it after the last row, so the fields stay
            // unset.
            cursor.moveToFirst();
            if (!cursor.isAfterLast()) {
                apn.apnName = (cursor.getString(0) == null ? "" : cursor.getString(0).trim());
                apn.apn = (cursor.getString(1) == null ? "" : cursor.getString(1).trim());
            }
            cursor.close();
        }

        if (TextUtils.isEmpty(apn.apn)) {
            NetworkInfo info = getActiveNetworkInfo(context);
            if (info != null) {
                apn.apn = info.getExtraInfo();
            }
        }

        if (TextUtils.isEmpty(apn.apn)) {
            apn.apn = manager.getNetworkOperatorName();
        }

        if (TextUtils.isEmpty(apn.apn)) {
            apn.apnName = "N/A";
            apn.apn = "N/A";
        }

        // Proxy settings come from the system defaults, not the APN row: an empty host becomes ""
        // and a non-positive port, such as -1 when none is set, becomes 80.
        apn.proxyHost = Proxy.getDefaultHost();
        apn.proxyHost = TextUtils.isEmpty(apn.proxyHost) ? "" : apn.proxyHost;
        apn.proxyPort = Proxy.getDefaultPort();
        apn.proxyPort = apn.proxyPort > 0 ? apn.proxyPort : 80;
        return apn;
    }
}
