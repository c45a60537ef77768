/*
 * A single process-wide dispatcher that passes cache-change notifications on to registered
 * listeners. getInstance creates the instance lazily with double-checked locking on a volatile
 * field. Adding, removing and dispatching all lock on that instance, so registration and delivery
 * never overlap, and a listener already present is not added twice.
 */
package com.weibo.planetvideo.cache;

import java.util.ArrayList;
import java.util.List;

public class CacheEventDispatcher {
    private List<CacheListener> listeners;
    private static volatile CacheEventDispatcher instance;

    public static CacheEventDispatcher getInstance() {
        if (instance == null) {
            synchronized(CacheEventDispatcher.class) {
                if (instance == null) instance = new CacheEventDispatcher();
            }
        }
        return instance;
    }

    private CacheEventDispatcher() {
        listeners = new ArrayList<>();
    }

    public synchronized void addListener(CacheListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(CacheListener listener) {
        listeners.remove(listener);
    }

    public synchronized void dispatchCacheChanged(long id, boolean save) {
        // Iterating a copy lets a callback remove itself or add others on this thread without a
        // ConcurrentModificationException, because the lock is reentrant.
        for (CacheListener listener : new ArrayList<>(listeners))
            listener.onCacheChanged(id, save);
    }
}
