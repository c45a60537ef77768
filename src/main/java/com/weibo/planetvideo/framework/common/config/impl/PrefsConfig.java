/*
 * Base for configs that live in one SharedPreferences file. Subclasses supply only the file, and
 * every getter and setter goes straight to it, so values are not cached at this level.
 */
package com.weibo.planetvideo.framework.common.config.impl;

import android.content.SharedPreferences;

import com.weibo.planetvideo.framework.base.AppProvider;

/**
 * A config kept in one SharedPreferences file.
 */
public abstract class PrefsConfig {
    /**
     * Lets subclasses reach the storage service when they pick their file.
     */
    protected final AppProvider appProvider;

    public PrefsConfig(AppProvider appProvider) {
        this.appProvider = appProvider;
    }

    /**
     * Called on every get and put, so an override that builds its preferences lazily, as
     * UserConfig does, decides which file each access hits.
     */
    protected abstract SharedPreferences getPreferences();

    /**
     * Reloads what the config caches; values themselves are read from the preferences each time.
     */
    public void refresh() {
    }

    public String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return getPreferences().getLong(key, defValue);
    }

    /**
     * Each put opens its own editor and applies asynchronously. Reads see the new value at once,
     * while the disk write happens later.
     */
    public void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public void putLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    public void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
