/*
 * Publishes and subscribes to three download events (start, success and fail) through Android
 * broadcasts. A send method builds an Intent with only an action set and puts the URL in it; the
 * success event also carries the saved file path, under the extra keys declared below. Each
 * register method subscribes a receiver to exactly one of the three actions. Every method first
 * offers the call to PatchProxy, and when a patch takes it the body below is not run. A null
 * context, or a null receiver when registering, makes the call do nothing.
 */
package com.sina.weibo.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class DownloadBroadcast {

    /**
     * Patch hook read by every PatchProxy check in this class; nothing in this class assigns it.
     */
    public static ChangeQuickRedirect quickRedirect;
    /**
     * Each action string is used by exactly one send method and one register method, so changing a
     * value here changes both sides together.
     */
    public static final String ACTION_DOWNLOAD_START = "download_start";
    public static final String ACTION_DOWNLOAD_SUCCESS = "download_success";
    public static final String ACTION_DOWNLOAD_FAIL = "download_fail";
    /**
     * Keys a receiver passes to getStringExtra; EXTRA_FILE_PATH is only put on success broadcasts.
     */
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_FILE_PATH = "filePath";

    /**
     * A null url is still sent and arrives as a missing string extra.
     */
    public static void sendDownloadStart(Context context, String url) {
        // When a patch claims this method, the call is dispatched to it and the body below is
        // skipped.
        if (PatchProxy.isSupport(new Object[]{context, url}, null, quickRedirect, true, 68, new Class[]{Context.class, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context, url}, null, quickRedirect, true, 68, new Class[]{Context.class, String.class}, Void.TYPE);
            return;
        }
        // With a null context nothing is sent and no error is raised.
        if (context != null) {
            // The intent names no component or package, so it reaches whichever registered
            // receivers have a filter that matches the action.
            Intent intent = new Intent();
            intent.setAction(ACTION_DOWNLOAD_START);
            intent.putExtra(EXTRA_URL, url);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Carries both the source URL and the local file path, so a receiver can open the file without
     * tracking the download itself.
     */
    public static void sendDownloadSuccess(Context context, String url, String filePath) {
        if (PatchProxy.isSupport(new Object[]{context, url, filePath}, null, quickRedirect, true, 69, new Class[]{Context.class, String.class, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context, url, filePath}, null, quickRedirect, true, 69, new Class[]{Context.class, String.class, String.class}, Void.TYPE);
            return;
        }
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_DOWNLOAD_SUCCESS);
            intent.putExtra(EXTRA_URL, url);
            intent.putExtra(EXTRA_FILE_PATH, filePath);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Carries only the URL; no cause of the failure is passed on.
     */
    public static void sendDownloadFail(Context context, String url) {
        if (PatchProxy.isSupport(new Object[]{context, url}, null, quickRedirect, true, 70, new Class[]{Context.class, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context, url}, null, quickRedirect, true, 70, new Class[]{Context.class, String.class}, Void.TYPE);
            return;
        }
        if (context != null) {
            Intent intent = new Intent();
            intent.setAction(ACTION_DOWNLOAD_FAIL);
            intent.putExtra(EXTRA_URL, url);
            context.sendBroadcast(intent);
        }
    }

    /**
     * Subscribes receiver to start events only. Nothing here keeps a reference to it, so the
     * caller must unregister it on the same context.
     */
    public static void registerStartReceiver(Context context, BroadcastReceiver receiver) {
        if (PatchProxy.isSupport(new Object[]{context, receiver}, null, quickRedirect, true, 71, new Class[]{Context.class, BroadcastReceiver.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context, receiver}, null, quickRedirect, true, 71, new Class[]{Context.class, BroadcastReceiver.class}, Void.TYPE);
            return;
        }
        if (context != null && receiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_DOWNLOAD_START);
            // The three-argument registerReceiver with RECEIVER_NOT_EXPORTED exists from API 33
            // (TIRAMISU) and stops other apps from delivering to this receiver. Older releases use
            // the two-argument form, which has no such flag.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, intentFilter);
            }
        }
    }

    /**
     * Same steps as registerStartReceiver, but the filter holds only the success action.
     */
    public static void registerSuccessReceiver(Context context, BroadcastReceiver receiver) {
        if (PatchProxy.isSupport(new Object[]{context, receiver}, null, quickRedirect, true, 72, new Class[]{Context.class, BroadcastReceiver.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context, receiver}, null, quickRedirect, true, 72, new Class[]{Context.class, BroadcastReceiver.class}, Void.TYPE);
            return;
        }
        if (context != null && receiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_DOWNLOAD_SUCCESS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, intentFilter);
            }
        }
    }

    /**
     * Same steps as registerStartReceiver, but the filter holds only the fail action.
     */
    public static void registerFailReceiver(Context context, BroadcastReceiver receiver) {
        if (PatchProxy.isSupport(new Object[]{context, receiver}, null, quickRedirect, true, 73, new Class[]{Context.class, BroadcastReceiver.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context, receiver}, null, quickRedirect, true, 73, new Class[]{Context.class, BroadcastReceiver.class}, Void.TYPE);
            return;
        }
        if (context != null && receiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ACTION_DOWNLOAD_FAIL);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, intentFilter);
            }
        }
    }
}
