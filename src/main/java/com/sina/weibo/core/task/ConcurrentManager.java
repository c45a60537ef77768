/*
 * Sends both tasks and plain runnables from across the SDK into one ThreadPoolTaskExecutor, owned
 * by a single eagerly created instance.
 */
package com.sina.weibo.core.task;

import com.sina.weibo.core.ThreadPoolTaskExecutor;

/**
 * The SDK's one background pool, shared by its tasks and runnables.
 */
public class ConcurrentManager {
    private static final ConcurrentManager INSTANCE = new ConcurrentManager();
    private final ThreadPoolTaskExecutor executor = new ThreadPoolTaskExecutor();

    /**
     * Private, so getInstance is the only way in.
     */
    private ConcurrentManager() {
    }

    public static ConcurrentManager getInstance() {
        return INSTANCE;
    }

    public void execute(ExtendedAsyncTask task) {
        executor.execute(task);
    }

    public void execute(Runnable runnable) {
        executor.executeRunnable(runnable);
    }
}
