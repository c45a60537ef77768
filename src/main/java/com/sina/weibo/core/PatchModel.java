/*
 * Describes one downloadable patch jar: its id, signature, module name and module version, patch
 * version, download URL and Wi-Fi-only flag. parse fills these fields from a JSON object.
 * createDownloadInfo tells the downloader where to save the file and under what name, using
 * PATCH_DIR and the name from buildFileName. The same fields are read by PatchDownloadHandler for
 * logging, for the signature check, and when it writes the config list back.
 */
package com.sina.weibo.core;

import android.os.Environment;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.weibo.core.download.DownloadInfo;

import java.io.File;
import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatchModel extends DownloadItem implements Serializable {

    public static ChangeQuickRedirect quickRedirect;
    /**
     * Computed once, when the class loads, from the external storage root; every instance returns
     * it from getPatchDir.
     */
    public static final String PATCH_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cache" + "/sdk_patch/";
    public static final String PATCH_PREFIX = "patch_";
    public static final String JAR_SUFFIX = ".jar";


    private String patchId;
    private String signature;
    private String moduleName;
    private int moduleVersion;
    private int patchVersion;
    private String patchUrl;
    private boolean wifiOnly;

    @Override
    public DownloadInfo createDownloadInfo() {
        if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 83, new Class[0], DownloadInfo.class)) {
            return (DownloadInfo) PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 83, new Class[0], DownloadInfo.class);
        }
        // Passes the URL, PATCH_DIR and the bare file name. The name from buildFileName normally
        // has no separator, so getName returns it unchanged; a module name containing a slash
        // would be cut down to its last part.
        return new DownloadInfo(getPatchUrl(), getPatchDir(), new File(buildFileName()).getName());
    }

    public String getPatchDir() {
        return PATCH_DIR;
    }

    /**
     * Example: module feed, module version 7 and patch version 3 give patch_feed_7_3.jar.
     */
    public String buildFileName() {
        if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 84, new Class[0], String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 84, new Class[0], String.class);
        }
        return PATCH_PREFIX +
                moduleName +
                "_" +
                moduleVersion +
                "_" +
                getPatchVersion() +
                JAR_SUFFIX;
    }

    public boolean isWifiOnly() {
        return wifiOnly;
    }

    public String getModuleName() {
        return moduleName;
    }

    public int getModuleVersion() {
        return moduleVersion;
    }

    public String getPatchId() {
        return patchId;
    }

    public int getPatchVersion() {
        return patchVersion;
    }

    public String getPatchUrl() {
        return patchUrl;
    }

    public String getSignature() {
        return signature;
    }

    public PatchModel(String response) throws ConfigParseException {
        super(response);
    }

    /**
     * The fields are filled only through parse; the constructors pass their input on to the base
     * class.
     */
    public PatchModel(JSONObject response) throws ConfigParseException {
        super(response);
    }

    @Override
    public ApiResponse parse(JSONObject response) {
        if (PatchProxy.isSupport(new Object[]{response}, this, quickRedirect, false, 85, new Class[]{JSONObject.class}, ApiResponse.class)) {
            return (ApiResponse) PatchProxy.accessDispatch(new Object[]{response}, this, quickRedirect, false, 85, new Class[]{JSONObject.class}, ApiResponse.class);
        }
        // For missing keys, optString gives empty strings, optInt gives 0 and optBoolean gives
        // false. A partial object therefore yields a model with defaults instead of an exception.
        if (response != null) {
            patchId = response.optString("patch_id");
            signature = response.optString("sign");
            moduleName = response.optString("module");
            moduleVersion = response.optInt("module_version");
            patchVersion = response.optInt("patch_version");
            patchUrl = response.optString("patch_url");
            wifiOnly = response.optBoolean("wifionly");
        }
        return this;
    }

    @Override
    public ApiResponse parse(JSONArray response) {
        return null;
    }
}
