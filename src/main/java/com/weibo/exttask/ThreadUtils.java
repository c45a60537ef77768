/*
 * Supplies thread-priority and named-thread helpers for the single-thread pools. Each factory
 * names its threads singlepool-<group>-<factory number>-thread-<thread number> and sets the
 * requested Android priority inside each new thread when it starts.
 */
package com.weibo.exttask;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadUtils {

	/**
	 * Android's Process.setThreadPriority affects the calling thread, so callers must invoke this
	 * on the worker thread itself.
	 */
	public static void setThreadPriority(int priority) {
    	Process.setThreadPriority(priority);
    }
	
    public static ThreadFactory newThreadFactory(String taskGroup) {
        return new NamedThreadFactory(taskGroup);
    }
    
    private static class NamedThreadFactory implements ThreadFactory {

        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private int threadPriority = Process.THREAD_PRIORITY_BACKGROUND;
        private final ThreadGroup group;
        /**
         * Counts factories across the process, while threadNumber counts threads within one
         * factory.
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);

        NamedThreadFactory(String taskGroup,int threadPriority) {
        	this.threadPriority = threadPriority;
            SecurityManager sManager = System.getSecurityManager();
            group = (sManager != null) ? sManager.getThreadGroup() : Thread.currentThread().getThreadGroup();
            // E.g. taskGroup "img" on the first factory gives the threads
            // singlepool-img-1-thread-1, then -2, and so on.
            namePrefix = "singlepool-" + taskGroup + "-" + poolNumber.getAndIncrement() + "-thread-";
        }
        
        NamedThreadFactory(String taskGroup) {
            this(taskGroup,Process.THREAD_PRIORITY_BACKGROUND);
        }

        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement()) {
            	
            	@Override
            	public void run() {
            		// Set here because Process.setThreadPriority changes only the calling thread,
            		// which must be the new thread.
            		setThreadPriority(threadPriority);
            		super.run();
            	}
            };
            // Daemon status and Java priority are inherited from the creating thread, so they are
            // reset to non-daemon and NORM_PRIORITY.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }
}
