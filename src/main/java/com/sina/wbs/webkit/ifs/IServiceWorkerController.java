/*
 * Contract an engine meets to expose its service worker settings and to take an SDK client for
 * service workers.
 */
package com.sina.wbs.webkit.ifs;

import com.sina.wbs.webkit.ServiceWorkerClient;
import com.sina.wbs.webkit.ServiceWorkerWebSettings;

public interface IServiceWorkerController {
    ServiceWorkerWebSettings getServiceWorkerWebSettings();

    void setServiceWorkerClient(ServiceWorkerClient client);
}
