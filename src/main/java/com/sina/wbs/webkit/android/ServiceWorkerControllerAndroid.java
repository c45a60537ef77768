/*
 * Bridges the SDK's service-worker controller to the platform ServiceWorkerController, as one
 * instance created on first use. Settings come back as an anonymous SDK ServiceWorkerWebSettings
 * that forwards each get and set to the platform settings. A client is wrapped so that each
 * platform intercept call becomes a WebResourceRequestCompat for the SDK client, and any response
 * it returns is converted back through WebResourceResponseAndroid.
 */
package com.sina.wbs.webkit.android;

import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.sina.wbs.webkit.ServiceWorkerClient;
import com.sina.wbs.webkit.compat.WebResourceRequestCompat;
import com.sina.wbs.webkit.ifs.IServiceWorkerController;

public class ServiceWorkerControllerAndroid implements IServiceWorkerController {

    private static final class Singleton {
        private static final ServiceWorkerControllerAndroid INSTANCE = new ServiceWorkerControllerAndroid();
    }

    public static synchronized ServiceWorkerControllerAndroid getInstance() {
        return Singleton.INSTANCE;
    }

    private ServiceWorkerControllerAndroid() {
    }

    @Override
    public com.sina.wbs.webkit.ServiceWorkerWebSettings getServiceWorkerWebSettings() {
        // Captured by the wrapper below, which keeps no state of its own. Each call to this method
        // builds a new wrapper.
        final ServiceWorkerWebSettings settings = ServiceWorkerController.getInstance().getServiceWorkerWebSettings();
        return new com.sina.wbs.webkit.ServiceWorkerWebSettings() {
            @Override
            public void setCacheMode(int mode) {
                settings.setCacheMode(mode);
            }

            @Override
            public int getCacheMode() {
                return settings.getCacheMode();
            }

            @Override
            public void setAllowContentAccess(boolean allow) {
                settings.setAllowContentAccess(allow);
            }

            @Override
            public boolean getAllowContentAccess() {
                return settings.getAllowContentAccess();
            }

            @Override
            public void setAllowFileAccess(boolean allow) {
                settings.setAllowFileAccess(allow);
            }

            @Override
            public boolean getAllowFileAccess() {
                return settings.getAllowFileAccess();
            }

            @Override
            public void setBlockNetworkLoads(boolean flag) {
                settings.setBlockNetworkLoads(flag);
            }

            @Override
            public boolean getBlockNetworkLoads() {
                return settings.getBlockNetworkLoads();
            }
        };
    }

    @Override
    public void setServiceWorkerClient(final ServiceWorkerClient client) {
        // A null client clears the platform's client rather than being wrapped, so the wrapper
        // below always has a client.
        if (client == null) {
            ServiceWorkerController.getInstance().setServiceWorkerClient(null);
            return;
        }
        ServiceWorkerController.getInstance().setServiceWorkerClient(new android.webkit.ServiceWorkerClient() {
            @Override
            public WebResourceResponse shouldInterceptRequest(WebResourceRequest request) {
                com.sina.wbs.webkit.WebResourceResponse response =
                        client.shouldInterceptRequest(new WebResourceRequestCompat(request));
                // A null from the SDK client stays null, which lets the platform load the request
                // normally.
                return response == null ? null : new WebResourceResponseAndroid(response);
            }
        });
    }
}
