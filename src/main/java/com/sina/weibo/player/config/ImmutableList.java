/*
 * Read-only list over its own copy of the source, so later changes to the source do not show.
 * AbstractList supplies the rest, and its add, set and remove throw.
 */
package com.sina.weibo.player.config;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;
import java.util.RandomAccess;

/**
 * A read-only copy of a list; every change throws UnsupportedOperationException.
 */
public final class ImmutableList<E> extends AbstractList<E> implements RandomAccess {

    private final List<E> items;

    public ImmutableList(List<E> source) {
        items = new ArrayList<>(source);
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
