/*
 * Process-wide entry point that forwards tasks and runnables to one AsyncExecutorPool.
 */
package com.weibo.exttask;

public class AsyncTaskRunner {
    private AsyncExecutorPool pool = null;

    private AsyncTaskRunner() {
        if (pool == null) {
            pool = new AsyncExecutorPool();
        }
    }

    /**
     * The holder class is initialized on the first getInstance call, so the single instance and
     * its pool, including the start of the schedule thread, are created lazily and once, under JVM
     * class-initialization locking.
     */
    private static class InstanceHolder {
        private static AsyncTaskRunner instance = new AsyncTaskRunner();
    }

    public static AsyncTaskRunner getInstance() {
        return InstanceHolder.instance;
    }

    public void execute(ExtendedAsyncTask task) {
        pool.execute(task);
    }

    /**
     * execute ExtendedAsyncTask
     * 
     * @param task
     * @param business
     */
    public void execute(ExtendedAsyncTask task, AsyncUtils.Business business) {
        pool.execute(task, business);
    }

    /**
     * execute Runnable but use IO_HIGH thread pool
     * 
     * @param command
     */
    public void execute(Runnable command) {
        pool.execute(command);
    }
}
