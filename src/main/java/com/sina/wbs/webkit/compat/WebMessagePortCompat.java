/*
 * Presents a platform message port as an SDK port. Outgoing messages become platform messages
 * through WebMessageAndroid, which unwraps each attached port via getPort. On incoming messages,
 * the attached ports are wrapped in new instances of this class before they reach the SDK
 * callback.
 */
package com.sina.wbs.webkit.compat;

import com.sina.wbs.webkit.WebMessage;
import com.sina.wbs.webkit.WebMessagePort;
import com.sina.wbs.webkit.android.WebMessageAndroid;

/**
 * One end of a platform message channel.
 */
public class WebMessagePortCompat extends WebMessagePort {
    private final android.webkit.WebMessagePort port;

    public WebMessagePortCompat(android.webkit.WebMessagePort port) {
        this.port = port;
    }

    public android.webkit.WebMessagePort getPort() {
        return port;
    }

    @Override
    public void postMessage(WebMessage message) {
        // Any ports attached to the message must be instances of this class, because
        // WebMessageAndroid casts each one.
        port.postMessage(new WebMessageAndroid(message));
    }

    @Override
    public void close() {
        port.close();
    }

    @Override
    public void setWebMessageCallback(final WebMessageCallback callback) {
        // Null clears the platform callback instead of installing a wrapper around null.
        if (callback == null) {
            port.setWebMessageCallback(null);
            return;
        }
        port.setWebMessageCallback(new android.webkit.WebMessagePort.WebMessageCallback() {
            @Override
            public void onMessage(android.webkit.WebMessagePort p, android.webkit.WebMessage message) {
                android.webkit.WebMessagePort[] ports = message.getPorts();
                WebMessagePort[] wrapped = null;
                if (ports != null) {
                    wrapped = new WebMessagePort[ports.length];
                    for (int i = 0; i < ports.length; i++) {
                        // Each incoming message gets fresh wrappers, so the same platform port can
                        // reach the SDK as different objects.
                        wrapped[i] = new WebMessagePortCompat(ports[i]);
                    }
                }
                // The SDK callback is given this wrapper as the receiving port, not the platform
                // port p.
                callback.onMessage(WebMessagePortCompat.this, new WebMessage(message.getData(), wrapped));
            }
        });
    }
}
