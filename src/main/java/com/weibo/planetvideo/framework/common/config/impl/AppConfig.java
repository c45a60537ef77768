/*
 * Holds the app's identity and server settings in the app_config preferences file, each with a
 * built-in fallback. Stored values such as host, from, wm, aid, versions and ip come through the
 * PrefsConfig getters. Device values such as user agent, device id, IMEI, network and language are
 * computed on each call from the source context or locale and never stored. loadDefaults writes
 * the identity values that are missing so later reads find them stored.
 */
package com.weibo.planetvideo.framework.common.config.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.common.storage.StorageManager;
import com.weibo.planetvideo.framework.utils.DeviceUtils;
import com.weibo.planetvideo.framework.utils.NetUtils;

import java.util.Locale;

/**
 * The app's identity and server settings. The host is the setting that points the app at its
 * API server (HostManager edits it, RequestUtils reads it).
 */
public class AppConfig extends PrefsConfig {
    /**
     * Used whenever no host is stored, and getRequestHost strips it the same way as a stored host.
     */
    public static final String DEFAULT_HOST = "https://video-service.example";
    private static final String DEFAULT_FROM = "1001095010";
    private static final String DEFAULT_WM = "3333_1001";
    /**
     * getAppKey and getSecret return these constants directly and never read storage.
     */
    private static final String DEFAULT_APP_KEY = "2637646381";
    private static final String DEFAULT_SECRET = "android";

    public AppConfig(AppProvider appProvider) {
        super(appProvider);
    }

    @Override
    protected SharedPreferences getPreferences() {
        return appProvider.getAppService(StorageManager.class).getPreferences("app_config");
    }

    private Context context() {
        return appProvider.getSourceContext();
    }

    /**
     * Writes the built-in identity values that are not stored yet.
     */
    public void loadDefaults() {
        SharedPreferences.Editor editor = getPreferences().edit();
        // An empty value counts as missing here, so a stored "" is replaced. The plain getters, by
        // contrast, return a stored "" as it is.
        if (TextUtils.isEmpty(getString("from", null))) {
            editor.putString("from", DEFAULT_FROM);
        }
        if (TextUtils.isEmpty(getString("wm", null))) {
            editor.putString("wm", DEFAULT_WM);
        }
        if (TextUtils.isEmpty(getString("oldwm", null))) {
            editor.putString("oldwm", DEFAULT_WM);
        }
        // One editor collects every write, so all missing defaults land in a single apply.
        editor.apply();
    }

    public String getHost() {
        return getString("host", DEFAULT_HOST);
    }

    public void setHost(String host) {
        putString("host", host);
    }

    /**
     * The host name of the API server, without scheme and port.
     */
    public String getRequestHost() {
        String host = getHost();
        int start = host.indexOf("://");
        host = start >= 0 ? host.substring(start + 3) : host;
        // A port colon is looked for first, and only without one the first slash. In the example
        // the colon at index 9 gives "a.example", and "a.example/api" is cut at its slash to the
        // same result.
        int end = host.indexOf(':');
        if (end < 0) {
            end = host.indexOf('/');
        }
        // With neither a colon nor a slash the remaining text is returned whole, so "a.example"
        // stays as it is.
        return end >= 0 ? host.substring(0, end) : host;
    }

    public String getFrom() {
        return getString("from", DEFAULT_FROM);
    }

    public String getWm() {
        return getString("wm", DEFAULT_WM);
    }

    public String getOldWm() {
        return getString("oldwm", DEFAULT_WM);
    }

    public String getAppKey() {
        return DEFAULT_APP_KEY;
    }

    public String getSecret() {
        return DEFAULT_SECRET;
    }

    public String getAid() {
        return getString("aid", "");
    }

    public void setAid(String aid) {
        putString("aid", aid);
    }

    public String getVersionName() {
        return getString("version_name", "");
    }

    public void setVersionName(String versionName) {
        putString("version_name", versionName);
    }

    public String getVersionCode() {
        return getString("version_code", "");
    }

    public void setVersionCode(String versionCode) {
        putString("version_code", versionCode);
    }

    public String getLatestVersion() {
        // Falls back to the installed version name when no latest version is stored.
        return getString("latest_version", DeviceUtils.getVersionName(context()));
    }

    public String getUa() {
        return DeviceUtils.getUserAgent(context());
    }

    public String getDid() {
        return DeviceUtils.getDeviceId(context());
    }

    public String getImei() {
        return DeviceUtils.getImei(context());
    }

    public String getIp() {
        return getString("ip", "");
    }

    public String getLanguage() {
        Locale locale = Locale.getDefault();
        // For example "en_US". A locale without a country gives "en_".
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public String getNetwork() {
        return NetUtils.getNetworkName(context());
    }
}
