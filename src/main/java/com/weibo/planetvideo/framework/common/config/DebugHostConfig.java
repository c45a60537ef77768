/*
 * Keeps debug switches in a preferences file of their own, read and written through the inherited
 * PrefsConfig accessors.
 */
package com.weibo.planetvideo.framework.common.config;

import android.content.SharedPreferences;

import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.common.config.impl.PrefsConfig;
import com.weibo.planetvideo.framework.common.storage.StorageManager;

/**
 * Debug switches set from the develop page (custom UA, webview debugging, ...).
 */
public class DebugHostConfig extends PrefsConfig {

    public DebugHostConfig(AppProvider appProvider) {
        super(appProvider);
    }

    @Override
    protected SharedPreferences getPreferences() {
        // A separate file name keeps these switches apart from the other configs' files.
        return appProvider.getAppService(StorageManager.class).getPreferences("debug_config");
    }
}
