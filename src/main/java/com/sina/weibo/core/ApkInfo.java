/*
 * Describes one APK offered by the server config. parse(JSONObject) copies its settings from JSON
 * keys, and createDownloadInfo combines the download URL, the shared apk folder and the name into
 * a DownloadInfo for the downloader. Array input is ignored, and the object is returned unchanged.
 */
package com.sina.weibo.core;

import android.os.Environment;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.weibo.core.download.DownloadInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApkInfo extends DownloadItem {
    public static ChangeQuickRedirect changeQuickRedirect;


    /**
     * Computed once, when the class loads, from the external storage root. For example, a root of
     * /storage/emulated/0 gives /storage/emulated/0/apk.
     */
    private static final String apkDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/apk";

    private String name;
    private String packageName;
    private boolean wifiOnly;
    private boolean autoInstall;
    private String title;
    private String description;
    private String h5Url;
    private String apkUrl;
    private String signature;

    public ApkInfo() {
    }

    public ApkInfo(String json) throws ConfigParseException {
        super(json);
    }

    public ApkInfo(JSONObject json) throws ConfigParseException {
        super(json);
    }

    @Override
    public ApiResponse parse(JSONArray json) {
        return this;
    }

    @Override
    public ApiResponse parse(JSONObject json) {
        if (PatchProxy.isSupport(new Object[]{json}, this, changeQuickRedirect, false, 74, new Class[]{JSONObject.class}, ApiResponse.class)) {
            return (ApiResponse) PatchProxy.accessDispatch(new Object[]{json}, this, changeQuickRedirect, false, 74, new Class[]{JSONObject.class}, ApiResponse.class);
        }
        // A null object, such as a missing apkInfo passed in by PatchConfig, leaves every field at
        // its default. The opt getters return defaults for missing keys instead of throwing. Some
        // JSON keys differ from the field names: pkgname, wifionly and des.
        if (json != null) {
            name = json.optString("name");
            packageName = json.optString("pkgname");
            wifiOnly = json.optBoolean("wifionly");
            autoInstall = json.optBoolean("autoInstall");
            title = json.optString("title");
            description = json.optString("des");
            h5Url = json.optString("h5Url");
            apkUrl = json.optString("apkUrl");
            signature = json.optString("signature");
        }
        return this;
    }

    public static String getApkDir() {
        return apkDir;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public boolean isAutoInstall() {
        return autoInstall;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getH5Url() {
        return h5Url;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getSignature() {
        return signature;
    }

    @Override
    public DownloadInfo createDownloadInfo() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 75, new Class[0], DownloadInfo.class)) {
            return (DownloadInfo) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 75, new Class[0], DownloadInfo.class);
        }
        // The URL, the target folder and the name all come straight from parsed fields. How they
        // are used to fetch and store the file is decided inside DownloadInfo.
        return new DownloadInfo(apkUrl, apkDir, name);
    }
}
