/*
 * Stores cast-related data in the "screen_cast" preferences set obtained from the app's
 * StorageManager. The inherited PrefsConfig helpers read and write through getPreferences, so
 * every put lands in that set.
 */
package com.sina.weibo.screencast;

import android.content.SharedPreferences;

import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.common.config.impl.PrefsConfig;
import com.weibo.planetvideo.framework.common.storage.StorageManager;

public class CastInfoConfig extends PrefsConfig {

    public CastInfoConfig(AppProvider appProvider) {
        super(appProvider);
    }

    @Override
    protected SharedPreferences getPreferences() {
        return AppCore.getInstance().getService(StorageManager.class).getPreferences("screen_cast");
    }

    public void saveScreenCastInfo(String json) {
        // Stores the given JSON text as is under one fixed key, replacing any earlier value.
        putString("screen_cast_info", json);
    }
}
