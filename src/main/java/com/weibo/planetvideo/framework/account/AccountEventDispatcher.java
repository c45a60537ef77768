/*
 * Relays account changes from the AccountManager service to registered listeners on the main
 * thread. init installs a private forwarding listener on the manager. Each change that listener
 * receives is posted to a main-looper Handler, and the posted task then calls every non-null
 * registered listener in the order they were added. Changes are relayed only after init has run,
 * because only init installs the forwarding listener.
 */
package com.weibo.planetvideo.framework.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;

import java.util.ArrayList;
import java.util.List;

public class AccountEventDispatcher {
    private static AccountEventDispatcher instance;
    private Context context;
    private List<AccountChangeListener> listeners = new ArrayList<>();
    /**
     * Bound to the main looper, so listeners always run on the UI thread, whatever thread reported
     * the change.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private AccountEventDispatcher() {}

    public static AccountEventDispatcher getInstance() {
        if(instance == null) {
            instance = new AccountEventDispatcher();
        }
        return instance;
    }

    private AccountChangeListener forwardingListener = new DispatchListener();

    /**
     * The manager stores a single listener, so this replaces any listener that was set on it
     * before.
     */
    public void init(Context context) {
        this.context = context;
        AppCore.getInstance().getService(AccountManager.class).setAccountListener(forwardingListener);
    }

    public void addListener(AccountChangeListener listener) {
        listeners.add(listener);
    }

    private void postAccountChange(final User active, final User old) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatchAccountChange(active, old);
            }
        });
    }

    private void dispatchAccountChange(User active, User old) {
        for(AccountChangeListener listener : listeners) {
            if(listener != null) {
                listener.onAccountChanged(active, old);
            }
        }
    }

    private class DispatchListener implements AccountChangeListener {
        @Override
        public void onAccountChanged(User active, User old) {
            postAccountChange(active, old);
        }
    }
}
