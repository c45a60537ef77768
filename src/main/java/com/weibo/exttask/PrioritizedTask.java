/*
 * Contract that lets the pool comparator order tasks by priority, then sequence.
 */
package com.weibo.exttask;

public interface PrioritizedTask {
    public void setPriority(AsyncUtils.Priority priority);

    public int getPriority();

    public long getSequence();
}
