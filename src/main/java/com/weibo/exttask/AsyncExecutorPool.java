/*
 * Routes background work to one of four thread pools chosen by a business category: high-IO,
 * low-IO and CPU pools that order queued work by priority and then by submission order, and a
 * single-thread FIFO pool. Plain runnables are wrapped as PriorityRunnable, and ExtendedAsyncTask
 * instances submit their own future, so queued items can be compared by taskComparator. Delayed
 * work goes through a Handler on one shared HandlerThread, which posts the command into the chosen
 * pool once the delay ends. The schedule thread is static and is started by the first constructor
 * call; later instances reuse it.
 */
package com.weibo.exttask;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import java.util.Comparator;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class AsyncExecutorPool {
	private ThreadPoolExecutor highIoExecutor = null;
	private ThreadPoolExecutor lowIoExecutor = null;
	private ThreadPoolExecutor cpuExecutor = null;
    private ThreadPoolExecutor singleExecutor = null;

	/**
	 * Pool sizes come from the CPU count; with 4 cores the high-IO pool gets 5 core and 9 max
	 * threads, and the low-IO and CPU pools get 5 core and 11 max.
	 */
	private static final int cpuCount = DeviceInfo.getCpuCount();
    private static final int highIoCoreSize = cpuCount + 1;
	private static final int highIoMaxSize = cpuCount * 2 + 1;
	private static final int lowIoCoreSize = cpuCount + 1;
	private static final int lowIoMaxSize = cpuCount * 2 + 3;
	private static final int cpuCoreSize = cpuCount + 1;
	private static final int cpuMaxSize = cpuCount * 2 + 3;
	// orders prioritized tasks by priority value, then by submission sequence
	private static final Comparator<Runnable> taskComparator = new Comparator<Runnable>() {
		@Override
		public int compare(Runnable lhs, Runnable rhs) {
			if (lhs instanceof PrioritizedTask && rhs instanceof PrioritizedTask) {
			    PrioritizedTask lT = (PrioritizedTask) lhs;
			    PrioritizedTask rT = (PrioritizedTask) rhs;
				// Lower values sort first, so they leave the PriorityBlockingQueue head first;
				// e.g. priority 0 runs before 10, and two tasks at 5 run in sequence order.
				int result = lT.getPriority() - rT.getPriority();
				if (result == 0) {
					result = (int) (lT.getSequence() - rT.getSequence());
				}
				return result;
			} else {
				// Any pair that includes a non-PrioritizedTask compares equal, which leaves their
				// relative order unspecified.
				return 0;
			}
		}
	};
	
	/**
	 * Shared by all instances; its looper drives every delayed schedule call.
	 */
	private static HandlerThread scheduleThread = new HandlerThread("schedule handler");
	
	@SuppressWarnings("rawtypes")
    public AsyncExecutorPool() {
		if (highIoExecutor == null) {
			// The capacity 5 is only an initial size, because PriorityBlockingQueue grows without
			// bound; offers never fail, so each pool runs at its core size and reaches its
			// rejection handler only after shutdown.
			highIoExecutor = new ThreadPoolExecutor(highIoCoreSize,
					highIoMaxSize, 1, TimeUnit.SECONDS,
					new PriorityBlockingQueue(5, taskComparator));
		}
		if (lowIoExecutor == null) {
			lowIoExecutor = new ThreadPoolExecutor(lowIoCoreSize,
					lowIoMaxSize, 1, TimeUnit.SECONDS,
					new PriorityBlockingQueue(5, taskComparator));
			lowIoExecutor
					.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
			// Idle core threads also exit after 1 second, so an unused low-IO or CPU pool holds no
			// threads; the high-IO pool keeps its core threads alive.
			lowIoExecutor.allowCoreThreadTimeOut(true);
		}
		if(cpuExecutor == null){
			cpuExecutor = new ThreadPoolExecutor(cpuCoreSize, cpuMaxSize,
					1, TimeUnit.SECONDS,
					new PriorityBlockingQueue(5, taskComparator));
			cpuExecutor.setRejectedExecutionHandler(new ThreadPoolExecutor.DiscardOldestPolicy());
			cpuExecutor.allowCoreThreadTimeOut(true);
		}
        if(singleExecutor == null){
            singleExecutor = newSingleExecutor("");
        	singleExecutor.allowCoreThreadTimeOut(true);
        }
        // Start only on first construction, because starting a HandlerThread twice throws
        // IllegalThreadStateException.
        if(scheduleThread.getState() == Thread.State.NEW){
        	scheduleThread.start();
        }
	};

	public void execute(ExtendedAsyncTask task) {
		execute(task,null);
	}
	
    public void execute(ExtendedAsyncTask task,AsyncUtils.Business business) {
    	// The task submits its own PriorityFutureTask to the chosen executor and throws
    	// IllegalStateException if it was already run.
    	task.execute(getExecutor(business));
    }

    public void execute(Runnable command) {
    	// Wrapping gives a plain Runnable the priority and sequence the queue comparator needs; it
    	// lands in the high-IO pool.
    	execute(new PriorityRunnable(command));
    }
    
    public void execute(PriorityRunnable command) {
    	execute(command,null);
    }
    
    public void execute(PriorityRunnable command,AsyncUtils.Business business) {
    	getExecutor(business).execute(command);
    }
    
    public void schedule(final Runnable command, final long delay,final TimeUnit unit,final AsyncUtils.Business business){
    	PriorityRunnable priorityRunnable = null;
    	// Any other Runnable, including an ExtendedAsyncTask future, is wrapped, so its queue
    	// order then uses the wrapper's default priority and its own sequence.
    	if(!(command instanceof PriorityRunnable)){
    		priorityRunnable = new PriorityRunnable(command);
    	}else{
    		priorityRunnable = (PriorityRunnable) command;
    	}
    	final PriorityRunnable fPriorityRunnable = priorityRunnable;
    	// A new Handler per call on the shared schedule looper; getLooper waits until that thread
    	// has prepared its looper.
    	Handler handler = new Handler(scheduleThread.getLooper()){

			@Override
			public void handleMessage(Message msg) {
				// Runs on the schedule thread and only hands off; the executor is picked when the
				// delay expires.
				getExecutor(business).execute(fPriorityRunnable);
				super.handleMessage(msg);
			}
    		
    	};
    	// The delay is converted to milliseconds, e.g. 2 SECONDS becomes 2000 ms.
    	handler.sendEmptyMessageDelayed(0,unit.toMillis(delay));
    }
    
	/**
	 * Same flow as the Runnable overload but without wrapping; Java picks this overload whenever
	 * the argument's static type is PriorityRunnable.
	 */
	public void schedule(final PriorityRunnable command, final long delay,final TimeUnit unit,final AsyncUtils.Business business){
    	Handler handler = new Handler(scheduleThread.getLooper()){
    		
    		@Override
			public void handleMessage(Message msg) {
    			getExecutor(business).execute(command);
				super.handleMessage(msg);
			}
    		
    	};
    	handler.sendEmptyMessageDelayed(0,unit.toMillis(delay));
    }
    
    public ThreadPoolExecutor getExecutor(AsyncUtils.Business business){
    	// Null and any business value not listed below fall back to the high-IO pool.
    	if(business == null) return highIoExecutor;
    	
    	switch (business) {
        case CPU:
            return cpuExecutor;
        case LOW_IO:
            return lowIoExecutor;
        case HIGH_IO:
            return highIoExecutor;
        case SINGLE:
            return singleExecutor;
        default:
        	return highIoExecutor;
    	}
    }

    public ThreadPoolExecutor newSingleExecutor(String name){
    	// One thread with an unbounded FIFO queue, so tasks run one at a time in submission order;
    	// the name feeds into the ThreadUtils thread names.
    	ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),ThreadUtils.newThreadFactory(name));
    	executor.allowCoreThreadTimeOut(true);
    	return executor;
    }
}
