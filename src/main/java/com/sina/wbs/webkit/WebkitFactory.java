/*
 * Hands out webkit facilities (cookie manager, geolocation permissions, web storage, database,
 * service worker controller, web views) from one of two factory providers, chosen by an integer
 * type. Type 1 asks SdkCore's WebViewProviders for the primary provider. Any other type, or a type
 * 1 request with no primary available, uses the secondary provider. Each provider is fetched
 * lazily and cached in a field on the process-wide singleton, and every per-type method delegates
 * to whatever getFactoryProvider picks.
 */
package com.sina.wbs.webkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.sina.wbs.SdkCore;
import com.sina.wbs.api.WebViewHost;
import com.sina.wbs.api.WebViewProviders;
import com.sina.wbs.webkit.ifs.ICookieManager;
import com.sina.wbs.webkit.ifs.IGeolocationPermissions;
import com.sina.wbs.webkit.ifs.IServiceWorkerController;
import com.sina.wbs.webkit.ifs.IWebStorage;
import com.sina.wbs.webkit.ifs.IWebView;
import com.sina.wbs.webkit.ifs.IWebViewDatabase;
import com.sina.wbs.webkit.ifs.IWebViewFactoryProvider;

public class WebkitFactory {

    /**
     * Cached secondary provider; it stays null until getFactoryProvider first takes the fallback
     * path while providers are available.
     */
    private IWebViewFactoryProvider mAndroidFactoryProvider;

    /**
     * Cached primary provider; only a type 1 request fills it.
     */
    private IWebViewFactoryProvider mYttriumFactoryProvider;

    /**
     * Holder class, so INSTANCE is created when getInstance first touches it.
     */
    private static final class Singleton {
        private static final WebkitFactory INSTANCE = new WebkitFactory();
    }

    private WebkitFactory() {}

    public static final synchronized WebkitFactory getInstance() {
        return Singleton.INSTANCE;
    }

    public Uri[] parseFileChooserResult(int requestCode, int resultCode, Intent data) {
        // FileChooserParams needs Lollipop, so on older releases the empty array is returned
        // unchanged.
        Uri[] result = new Uri[]{};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            result = android.webkit.WebChromeClient.FileChooserParams.parseResult(resultCode, data);
        }
        return result;
    }

    public ICookieManager getCookieManager(int type) {
        return getFactoryProvider(type).getCookieManager();
    }

    public IGeolocationPermissions getGeolocationPermissions(int type) {
        return getFactoryProvider(type).getGeolocationPermissions();
    }

    public IWebStorage getWebStorage(int type) {
        return getFactoryProvider(type).getWebStorage();
    }

    public IWebViewDatabase getWebViewDatabase(Context context, int type) {
        return getFactoryProvider(type).getWebViewDatabase(context);
    }

    public IWebView getWebView(WebViewHost webViewHost, int type) {
        return getFactoryProvider(type).createWebView(webViewHost);
    }

    /**
     * Once a field is non-null it is reused and SdkCore is not asked again; while the providers
     * object is null, each call retries. For example, type 1 with getPrimaryProvider returning
     * null leaves the Yttrium field null and returns the secondary provider, while type 0 or 2
     * goes straight to the secondary one.
     */
    public IWebViewFactoryProvider getFactoryProvider(int type) {
        if (type == 1) {
            if (mYttriumFactoryProvider == null) {
                WebViewProviders providers = SdkCore.getInstance().getProviders();
                if (providers != null) {
                    mYttriumFactoryProvider = providers.getPrimaryProvider();
                }
            }
            if (mYttriumFactoryProvider != null) {
                return mYttriumFactoryProvider;
            }
        }

        // Falls back to the Android provider when the Yttrium one is unavailable
        if (mAndroidFactoryProvider == null) {
            WebViewProviders providers = SdkCore.getInstance().getProviders();
            if (providers != null) {
                mAndroidFactoryProvider = providers.getSecondaryProvider();
            }
        }
        // This is null when SdkCore has no providers object or no secondary provider.
        return mAndroidFactoryProvider;
    }

    public IServiceWorkerController getServiceWorkerController(int type) {
        return getFactoryProvider(type).getServiceWorkerController();
    }

    /**
     * Returns only the cached field, so it is null until getFactoryProvider has filled it.
     */
    public IWebViewFactoryProvider getAndroidWebViewFactoryProvide() {
        return mAndroidFactoryProvider;
    }

    public IWebViewFactoryProvider getYttriumWebViewFactoryProvider() {
        return mYttriumFactoryProvider;
    }

    public String getDefaultUserAgent(Context context) {
        return "";
    }
}
