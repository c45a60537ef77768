/*
 * Forwards form-data and HTTP auth queries and clears to the platform WebViewDatabase, through one
 * process-wide wrapper.
 */
package com.sina.wbs.webkit.android;

import android.content.Context;
import android.webkit.WebViewDatabase;

import com.sina.wbs.webkit.ifs.IWebViewDatabase;

public class WebViewDatabaseAndroid implements IWebViewDatabase {

    private static WebViewDatabaseAndroid instance;

    private final WebViewDatabase database;

    /**
     * Synchronized so that concurrent first calls build only one wrapper. The context is used only
     * on the first call; later calls ignore their argument and return the same instance.
     */
    public static synchronized WebViewDatabaseAndroid getInstance(Context context) {
        if (instance == null) {
            instance = new WebViewDatabaseAndroid(WebViewDatabase.getInstance(context));
        }
        return instance;
    }

    private WebViewDatabaseAndroid(WebViewDatabase database) {
        this.database = database;
    }

    @Override
    public boolean hasFormData() {
        return database.hasFormData();
    }

    @Override
    public void clearFormData() {
        database.clearFormData();
    }

    @Override
    public boolean hasHttpAuthUsernamePassword() {
        return database.hasHttpAuthUsernamePassword();
    }

    @Override
    public void clearHttpAuthUsernamePassword() {
        database.clearHttpAuthUsernamePassword();
    }
}
