/*
 * Reads device, screen, package and network details for requests and logging. Most lookups are
 * cached in static fields after the first success, so later calls return the stored value.
 * getDeviceId falls back from the IMEI to the Wi-Fi MAC and then to a constant, and passes the
 * result through the SecureStringProvider service from AppCore. getUserAgent and getDeviceTag
 * build identifying strings from Build fields, the app version and the network state reported by
 * NetUtils. Screen size comes either from a given Activity's window or from app-wide metrics.
 */
package com.weibo.planetvideo.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.weibo.exttask.ReflectionUtils;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.crypto.SecureStringProvider;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Android设备相关工具
 */
public class DeviceUtils {

    private static final Pattern IP_PATTERN = Pattern
            .compile("^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$");
    /**
     * Set on the first call to getAppDisplayMetrics, and that same object is returned afterwards.
     */
    private static DisplayMetrics cachedDisplayMetrics;
    private static float cachedDensity = -1;
    private static int cachedDensityCode = -1;
    private static String cachedImei;
    private static String cachedVersionName;
    /**
     * Starts as "" and is only replaced by loadWifiInfo. macLoaded decides whether that load runs
     * again.
     */
    private static String cachedMacAddress = "";
    private static final Object unusedLock = new Object();
    /**
     * Serializes the telephony lookup in getImei.
     */
    private static final Object imeiLock = new Object();
    private static final Object wifiLock = new Object();
    /**
     * Becomes true only once a WifiManager was obtained, so a call that fails to get one is
     * retried next time.
     */
    private static boolean macLoaded;
    public static int currentProgress = 0;
    public static int maxProgress = 100;
    public static int minProgress = 0;
    public static int unusedCounter = 0;
    /**
     * Supplies the network suffix of getUserAgent. A state outside these three keys maps to null,
     * which string concatenation writes as "null".
     */
    private static HashMap<NetUtils.NetworkState, String> networkStateNames = new HashMap<NetUtils.NetworkState, String>();

    static {
        networkStateNames.put(NetUtils.NetworkState.WIFI, "WIFI");
        networkStateNames.put(NetUtils.NetworkState.MOBILE, "MOBILE");
        networkStateNames.put(NetUtils.NetworkState.NOTHING, "NOTHING");
    }

    private static String[] unusedNames = null;
    private static ReflectionUtils reflectionHelper;

    public static int getScreenWidth(Activity activity) {
        return getWindowDisplayMetrics(activity).widthPixels;
    }

    public static int getScreenHeight(Activity activity) {
        return getWindowDisplayMetrics(activity).heightPixels;
    }

    public static int getScreenWidth() {
        return getAppDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return getAppDisplayMetrics().heightPixels;
    }

    /**
     * Builds a new metrics object on each call from the activity's current display, unlike the
     * cached app-wide metrics.
     */
    private static DisplayMetrics getWindowDisplayMetrics(Activity activity) {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm;
    }

    public static DisplayMetrics getAppDisplayMetrics() {
        if (cachedDisplayMetrics == null) {
            cachedDisplayMetrics = AppHelper.getAppContext().getResources()
                    .getDisplayMetrics();
        }
        return cachedDisplayMetrics;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel for positive values: with density
     * 2.75 and 10 dp, 27.5 + 0.5 truncates to 28.
     */
    public static int dpToPx(int dp) {
        return (int) (getAppDisplayMetrics().density * dp + 0.5f);
    }

    /**
     * A non-empty IMEI is cached for good. An empty or null result, and a SecurityException, are
     * not cached, so the lookup is tried again on the next call.
     */
    public static String getImei(Context context) {
        if (!TextUtils.isEmpty(cachedImei)) {
            return cachedImei;
        }
        // Above API level 29 no telephony lookup is made and the result is always "".
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            return "";
        }
        synchronized (imeiLock) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE);
            String imei;
            try {
                imei = tm.getDeviceId();
            } catch (SecurityException ex) {
                return "";
            }
            if (!TextUtils.isEmpty(imei)) {
                cachedImei = imei;
            }
            if (cachedImei == null) {
                return "";
            }
            return cachedImei;
        }
    }

    public static String getMacAddress(Context context) {
        // macLoaded is read outside the lock, so two threads arriving together may each run
        // loadWifiInfo. Both store the same kind of value.
        if (!macLoaded) {
            synchronized (wifiLock) {
                loadWifiInfo(context);
            }
        }

        String macAddress = cachedMacAddress;
        return macAddress == null ? "" : macAddress;
    }

    /**
     * Every failure path stores "" rather than null. When no WifiManager is available, macLoaded
     * stays false.
     */
    public static void loadWifiInfo(Context context) {
        WifiManager wifiMan = null;
        WifiInfo wifiInf = null;
        String wifiMac = null;

        try {
            wifiMan = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        } catch (Exception e) {
            LogUtils.logException(e);
        }

        if (wifiMan == null) {
            cachedMacAddress = "";
        } else {

            try {
                wifiInf = wifiMan.getConnectionInfo();
            } catch (Exception e) {
                LogUtils.logException(e);
            }

            if (wifiInf == null) {
                cachedMacAddress = "";
            } else {
                wifiMac = wifiInf.getMacAddress();

                if (wifiMac == null) {
                    cachedMacAddress = "";
                } else {
                    cachedMacAddress = wifiMac;
                }
            }

            macLoaded = true;

        }
    }


    /**
     * 获取 wifi 的 bssid.
     */
    public static String getBssid(Context context) {
        String bssid = "";

        WifiManager wifiMan = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();

        if (wifiInf != null) {
            bssid = wifiInf.getBSSID();
        }

        return bssid;
    }

    /**
     * 获取平台ROM版本
     */
    public static String getPlatformVersion() {
        String platformVersion = null;

        if (reflectionHelper == null) {
            reflectionHelper = new ReflectionUtils();
        }

        try {
            Object systemProperties = reflectionHelper.newInstance("android.os.SystemProperties", new Object[0]);
            platformVersion = (String) reflectionHelper.invokeMethod(systemProperties, "get",
                    new Object[]{"apps.setting.platformversion", ""});
        } catch (Exception e) {
        }

        return platformVersion;
    }

    /**
     * 获取网络类型String
     */
    public static String getNetworkType(Context context) {
        String result = "";
        NetUtils.NetworkState networkState = NetUtils.detectNetworkState(context);
        if (networkState == NetUtils.NetworkState.WIFI) {
            result = "wifi";
        } else {
            NetUtils.ApnInfo apnInfo = NetUtils.getApnInfo(context);
            if (apnInfo != null) {
                result = apnInfo.apn;
            }
        }
        return result;
    }

    /**
     * Joins the two Build fields with a dash, in the shape MANUFACTURER-MODEL.
     */
    public static String getDeviceModel() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        return manufacturer + "-" + model;
    }

    /**
     * 获取User-Agent
     */
    public static String getUserAgent(Context context) {
        String sdk = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        String version = getVersionName(context);
        NetUtils.NetworkState networkState = NetUtils.detectNetworkState(context);

        return "Android_" + sdk + "_" + model + "_Examplo_" + version + "_"
                + networkStateNames.get(networkState);
    }

    /**
     * Only a non-empty name is treated as cached. After a NameNotFoundException the field holds
     * "", so the next call queries PackageManager again.
     */
    public static String getVersionName(Context context) {
        if (!TextUtils.isEmpty(cachedVersionName)) {
            return cachedVersionName;
        }
        try {
            cachedVersionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0x4000).versionName;
        } catch (NameNotFoundException e) {
            cachedVersionName = "";
        }

        return cachedVersionName;
    }

    /**
     * Tries the IMEI first, then the Wi-Fi MAC, then a constant of zeros. The chosen value is
     * transformed by SecureStringProvider, and an empty transform result becomes "".
     */
    public static String getDeviceId(Context context) {
        String deviceId = getImei(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = getMacAddress(context);
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "000000000000000";
        }
        if (!TextUtils.isEmpty(deviceId)) {
            deviceId = AppCore.getInstance().getService(SecureStringProvider.class).getValue(deviceId);
        }
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "";
        }
        return deviceId;
    }

    /**
     * Produces MANUFACTURER-MODEL__planet__version__android__android followed by the OS release.
     * Runs of whitespace in the version become single underscores. A null version adds nothing,
     * and a failed lookup adds "unknown".
     */
    public static String getDeviceTag(Context context) {
        StringBuilder sbBuilder = new StringBuilder();
        sbBuilder.append(Build.MANUFACTURER);
        sbBuilder.append("-");
        sbBuilder.append(Build.MODEL);
        sbBuilder.append("__");
        sbBuilder.append("planet");
        sbBuilder.append("__");
        try {
            String appVersion = getAppVersionName(context);
            appVersion = appVersion != null ? appVersion.replaceAll("\\s+", "_") : "";
            sbBuilder.append(appVersion);
        } catch (Exception e) {
            sbBuilder.append("unknown");
        }
        sbBuilder.append("__");
        sbBuilder.append("android");
        sbBuilder.append("__");
        sbBuilder.append("android");
        sbBuilder.append(Build.VERSION.RELEASE);
        return sbBuilder.toString();
    }

    /**
     * Lets NameNotFoundException reach the caller, and getDeviceTag turns that into "unknown". A
     * null PackageInfo gives null.
     */
    public static String getAppVersionName(Context context) throws NameNotFoundException {
        PackageInfo pif = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        return pif == null ? null : pif.versionName;
    }

    /**
     * Returns a two-element array of version name and version code as a string. If the package
     * lookup fails, both elements stay null.
     */
    public static String[] getVersionInfo(Context context) {
        String[] versionInfo = new String[2];
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0x4000);
            String versionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;
            versionInfo[0] = versionName;
            versionInfo[1] = String.valueOf(versionCode);
        } catch (NameNotFoundException e) {
            LogUtils.logException(e);
        }
        return versionInfo;
    }

    /**
     * Returns "" when the lookup throws. String.valueOf of an int always has digits, so a
     * successful lookup returns the code.
     */
    public static String getVersionCode(Context ctx) {
        String versionCode = "";
        try {
            PackageManager pm = ctx.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(), 0);
            versionCode = String.valueOf(pi.versionCode);
            if (versionCode == null || versionCode.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * DNS servers are only read on Wi-Fi, as "dns1,dns2" from the DHCP info. Any other network
     * state gives "".
     */
    public static String getDnsServers(Context context) {
        Context ctx = context.getApplicationContext();
        String dns = "";
        NetUtils.NetworkState networkState = NetUtils.detectNetworkState(ctx);
        if (networkState == NetUtils.NetworkState.WIFI) {
            WifiManager wifiManager = (WifiManager) ctx.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
            dns = intToIp(dhcpInfo.dns1) + "," + intToIp(dhcpInfo.dns2);
        }
        return dns;
    }

    private static String intToIp(int i) {
        byte[] b = new byte[4];
        b[0] = (byte) (0xff & i);
        b[1] = (byte) ((0xff00 & i) >> 8);
        b[2] = (byte) ((0xff0000 & i) >> 16);
        // The cast to byte keeps only the low 8 bits, so the sign extension from the arithmetic
        // shift does not reach the result.
        b[3] = (byte) ((0xff000000 & i) >> 24);
        String ip = "";
        try {
            ip = InetAddress.getByAddress(b).getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return ip;
    }
}
