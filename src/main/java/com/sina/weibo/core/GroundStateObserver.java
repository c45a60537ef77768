/*
 * Adapts java.util.Observer to a typed callback: the final update casts the notified data to
 * Boolean and hands it to onStateChanged, so subclasses implement only that method.
 */
package com.sina.weibo.core;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.Observable;
import java.util.Observer;

public abstract class GroundStateObserver implements Observer {
    public static ChangeQuickRedirect changeQuickRedirect;

    public abstract void onStateChanged(Boolean state);

    @Override 
    public final void update(Observable observable, Object data) {
        if (PatchProxy.isSupport(new Object[]{observable, data}, this, changeQuickRedirect, false, 1, new Class[]{Observable.class, Object.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{observable, data}, this, changeQuickRedirect, false, 1, new Class[]{Observable.class, Object.class}, Void.TYPE);
            return;
        }
        // Data that is not a Boolean throws ClassCastException here; GroundStateMonitor only ever
        // sends a boolean.
        onStateChanged((Boolean) data);
    }
}
