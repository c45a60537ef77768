/*
 * Wraps the platform CookieManager behind the SDK's ICookieManager interface as a singleton.
 * Creating the instance first starts a CookieSyncManager, using a context found through SdkCore or
 * AppContextHolder, and then keeps CookieManager.getInstance() in a field that every method
 * null-checks. Calls that rely on Lollipop APIs (third-party cookies, the callback forms, flush)
 * do nothing on older releases. The exception is flush, which syncs the CookieSyncManager instead.
 * In the skipped cases the callbacks are never invoked.
 */
package com.sina.wbs.webkit.android;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.sina.wbs.ContextProvider;
import com.sina.wbs.SdkCore;
import com.sina.wbs.impl.ReportHelper;
import com.sina.wbs.utils.AppContextHolder;
import com.sina.wbs.utils.Logger;
import com.sina.wbs.webkit.ValueCallback;
import com.sina.wbs.webkit.WebView;
import com.sina.wbs.webkit.ifs.ICookieManager;

public class CookieManagerAndroid implements ICookieManager {
    /**
     * Filled during construction, so the sync manager is started before the first cookie call.
     */
    private CookieManager systemCookieManager = getSystemCookieManager();

    private CookieManagerAndroid() {
    }

    /**
     * Tries each source in turn and keeps the first non-null context: the SDK's context provider,
     * then the application, activity and base contexts. An exception at any step is logged, and
     * whatever was found so far, possibly null, is returned.
     */
    private Context getContext() {
        Context context = null;
        try {
            ContextProvider provider = SdkCore.getInstance().getContextProvider();
            if (provider != null) {
                context = provider.getContext();
            }
            if (context == null) {
                context = AppContextHolder.getApplicationContext();
            }
            if (context == null) {
                context = AppContextHolder.getActivityContext();
            }
            if (context == null) {
                context = AppContextHolder.getBaseContext();
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return context;
    }

    /**
     * Public and callable again; each call runs createInstance(...).startSync() again before
     * fetching the platform instance.
     */
    public CookieManager getSystemCookieManager() {
        callCookieSyncManagerCreateInstance();
        return CookieManager.getInstance();
    }

    private static final class Singleton {
        private static final CookieManagerAndroid instance = new CookieManagerAndroid();
    }

    public static final synchronized CookieManagerAndroid getInstance() {
        return Singleton.instance;
    }

    @Override
    public void setAcceptCookie(boolean accept) {
        if (systemCookieManager != null) {
            systemCookieManager.setAcceptCookie(accept);
        }
    }

    @Override
    public synchronized boolean acceptCookie() {
        return systemCookieManager != null ? systemCookieManager.acceptCookie() : false;
    }

    @Override
    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        // Third-party cookie settings apply per platform WebView, so the SDK WebView's core view
        // must be an android.webkit.WebView; otherwise the request is ignored.
        if (systemCookieManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View coreView = webView.getCoreView();
            if (coreView instanceof android.webkit.WebView)
                systemCookieManager.setAcceptThirdPartyCookies((android.webkit.WebView) coreView, accept);
        }
    }

    @Override
    public boolean acceptThirdPartyCookies(WebView webView) {
        // Stays false below Lollipop, with no platform manager, or when the core view is not a
        // platform WebView.
        boolean result = false;
        if (systemCookieManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View coreView = webView.getCoreView();
            if (coreView instanceof android.webkit.WebView)
                result = systemCookieManager.acceptThirdPartyCookies((android.webkit.WebView) coreView);
        }
        return result;
    }

    @Override
    public void setCookie(String url, String value) {
        if (systemCookieManager != null) {
            // Only UnsatisfiedLinkError is caught here; any other error from the platform
            // propagates to the caller.
            try {
                systemCookieManager.setCookie(url, value);
            } catch (UnsatisfiedLinkError e) {
                Logger.logError(e);
            }
        }
    }

    @Override
    public void setCookie(String url, String value, ValueCallback<Boolean> callback) {
        // The SDK callback is adapted with ValueCallbackAndroid so the platform can report its
        // result to it.
        if (systemCookieManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            systemCookieManager.setCookie(url, value, new ValueCallbackAndroid<>(callback));
        }
    }

    @Override
    public synchronized String getCookie(String url) {
        // The empty string is returned only when no platform manager exists; otherwise the
        // platform's own result is passed through unchanged.
        String result = "";
        if (systemCookieManager != null) {
            result = systemCookieManager.getCookie(url);
        }
        return result;
    }

    @Override
    public void removeSessionCookies(ValueCallback<Boolean> callback) {
        if (systemCookieManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            systemCookieManager.removeSessionCookies(new ValueCallbackAndroid<>(callback));
        }
    }

    @Override
    public void removeAllCookie() {
        // Below Lollipop, the platform manager and sync manager are fetched again before clearing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            systemCookieManager = getSystemCookieManager();
        }
        if (systemCookieManager != null) {
            try {
                systemCookieManager.removeAllCookie();
            } catch (Throwable e) {
                Logger.logError(e);
                ReportHelper.reportError(e);
            }
        }
    }

    @Override
    public void removeAllCookies(ValueCallback<Boolean> callback) {
        if (systemCookieManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            systemCookieManager.removeAllCookies(new ValueCallbackAndroid<>(callback));
        }
    }

    @Override
    public boolean hasCookies() {
        return systemCookieManager != null ? systemCookieManager.hasCookies() : false;
    }

    @Override
    public void flush() {
        // On Lollipop and later with a manager present, flush is used. Otherwise, including when
        // the manager is null, the else branch syncs CookieSyncManager instead.
        if (systemCookieManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                systemCookieManager.flush();
            } catch (Throwable e) {
                Logger.logError(e);
                ReportHelper.reportError(e);
            }
        } else {
            try {
                CookieSyncManager.getInstance().sync();
            } catch (Exception e) {
                Logger.logError(e);
            }
        }
    }

    @Override
    public boolean allowFileSchemeCookiesImpl() {
        // The file-scheme setting is static on CookieManager; the instance check only decides
        // whether it is consulted, giving false when there is no manager.
        return systemCookieManager != null ? CookieManager.allowFileSchemeCookies() : false;
    }

    @Override
    public void setAcceptFileSchemeCookiesImpl(boolean accept) {
        if (systemCookieManager != null) {
            CookieManager.setAcceptFileSchemeCookies(accept);
        }
    }

    /**
     * Skipped when no context is found. Any exception is logged and reported, so construction
     * continues and CookieManager.getInstance() still runs.
     */
    private void callCookieSyncManagerCreateInstance() {
        try {
            Context context = getContext();
            if (context != null) {
                CookieSyncManager.createInstance(context).startSync();
            }
        } catch (Exception e) {
            Logger.logError(e);
            ReportHelper.reportError(e);
        }
    }
}
