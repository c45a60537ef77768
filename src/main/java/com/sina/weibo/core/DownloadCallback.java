package com.sina.weibo.core;

/**
 * Hears how a download started by NetworkManager.download goes. DownloadManager calls it, keyed by
 * the download URL.
 */
public interface DownloadCallback {
    void onProgress(String url, float percent);

    void onSuccess(String url, String filePath);

    void onFailure(String url, Exception e);

    void onCancelled(String url);
}
