/*
 * Iterates over a copy of the subclass-supplied items set, taken while holding locks on this
 * object and the set, so iteration does not see later changes.
 */
package com.sina.weibo.camerakit.utils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class SnapshotSet<E> implements Iterable<E> {

    protected Set<E> items;

    public synchronized HashSet<E> snapshot() {
        synchronized (items) {
            return new HashSet<>(items);
        }
    }

    @Override
    public synchronized Iterator<E> iterator() {
        return snapshot().iterator();
    }
}
