package com.weibo.planetvideo.video.pairs;

/**
 * A value paired with a string key.
 *
 * @param <T> type of the value
 */
public interface NamedValue<T> {
    /**
     * The value that getKey() names; its type is the interface's T.
     */
    T getValue();

    String getKey();
}
