package com.sina.wbs.impl;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.sina.wbs.common.storage.StorageManager;

import java.io.File;

/**
 * Files and preferences of the SDK, under the application's own storage ("wbs" folder). TEMP
 * and EXPIRED files go to the cache folder, SD_CARD to the app's external folder when mounted.
 */
public class StorageManagerImpl implements StorageManager {

    private final Context context;

    public StorageManagerImpl(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public File createFile(String name, STRATEGY strategy) {
        File base;
        if (strategy == STRATEGY.TEMP || strategy == STRATEGY.EXPIRED) {
            base = context.getCacheDir();
        } else if (strategy == STRATEGY.SD_CARD
                && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && context.getExternalFilesDir(null) != null) {
            base = context.getExternalFilesDir(null);
        } else {
            base = context.getFilesDir();
        }
        File dir = new File(base, "wbs");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, name);
    }

    @Override
    public SharedPreferences createSharedPreferences(String prefName) {
        return context.getSharedPreferences("wbs_" + prefName, Context.MODE_PRIVATE);
    }
}
