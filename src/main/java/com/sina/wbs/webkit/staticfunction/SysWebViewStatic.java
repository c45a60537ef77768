/*
 * Static web view functions of the platform engine, forwarded to the platform WebView class.
 */
package com.sina.wbs.webkit.staticfunction;

import android.os.Build;
import android.webkit.WebView;

import com.sina.wbs.webkit.ifs.IWebViewStatic;

/**
 * The static functions of the platform web view.
 */
public class SysWebViewStatic implements IWebViewStatic {

    @Override
    public void setDataDirectorySuffix(String suffix) {
        // The platform call exists only from Android P (API 28) on; on older versions the suffix
        // is silently dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WebView.setDataDirectorySuffix(suffix);
        }
    }

    @Override
    public void setWebContentsDebuggingEnabled(boolean enabled) {
        WebView.setWebContentsDebuggingEnabled(enabled);
    }
}
