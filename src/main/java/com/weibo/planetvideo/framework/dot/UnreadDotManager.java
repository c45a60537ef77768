package com.weibo.planetvideo.framework.dot;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.weibo.planetvideo.framework.common.callback.Callback;
import com.weibo.planetvideo.framework.dot.interfaces.DotObserver;
import com.weibo.planetvideo.framework.dot.models.UnreadDot;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the latest unread dots and tells listeners when they change.
 */
public class UnreadDotManager implements DotObserver {
    private static UnreadDotManager instance;
    private final List<DotChangeListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private UnreadDot unreadDot = new UnreadDot();

    public static synchronized UnreadDotManager getInstance() {
        if (instance == null) {
            instance = new UnreadDotManager();
        }
        return instance;
    }

    @Override
    public synchronized void addListener(DotChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public synchronized void removeListener(DotChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Hands over the current dots.
     */
    public void requestUnreadDot(Context context, Callback<UnreadDot> callback) {
        callback.onStart();
        callback.onSuccess(unreadDot);
        callback.onFinish();
    }

    void update(UnreadDot dot) {
        if (dot != null) {
            unreadDot = dot;
            notifyChanged();
        }
    }

    /**
     * The node is read: its dot goes away.
     */
    public void deleteDotNode(Context context, String id) {
        UnreadDot.DotNode node = unreadDot.find(id);
        if (node != null) {
            unreadDot.dots.remove(node);
            notifyChanged();
        }
    }

    public void setDotCount(Context context, String id, int count) {
        UnreadDot.DotNode node = unreadDot.find(id);
        if (node == null) {
            node = new UnreadDot.DotNode();
            node.id = id;
            node.type = 2;
            unreadDot.dots.add(node);
        }
        node.value = String.valueOf(count);
        node.valid = count > 0 ? 1 : 0;
        notifyChanged();
    }

    private void notifyChanged() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                List<DotChangeListener> copy;
                synchronized (UnreadDotManager.this) {
                    copy = new ArrayList<>(listeners);
                }
                for (DotChangeListener listener : copy) {
                    listener.onDotChanged();
                }
            }
        });
    }
}
