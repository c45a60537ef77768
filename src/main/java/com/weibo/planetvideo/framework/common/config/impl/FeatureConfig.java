package com.weibo.planetvideo.framework.common.config.impl;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.common.storage.StorageManager;

/**
 * Feature switches and values handed down by the server (force_update, gsid, common_pop_dialog, ...).
 */
public class FeatureConfig extends PrefsConfig {

    public FeatureConfig(AppProvider appProvider) {
        super(appProvider);
    }

    @Override
    protected SharedPreferences getPreferences() {
        return appProvider.getAppService(StorageManager.class).getPreferences("feature_config");
    }

    /**
     * Domains whose video urls carry an anti-leech signature, stored comma separated.
     */
    public String[] getAntileechDomains() {
        String domains = getString("antileech_domains", null);
        if (TextUtils.isEmpty(domains)) {
            return new String[0];
        }
        return domains.split(",");
    }
}
