/*
 * Adapts the SDK's DownloadListener to the platform's android.webkit.DownloadListener and passes
 * every argument through unchanged. A null listener is allowed and makes each download start a
 * no-op.
 */
package com.sina.wbs.webkit.android;

import android.webkit.DownloadListener;

public class DownloadListenerAndroid implements DownloadListener {
    private final com.sina.wbs.webkit.DownloadListener listener;

    public DownloadListenerAndroid(com.sina.wbs.webkit.DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        if (listener != null) {
            listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
        }
    }
}
