/*
 * Chooses a per-user preferences file from the active user the first time it is needed and caches
 * it. refresh drops the cache so the next access picks the file for whoever is active then.
 */
package com.weibo.planetvideo.framework.common.config.impl;

import android.content.SharedPreferences;

import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.common.storage.StorageManager;

/**
 * Values kept per logged in user; refresh() follows a change of the active user.
 */
public class UserConfig extends PrefsConfig {
    private SharedPreferences preferences;

    public UserConfig(AppProvider appProvider) {
        super(appProvider);
    }

    @Override
    protected synchronized SharedPreferences getPreferences() {
        // This method and refresh are both synchronized on the instance, so a read racing a
        // refresh gets either the old file or a newly chosen one.
        if (preferences == null) {
            AccountManager accountManager = appProvider.getAppService(AccountManager.class);
            preferences = appProvider.getAppService(StorageManager.class)
                    .getUserPreferences("user_config", accountManager.getActiveUser());
        }
        return preferences;
    }

    @Override
    public synchronized void refresh() {
        preferences = null;
    }
}
