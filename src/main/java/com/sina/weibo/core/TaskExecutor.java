package com.sina.weibo.core;

import com.sina.weibo.core.task.ExtendedAsyncTask;

/**
 * Runs an ExtendedAsyncTask's background part on its threads.
 */
public interface TaskExecutor {
    void execute(ExtendedAsyncTask task);
}
