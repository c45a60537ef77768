/*
 * Lazy singleton that starts a VersionSubscribeTask on ConcurrentManager's executor. requestAsync
 * returns at once and gives the Bundle and callback to the task.
 */
package com.sina.weibo.core;

import android.os.Bundle;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.weibo.core.net.RequestCallback;
import com.sina.weibo.core.task.ConcurrentManager;

public final class SsoRequester {
    public static ChangeQuickRedirect changeQuickRedirect;


    private static SsoRequester instance;

    private SsoRequester() {
    }

    public static SsoRequester getInstance() {
        if (PatchProxy.isSupport(new Object[0], null, changeQuickRedirect, true, 209, new Class[0], SsoRequester.class)) {
            return (SsoRequester) PatchProxy.accessDispatch(new Object[0], null, changeQuickRedirect, true, 209, new Class[0], SsoRequester.class);
        } else {
            // Created on first use; after that, every call returns the same object.
            if (instance == null) {
                instance = new SsoRequester();
            }
            return instance;
        }

    }

    public void requestAsync(Bundle bundle, RequestCallback<String> callback) {
        if (PatchProxy.isSupport(new Object[]{bundle, callback}, this, changeQuickRedirect, false, 210, new Class[]{Bundle.class, RequestCallback.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{bundle, callback}, this, changeQuickRedirect, false, 210, new Class[]{Bundle.class, RequestCallback.class}, Void.TYPE);
            return;
        }
        // A new task is made for each request, so this class keeps no per-request state between
        // calls.
        VersionSubscribeTask task = new VersionSubscribeTask(bundle, callback);
        ConcurrentManager.getInstance().execute(task);
    }
}
