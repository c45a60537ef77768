package com.sina.wbs.webkit;

/**
 * One end of a message channel between the app and a page.
 */
public abstract class WebMessagePort {

    public static abstract class WebMessageCallback {
        public void onMessage(WebMessagePort port, WebMessage message) {
        }
    }

    public abstract void postMessage(WebMessage message);

    public abstract void close();

    public abstract void setWebMessageCallback(WebMessageCallback callback);
}
