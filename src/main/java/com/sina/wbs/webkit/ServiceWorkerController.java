/*
 * Wraps the service worker controller per core type. getInstance() uses SdkCore's current core
 * version to fetch, or lazily create and cache, a wrapper whose delegate comes from WebkitFactory.
 * Both forwarding methods accept a null delegate, returning null settings or ignoring the client.
 */
package com.sina.wbs.webkit;

import androidx.collection.SparseArrayCompat;

import com.sina.wbs.SdkCore;
import com.sina.wbs.webkit.ifs.IServiceWorkerController;

public class ServiceWorkerController implements IServiceWorkerController {
    private IServiceWorkerController iServiceWorkerController;

    /**
     * Keyed by core type and accessed only under the class lock.
     */
    private static SparseArrayCompat<ServiceWorkerController> controllerCache;

    private ServiceWorkerController(IServiceWorkerController controller) {
        iServiceWorkerController = controller;
    }

    // 禁止克隆
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Public override that always throws, so cloning cannot produce a second wrapper for a
        // core type.
        throw new CloneNotSupportedException("doesn't implement Cloneable");
    }

    public static ServiceWorkerController getInstance() {
        return getInstance(SdkCore.getInstance().getCoreVersion());
    }

    /**
     * Factory exceptions propagate to the caller and leave no entry cached; a null delegate is
     * cached as is and handled by the forwarding methods.
     */
    private static ServiceWorkerController getInstance(int coreType) {
        synchronized (ServiceWorkerController.class) {
            synchronized (ServiceWorkerController.class) {
                if (controllerCache == null) {
                    controllerCache = new SparseArrayCompat<>();
                }
                ServiceWorkerController manager = controllerCache.get(coreType);
                if (manager == null) {
                    manager = new ServiceWorkerController(WebkitFactory.getInstance().getServiceWorkerController(coreType));
                    controllerCache.put(coreType, manager);
                }
                return manager;
            }
        }
    }

    @Override
    public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
        if (iServiceWorkerController == null) {
            return null;
        }
        return iServiceWorkerController.getServiceWorkerWebSettings();
    }

    @Override
    public void setServiceWorkerClient(ServiceWorkerClient client) {
        if (iServiceWorkerController == null) {
            return;
        }
        iServiceWorkerController.setServiceWorkerClient(client);
    }
}
