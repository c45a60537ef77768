package com.sina.wbs.webkit.android;

import android.webkit.WebMessage;
import android.webkit.WebMessagePort;

import com.sina.wbs.webkit.compat.WebMessagePortCompat;

/**
 * An SDK message as the platform sends it; only ports of the platform engine can go along.
 */
public class WebMessageAndroid extends WebMessage {

    public WebMessageAndroid(com.sina.wbs.webkit.WebMessage message) {
        super(message.getData(), toPlatformPorts(message.getPorts()));
    }

    private static WebMessagePort[] toPlatformPorts(com.sina.wbs.webkit.WebMessagePort[] ports) {
        if (ports == null) {
            return null;
        }
        WebMessagePort[] result = new WebMessagePort[ports.length];
        for (int i = 0; i < ports.length; i++) {
            result[i] = ((WebMessagePortCompat) ports[i]).getPort();
        }
        return result;
    }
}
