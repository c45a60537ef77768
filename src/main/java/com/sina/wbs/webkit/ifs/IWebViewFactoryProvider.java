/*
 * Entry point of a browser core: initialize it with the Application and an IYttriumInfo config,
 * then create WebView instances for a WebViewHost and obtain the core's class loader and its
 * cookie, storage, geolocation, service-worker and database objects.
 */
package com.sina.wbs.webkit.ifs;

import android.app.Application;
import android.content.Context;

import com.sina.wbs.api.WebViewHost;

public interface IWebViewFactoryProvider {
    void initialize(Application application, IYttriumInfo config);
    ClassLoader getWebViewClassLoader();
    IWebView createWebView(WebViewHost host);
    ICookieManager getCookieManager();

    IWebStorage getWebStorage();

    IGeolocationPermissions getGeolocationPermissions();
    IServiceWorkerController getServiceWorkerController();

    IWebViewDatabase getWebViewDatabase(Context context);
}
