/*
 * Forwards storage deletion to the platform's process-wide WebStorage, through one instance that
 * is created lazily.
 */
package com.sina.wbs.webkit.android;

import android.webkit.WebStorage;

import com.sina.wbs.webkit.ifs.IWebStorage;

public class WebStorageAndroid implements IWebStorage {

    /**
     * Holder class: the JVM creates INSTANCE once, the first time getInstance reads it.
     */
    private static final class Singleton {
        private static final WebStorageAndroid INSTANCE = new WebStorageAndroid();
    }

    public static synchronized WebStorageAndroid getInstance() {
        return Singleton.INSTANCE;
    }

    private WebStorageAndroid() {
    }

    @Override
    public void deleteOrigin(String origin) {
        WebStorage.getInstance().deleteOrigin(origin);
    }

    @Override
    public void deleteAllData() {
        WebStorage.getInstance().deleteAllData();
    }
}
