/*
 * Future task that carries a queue priority and a creation sequence, so the pools can order it
 * among other PrioritizedTask items.
 */
package com.weibo.exttask;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicLong;

public class PriorityFutureTask<V> extends FutureTask<V> implements PrioritizedTask, Comparable<Object> {
    public int priority = AsyncUtils.Priority.NORM_PRIORITY.getValue();
    long sequenceNumber;
    private static final AtomicLong sequence = new AtomicLong(0);
    
    public PriorityFutureTask(Callable<V> callable) {
        super(callable);
        if (callable instanceof ExtendedAsyncTask.WorkerCallable) {
        	ExtendedAsyncTask.WorkerCallable<?,?> workerCallable = (ExtendedAsyncTask.WorkerCallable<?,?>) callable;
        	// Copied once at construction; later changes to the callable's priority field don't
        	// reach this task, and only setPriority does.
        	priority = workerCallable.priority;
        }
        // A class-wide counter, so tasks created earlier get smaller numbers and win ties at equal
        // priority.
        sequenceNumber = sequence.getAndIncrement();
    }

    /**
     * Compares priority only and returns 0 for other types; the pool queues order by their own
     * comparator instead.
     */
    public int compareTo(Object another) {
        int result = 0;
        if(another instanceof PrioritizedTask){
            PrioritizedTask pt =(PrioritizedTask)another;
            if(priority < pt.getPriority()){
                result = -1;
            }else if(priority > pt.getPriority()){
                result = 1;
            }
        }

        return result;
    }
    
    @Override
    public void setPriority(AsyncUtils.Priority priority) {
        // A null priority leaves the current value unchanged.
        if(priority != null){
            this.priority = priority.getValue();
        }
    }

    @Override
    public int getPriority() {
        return priority;
    }

    @Override
    public long getSequence() {
        return sequenceNumber;
    }
    
    public String toString(){
        return super.toString()+" "+priority;
    }
}
