/*
 * Routes download outcomes to a callback per URL and keeps a cancelled flag per URL. A caller
 * registers a DownloadCallback for a URL, and the downloader then reports progress, cancellation,
 * success or failure by that URL. Success and failure each call the callback once and then drop
 * the URL's record. Every instance method is synchronized on the single instance returned by
 * getInstance, and that lock guards the shared static map of records. Callbacks therefore run
 * while the lock is held. A URL with no record reads as cancelled.
 */
package com.sina.weibo.core;

import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.HashMap;
import java.util.Map;

public class DownloadManager {

    public static ChangeQuickRedirect quickRedirect;
    /**
     * Holds one record per URL. The map is static, but it is only reached through the synchronized
     * instance methods, so the singleton's monitor guards it.
     */
    private static Map<String, DownloadRecord> records = new HashMap<>();

    /**
     * Private, so the instance created in InstanceHolder is the only one.
     */
    private DownloadManager() {
    }

    /**
     * Returns the holder's instance. It is built when InstanceHolder's static fields are first
     * touched, and the JVM's class-initialization lock makes that happen once.
     */
    public static DownloadManager getInstance() {
        if (PatchProxy.isSupport(new Object[0], null, quickRedirect, true, 91, new Class[0], DownloadManager.class)) {
            return (DownloadManager) PatchProxy.accessDispatch(new Object[0], null, quickRedirect, true, 91, new Class[0], DownloadManager.class);
        }
        return InstanceHolder.INSTANCE;
    }

    /**
     * A null or empty url is ignored. A new URL gets a fresh record that is not cancelled. For a
     * URL already present, only the callback is replaced: the cancelled flag is kept, and the
     * earlier callback gets no further events. A null callback is stored as it is, and the notify
     * methods then skip delivery.
     */
    public synchronized void registerCallback(String url, DownloadCallback callback) {
        if (PatchProxy.isSupport(new Object[]{url, callback}, this, quickRedirect, false, 92, new Class[]{String.class, DownloadCallback.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{url, callback}, this, quickRedirect, false, 92, new Class[]{String.class, DownloadCallback.class}, Void.TYPE);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownloadRecord record = records.get(url);
        if (record == null) {
            record = new DownloadRecord();
            record.setCallback(callback);
            records.put(url, record);
        } else {
            record.setCallback(callback);
        }
    }

    /**
     * Drops the callback and the cancelled flag together; afterwards isCancelled(url) returns
     * true.
     */
    public synchronized void unregisterCallback(String url) {
        if (PatchProxy.isSupport(new Object[]{url}, this, quickRedirect, false, 93, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{url}, this, quickRedirect, false, 93, new Class[]{String.class}, Void.TYPE);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        records.remove(url);
    }

    /**
     * Tells the callback about the cancel but keeps the record, so a later progress, success or
     * failure report still reaches the same callback.
     */
    public synchronized void notifyCancelled(String url) {
        if (PatchProxy.isSupport(new Object[]{url}, this, quickRedirect, false, 94, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{url}, this, quickRedirect, false, 94, new Class[]{String.class}, Void.TYPE);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownloadRecord record = records.get(url);
        if (record != null && record.getCallback() != null) {
            record.getCallback().onCancelled(url);
        }
    }

    /**
     * Percent is on a 0 to 100 scale: 42.5f is delivered, while -1f or 100.1f are dropped without
     * notice. NaN fails both comparisons and is passed on.
     */
    public synchronized void notifyProgress(String url, float percent) {
        if (PatchProxy.isSupport(new Object[]{url, new Float(percent)}, this, quickRedirect, false, 95, new Class[]{String.class, Float.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{url, new Float(percent)}, this, quickRedirect, false, 95, new Class[]{String.class, Float.TYPE}, Void.TYPE);
            return;
        }
        if (TextUtils.isEmpty(url) || percent < 0 || percent > 100) {
            return;
        }
        DownloadRecord record = records.get(url);
        if (record != null && record.getCallback() != null) {
            record.getCallback().onProgress(url, percent);
        }
    }

    /**
     * Both url and filePath must be non-empty. With an empty path nothing is delivered and the
     * record stays. Otherwise the callback runs once and the record is removed, so later reports
     * for this URL go nowhere and isCancelled(url) reads true.
     */
    public synchronized void notifySuccess(String url, String filePath) {
        if (PatchProxy.isSupport(new Object[]{url, filePath}, this, quickRedirect, false, 96, new Class[]{String.class, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{url, filePath}, this, quickRedirect, false, 96, new Class[]{String.class, String.class}, Void.TYPE);
            return;
        }
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(filePath)) {
            return;
        }
        DownloadRecord record = records.get(url);
        if (record != null && record.getCallback() != null) {
            record.getCallback().onSuccess(url, filePath);
        }
        // The record is removed even when no callback was set.
        records.remove(url);
    }

    /**
     * Only an empty url is rejected; a null exception is passed to the callback as it is.
     */
    public synchronized void notifyFailure(String url, Exception e) {
        if (PatchProxy.isSupport(new Object[]{url, e}, this, quickRedirect, false, 97, new Class[]{String.class, Exception.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{url, e}, this, quickRedirect, false, 97, new Class[]{String.class, Exception.class}, Void.TYPE);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownloadRecord record = records.get(url);
        if (record != null && record.getCallback() != null) {
            record.getCallback().onFailure(url, e);
        }
        records.remove(url);
    }

    /**
     * Sets the cancelled flag on an existing record, where it stays set. For a URL with no record
     * nothing is created, so the cancel is not remembered.
     */
    public synchronized void markCancelled(String url) {
        if (PatchProxy.isSupport(new Object[]{url}, this, quickRedirect, false, 98, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{url}, this, quickRedirect, false, 98, new Class[]{String.class}, Void.TYPE);
            return;
        }
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownloadRecord record = records.get(url);
        if (record != null) {
            record.markCancelled();
        }
    }

    /**
     * Returns true for an empty url and for any URL without a record, including one that has
     * finished or been unregistered. It returns false only while a registered record has not been
     * marked.
     */
    public synchronized boolean isCancelled(String url) {
        if (PatchProxy.isSupport(new Object[]{url}, this, quickRedirect, false, 99, new Class[]{String.class}, Boolean.TYPE)) {
            return ((Boolean)PatchProxy.accessDispatch(new Object[]{url}, this, quickRedirect, false, 99, new Class[]{String.class}, Boolean.TYPE)).booleanValue();
        }
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        DownloadRecord record = records.get(url);
        if (record != null) {
            return record.isCancelled();
        } else {
            return true;
        }
    }

    /**
     * Holder class whose static initializer builds the single DownloadManager.
     */
    public static class InstanceHolder {
        public static ChangeQuickRedirect quickRedirect;
        private static DownloadManager INSTANCE = new DownloadManager();
    }
}
