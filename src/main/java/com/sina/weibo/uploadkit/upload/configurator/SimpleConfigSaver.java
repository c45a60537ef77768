/*
 * Stores each config string under its tag in a private preferences file. A null tag is a no-op for
 * save and remove, and read returns null for it.
 */
package com.sina.weibo.uploadkit.upload.configurator;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.uploadkit.Uploadkit;

/**
 * Keeps the configs in the kit's shared preferences.
 */
public class SimpleConfigSaver implements ConfigSaver {
    private final SharedPreferences mPreferences;

    private SimpleConfigSaver(Context context) {
        // Every instance opens the same "uploadkit_config" file, so entries written by one
        // pipeline can be read by a later one.
        mPreferences = context.getSharedPreferences("uploadkit_config", Context.MODE_PRIVATE);
    }

    @Override
    public void save(String tag, String config) {
        if (tag != null) {
            // apply updates the in-memory preferences at once and writes to disk in the
            // background.
            mPreferences.edit().putString(tag, config).apply();
        }
    }

    @Override
    public String read(String tag) {
        // Gives null both for a null tag and for a tag with no saved entry.
        return tag == null ? null : mPreferences.getString(tag, null);
    }

    @Override
    public void remove(String tag) {
        if (tag != null) {
            mPreferences.edit().remove(tag).apply();
        }
    }

    public static class Factory implements ConfigSaver.Factory {
        @Override
        public ConfigSaver create() {
            // Takes its context from Uploadkit.context().
            return new SimpleConfigSaver(Uploadkit.context());
        }
    }
}
