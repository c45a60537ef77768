/*
 * Runnable wrapper that carries a queue priority and a creation sequence, and lowers the worker
 * thread to background priority before it runs the wrapped command.
 */
package com.weibo.exttask;

import android.os.Process;

import java.util.concurrent.atomic.AtomicLong;

public class PriorityRunnable implements PrioritizedTask, Comparable<Object>, Runnable {
    private static final AtomicLong sequence = new AtomicLong(0);
    long sequenceNumber;
    /**
     * Queue ordering value, separate from threadPriority, which is the OS scheduling priority
     * applied in run.
     */
    public int priority = AsyncUtils.Priority.NORM_PRIORITY.getValue();
    /**
     * 线程优先级的默认值
     */
    private int threadPriority = Process.THREAD_PRIORITY_BACKGROUND;
    private Runnable runnable;
    public PriorityRunnable(Runnable command) {
        runnable = command;
        // This counter is separate from PriorityFutureTask's, so equal-priority ties among these
        // runnables resolve in creation order.
        sequenceNumber = sequence.getAndIncrement();
    }

    @Override
    public void setPriority(AsyncUtils.Priority priority) {
        if (priority == null) {
            // Null resets the priority to NORM_PRIORITY rather than keeping the current value.
            priority = AsyncUtils.Priority.NORM_PRIORITY;
        }
        this.priority = priority.getValue();

    }
    
    @Override
    public void run() {
    	// Applies to the pooled thread itself and stays set for later tasks on that thread.
    	Process.setThreadPriority(threadPriority);
        // A null command makes run a no-op.
        if (runnable != null) {
            runnable.run();
        }
    }

    @Override
    public int compareTo(Object another) {
        int result = 0;
        if (another instanceof PrioritizedTask) {
            PrioritizedTask pt = (PrioritizedTask) another;
            if (priority < pt.getPriority()) {
                result = -1;
            } else if (priority > pt.getPriority()) {
                result = 1;
            }
        }

        return result;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public long getSequence() {
        return sequenceNumber;
    }
}
