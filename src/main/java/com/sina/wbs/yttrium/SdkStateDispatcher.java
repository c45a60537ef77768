/*
 * Tracks a state level and a list of LifecycleListener instances, handing work to
 * ThreadUtils.execute. A newly added listener, if not already present by identity, receives
 * replayed callbacks for each level already reached, while notifyCoreChanged passes a core state
 * value to each current listener.
 */
package com.sina.wbs.yttrium;

import com.sina.wbs.api.LifecycleListener;
import com.sina.wbs.utils.Logger;
import com.sina.wbs.utils.ThreadUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 分发状态
 */
public class SdkStateDispatcher {

    private AtomicInteger stateLevel = new AtomicInteger(0);// 当前Level

    /**
     * Copy-on-write lets the notify loop iterate a snapshot while other tasks add listeners.
     */
    private List<LifecycleListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * 添加LifecycleListener，注意进行 去除重复添加操作...
     *
     * @param listener 添加的listener
     */
    public void addListener(final LifecycleListener listener) {
        if (listener == null) {
            return;
        }
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                for (LifecycleListener item : listeners) {
                    // Duplicates are detected by reference identity, not equals.
                    if (item != null && listener == item) {
                        Logger.debug("SDKStateListener listener:" + listener + " has added.");
                        return;
                    }
                }
                listeners.add(listener);
                // 按当前已到达的级别补发之前的回调
                if (stateLevel.get() >= 1) {
                    listener.onFetched();
                }
                if (stateLevel.get() >= 2) {
                    listener.onConfigured();
                }
                if (stateLevel.get() >= 3) {
                    listener.onLoaded();
                }
                if (stateLevel.get() >= 4) {
                    listener.onInstalled();
                }
            }
        });
    }

    /**
     * 向外进行分发状态
     */
    public void notifyCoreChanged(final int state) {
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // 没有监听者时直接返回
                if (listeners == null || listeners.size() == 0) {
                    return;
                }
                // 逐个通知监听者
                for (LifecycleListener item : listeners) {
                    // Null entries are skipped; the state value is passed through unchanged and
                    // does not alter stateLevel.
                    if (item == null) {
                        continue;
                    }
                    item.onCoreChanged(state);
                }
            }
        });
    }

    public int getStateLevel() {
        return stateLevel.get();
    }
}
