/*
 * Receives URL, user agent, disposition, MIME type and length of each download.
 */
package com.sina.wbs.webkit;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
