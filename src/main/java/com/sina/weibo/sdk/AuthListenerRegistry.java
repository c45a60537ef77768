/*
 * Keeps a single, process-wide map from string keys to auth listeners, so a listener can be passed
 * to another screen as a key and not as a reference. A caller gets a key from generateRequestKey
 * and stores the listener under it with register. The listener can later be looked up with
 * findListener and dropped with unregister. All three map operations are synchronized on the one
 * instance, so calls from different threads do not interleave.
 */
package com.sina.weibo.sdk;

import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.weibo.sdk.auth.WbAuthListener;

import java.util.HashMap;
import java.util.Map;

public final class AuthListenerRegistry {
    public static ChangeQuickRedirect redirectPatch;
    private Map<String, WbAuthListener> listeners;

    private AuthListenerRegistry() {
        listeners = new HashMap<>();
    }

    /**
     * The instance is created when this holder class is first initialized. In the shown code, only
     * getInstance triggers that.
     */
    public static class InstanceHolder {
        public static ChangeQuickRedirect redirectPatch;
        private static final AuthListenerRegistry instance = new AuthListenerRegistry();

        private InstanceHolder() {}
    }

    public static synchronized AuthListenerRegistry getInstance() {
        // When PatchProxy reports a patch for this method index, the patched result is returned
        // and the body below is skipped. Every method in this class opens with the same guard.
        if (PatchProxy.isSupport(new Object[0], null, redirectPatch, true, 125, new Class[0], AuthListenerRegistry.class)) {
            return (AuthListenerRegistry) PatchProxy.accessDispatch(new Object[0], null, redirectPatch, true, 125, new Class[0], AuthListenerRegistry.class);
        }
        return InstanceHolder.instance;
    }

    public String generateRequestKey() {
        if (PatchProxy.isSupport(new Object[0], this, redirectPatch, false, 126, new Class[0], String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[0], this, redirectPatch, false, 126, new Class[0], String.class);
        }
        // The key is the millisecond clock as decimal text, so a clock of 1234 gives "1234". Two
        // calls in the same millisecond return the same key.
        return System.currentTimeMillis() + "";
    }

    public synchronized void register(String key, WbAuthListener listener) {
        if (PatchProxy.isSupport(new Object[]{key, listener}, this, redirectPatch, false, 127, new Class[]{String.class, WbAuthListener.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{key, listener}, this, redirectPatch, false, 127, new Class[]{String.class, WbAuthListener.class}, Void.TYPE);
        } else if (TextUtils.isEmpty(key) || listener == null) {
        } else {
            // An empty key or a null listener is ignored without any error. Registering an
            // existing key replaces the listener stored under it.
            listeners.put(key, listener);
        }
    }

    public synchronized WbAuthListener findListener(String key) {
        if (PatchProxy.isSupport(new Object[]{key}, this, redirectPatch, false, 128, new Class[]{String.class}, WbAuthListener.class)) {
            return (WbAuthListener) PatchProxy.accessDispatch(new Object[]{key}, this, redirectPatch, false, 128, new Class[]{String.class}, WbAuthListener.class);
        } else if (TextUtils.isEmpty(key)) {
            // An empty key yields null without touching the map. A key that was never registered,
            // or was already unregistered, also yields null.
            return null;
        }

        return listeners.get(key);
    }

    public synchronized void unregister(String key) {
        if (PatchProxy.isSupport(new Object[]{key}, this, redirectPatch, false, 129, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{key}, this, redirectPatch, false, 129, new Class[]{String.class}, Void.TYPE);
        } else if (TextUtils.isEmpty(key)) {
        } else {
            // An empty key does nothing, and removing a key that is not present is also a no-op.
            listeners.remove(key);
        }
    }
}
