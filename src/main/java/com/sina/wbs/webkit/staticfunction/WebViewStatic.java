package com.sina.wbs.webkit.staticfunction;

import com.sina.wbs.webkit.ifs.IWebViewStatic;

/**
 * Passes the static functions on to the current engine's. The data directory suffix is kept so
 * that an engine chosen later gets it too (YttriumStatic hands it on when the core changes).
 */
public class WebViewStatic implements IWebViewStatic {

    private IWebViewStatic webViewStatic;
    private String cacheDataDirectorySuffix;

    public void bindWebViewStatic(IWebViewStatic webViewStatic) {
        this.webViewStatic = webViewStatic;
    }

    public String getCacheDataDirectorySuffix() {
        return cacheDataDirectorySuffix;
    }

    public void clearCacheDataDirectorySuffix() {
        cacheDataDirectorySuffix = null;
    }

    @Override
    public void setDataDirectorySuffix(String suffix) {
        cacheDataDirectorySuffix = suffix;
        if (webViewStatic != null) {
            webViewStatic.setDataDirectorySuffix(suffix);
        }
    }

    @Override
    public void setWebContentsDebuggingEnabled(boolean enabled) {
        if (webViewStatic != null) {
            webViewStatic.setWebContentsDebuggingEnabled(enabled);
        }
    }
}
