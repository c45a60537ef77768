/*
 * Factory that returns platform-backed implementations of the SDK's web components. It builds
 * WebViewAndroid instances bound to a host and hands out platform singletons for cookies, storage,
 * geolocation permissions, the database and, from Android N on, the service worker controller. One
 * shared instance is created on first access to the holder class.
 */
package com.sina.wbs.webkit.android;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.sina.wbs.api.WebViewHost;
import com.sina.wbs.webkit.ifs.ICookieManager;
import com.sina.wbs.webkit.ifs.IGeolocationPermissions;
import com.sina.wbs.webkit.ifs.IServiceWorkerController;
import com.sina.wbs.webkit.ifs.IWebStorage;
import com.sina.wbs.webkit.ifs.IWebView;
import com.sina.wbs.webkit.ifs.IWebViewDatabase;
import com.sina.wbs.webkit.ifs.IWebViewFactoryProvider;
import com.sina.wbs.webkit.ifs.IYttriumInfo;

public class WebViewFactoryProviderAndroid implements IWebViewFactoryProvider {

    private static final class Singleton {
        private static final WebViewFactoryProviderAndroid instance = new WebViewFactoryProviderAndroid();
    }

    public static final synchronized WebViewFactoryProviderAndroid getInstance() {
        return Singleton.instance;
    }

    private WebViewFactoryProviderAndroid() {
    }

    @Override
    public void initialize(Application application, IYttriumInfo info) {
    }

    /**
     * The host is attached right after construction and before the view is returned, so clients
     * set on the view later pick it up. The view is created with the host's context.
     */
    @Override
    public IWebView createWebView(WebViewHost extension) {
        WebViewAndroid implement = new WebViewAndroid(extension.getWebViewContext());
        implement.setIWebViewExtension(extension);
        return implement;
    }

    @Override
    public IGeolocationPermissions getGeolocationPermissions() {
        return GeolocationPermissionsAndroid.getInstance();
    }

    @Override
    public ICookieManager getCookieManager() {
        return CookieManagerAndroid.getInstance();
    }

    /**
     * Returns null below Android N, so callers must handle a missing controller.
     */
    @Override
    public IServiceWorkerController getServiceWorkerController() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null;
        }
        return ServiceWorkerControllerAndroid.getInstance();
    }

    @Override
    public IWebStorage getWebStorage() {
        return WebStorageAndroid.getInstance();
    }

    @Override
    public IWebViewDatabase getWebViewDatabase(Context context) {
        return WebViewDatabaseAndroid.getInstance(context);
    }

    /**
     * Returns the class loader that loaded this factory class.
     */
    @Override
    public ClassLoader getWebViewClassLoader() {
        return this.getClass().getClassLoader();
    }

}
