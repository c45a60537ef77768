/*
 * Per-URL state kept by DownloadManager: the callback that receives events, and a cancelled flag
 * that starts false. No method here ever clears the flag once it is set.
 */
package com.sina.weibo.core;

import com.meituan.robust.ChangeQuickRedirect;

public class DownloadRecord {

    public static ChangeQuickRedirect quickRedirect;
    private DownloadCallback callback;
    private boolean cancelled = false;

    public DownloadCallback getCallback() {
        return callback;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    public void markCancelled() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
