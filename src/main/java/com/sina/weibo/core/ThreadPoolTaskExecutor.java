/*
 * Runs ExtendedAsyncTask instances and plain Runnables on one ThreadPoolExecutor created for each
 * instance. The core size is the CPU count plus one and the maximum is twice the CPU count plus
 * one; threads above the core size end after one idle second. Queued work waits in a
 * PriorityBlockingQueue whose comparator ranks every pair of tasks as equal.
 */
package com.sina.weibo.core;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.weibo.core.task.ExtendedAsyncTask;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolTaskExecutor implements TaskExecutor {
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final int BASE_POOL_SIZE = 1;
    private static final int QUEUE_CAPACITY = 5;
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Example: with 4 CPUs, the core size is 5 and the maximum is 4 * 2 + 1 = 9.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT + BASE_POOL_SIZE;
    private static final int MAX_POOL_SIZE = (CPU_COUNT * 2) + BASE_POOL_SIZE;
    /**
     * compare returns 0 for every pair, so the queue imposes no order among waiting tasks, and
     * PriorityBlockingQueue does not promise FIFO among equal elements.
     */
    private static final Comparator<Runnable> PRIORITY_COMPARATOR = new Comparator<Runnable>() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override 
        public int compare(Runnable lhs, Runnable rhs) {
            return compareRunnables(lhs, rhs);
        }

        public int compareRunnables(Runnable lhs, Runnable rhs) {
            return 0;
        }
    };
    private ThreadPoolExecutor executor;

    public ThreadPoolTaskExecutor() {
        if (executor == null) {
            // For a PriorityBlockingQueue, QUEUE_CAPACITY sets only the initial capacity.
            executor = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 1, TimeUnit.SECONDS, new PriorityBlockingQueue(QUEUE_CAPACITY, PRIORITY_COMPARATOR));
        }
    }

    @Override 
    public void execute(ExtendedAsyncTask task) {
        if (PatchProxy.isSupport(new Object[]{task}, this, changeQuickRedirect, false, 34, new Class[]{ExtendedAsyncTask.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{task}, this, changeQuickRedirect, false, 34, new Class[]{ExtendedAsyncTask.class}, Void.TYPE);
        } else {
            // The task runs itself on this pool, so its background and post-execute steps follow
            // ExtendedAsyncTask's own flow.
            task.execute(executor);
        }
    }

    public void executeRunnable(Runnable command) {
        if (PatchProxy.isSupport(new Object[]{command}, this, changeQuickRedirect, false, 35, new Class[]{Runnable.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{command}, this, changeQuickRedirect, false, 35, new Class[]{Runnable.class}, Void.TYPE);
        } else {
            executor.execute(command);
        }
    }
}
