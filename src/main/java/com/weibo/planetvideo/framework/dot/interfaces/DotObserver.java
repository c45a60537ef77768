package com.weibo.planetvideo.framework.dot.interfaces;

/**
 * Something whose unread dots can be watched.
 */
public interface DotObserver {

    interface DotChangeListener {
        void onDotChanged();
    }

    void addListener(DotChangeListener listener);

    void removeListener(DotChangeListener listener);
}
