/*
 * Holds the foreground-state observers for GroundStateMonitor on top of java.util.Observable.
 * addObserver and notifyObservers wrap the base calls in try/catch, so failures are logged instead
 * of thrown. For example, the base addObserver throws NullPointerException for a null observer,
 * and that exception ends up in the log here.
 */
package com.sina.weibo.core;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.weibo.core.utils.LogUtil;

import java.util.Observable;
import java.util.Observer;

public class GroundStateObservable extends Observable {
    public static ChangeQuickRedirect changeQuickRedirect;
    private final String tag = "GroundStateObservable";
    private Context context = null;

    public GroundStateObservable(Context context) {
        this.context = context;
    }

    @Override 
    public void addObserver(Observer observer) {
        if (PatchProxy.isSupport(new Object[]{observer}, this, changeQuickRedirect, false, 4, new Class[]{Observer.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{observer}, this, changeQuickRedirect, false, 4, new Class[]{Observer.class}, Void.TYPE);
            return;
        }
        try {
            super.addObserver(observer);
        } catch (Exception e) {
            LogUtil.e("GroundStateObservable", e.getMessage());
        }
    }

    @Override 
    public void notifyObservers(Object data) {
        if (PatchProxy.isSupport(new Object[]{data}, this, changeQuickRedirect, false, 5, new Class[]{Object.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{data}, this, changeQuickRedirect, false, 5, new Class[]{Object.class}, Void.TYPE);
            return;
        }
        try {
            // The base notifyObservers does nothing unless the changed flag is set, and it clears
            // the flag itself, so setting it on every call makes each notification reach the
            // observers.
            setChanged();
            super.notifyObservers(data);
        } catch (Exception e) {
            LogUtil.e("GroundStateObservable", e.getMessage());
        }
    }
}
