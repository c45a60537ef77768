/*
 * Top-level config read from a JSON object. The patch_info string becomes a PatchList and the
 * apkInfo object becomes an ApkInfo. WbSdk.runRobust builds one from the stored config text to
 * find patches to run.
 */
package com.sina.weibo.core;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import org.json.JSONArray;
import org.json.JSONObject;

public class PatchConfig extends ApiResponse {
    public static ChangeQuickRedirect changeQuickRedirect;
    private PatchList patchInfo;

    private ApkInfo apkInfo;

    public PatchConfig() {
    }

    public PatchConfig(String json) throws ConfigParseException {
        super(json);
    }

    public PatchConfig(JSONObject json) throws ConfigParseException {
        super(json);
    }

    @Override
    public ApiResponse parse(JSONArray data) {
        return null;
    }

    @Override
    public ApiResponse parse(JSONObject json) throws ConfigParseException {
        if (PatchProxy.isSupport(new Object[]{json}, this, changeQuickRedirect, false, 18, new Class[]{JSONObject.class}, ApiResponse.class)) {
            return (ApiResponse) PatchProxy.accessDispatch(new Object[]{json}, this, changeQuickRedirect, false, 18, new Class[]{JSONObject.class}, ApiResponse.class);
        } else {
            if (json != null) {
                // optString supplies a default string for a missing patch_info, so PatchList
                // always gets text. A missing apkInfo passes null, which ApkInfo.parse accepts and
                // leaves empty.
                patchInfo = new PatchList(json.optString("patch_info"));
                apkInfo = new ApkInfo(json.optJSONObject("apkInfo"));
            }
            return this;
        }

    }

    public PatchList getPatchInfo() {
        return patchInfo;
    }

    public ApkInfo getApkInfo() {
        return apkInfo;
    }
}
