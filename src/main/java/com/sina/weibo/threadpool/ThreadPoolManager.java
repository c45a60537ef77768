/*
 * Gives one process-wide manager that runs submitted tasks one at a time on a lazily created
 * single-thread executor, in submission order. createThreadPool instead builds a separate
 * one-thread pool on each call. The caller owns that pool, and its named threads run at background
 * priority.
 */
package com.sina.weibo.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {
  /**
   * Volatile lets the double-checked lock publish a fully built instance to other threads.
   */
  private volatile static ThreadPoolManager instance;

  public static ThreadPoolManager getInstance() {
    if (instance == null) {
      synchronized (ThreadPoolManager.class) {
        if (instance == null) {
          instance = new ThreadPoolManager();
        }
      }
    }
    return instance;
  }

  private ThreadPoolManager(){
  }

  public void execute(Runnable runnable) {
      getExecutor().execute(runnable);
  }

  private ExecutorService executor;
  private ExecutorService getExecutor() {
    if (executor == null) {
      synchronized (ThreadPoolManager.class) {
        if (executor == null) {
          executor = Executors.newSingleThreadExecutor();
        }
      }
    }
    return executor;
  }


  /**
   * One core thread, an unbounded queue and a 1 second keep-alive with core timeout enabled: the
   * thread ends after 1 second idle and is recreated on the next task.
   */
  public ThreadPoolExecutor createThreadPool(String poolName) {
    ThreadPoolExecutor singlePool = new ThreadPoolExecutor(
        1, 1, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
        new NamedThreadFactory(poolName));
    singlePool.allowCoreThreadTimeOut(true);
    return singlePool;
  }

    private static class NamedThreadFactory implements ThreadFactory {
        /**
         * Shared by all factories, so two pools with the same name still differ, for example
         * "singlepool-db-1-thread-1" and "singlepool-db-2-thread-1".
         */
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        /**
         * An Android process priority value, applied inside run rather than through
         * Thread.setPriority.
         */
        private int priority; // 线程优先级

        NamedThreadFactory(String poolName, int priority) {
            this.priority = priority;
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup()
                : Thread.currentThread().getThreadGroup();
            namePrefix = "singlepool-" + poolName + "-"
                + poolNumber.getAndIncrement()
                + "-thread-";
        }

        NamedThreadFactory(String poolName) {
            this(poolName, android.os.Process.THREAD_PRIORITY_BACKGROUND);
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(group, r,
                namePrefix + threadNumber.getAndIncrement()) {
                @Override
                public void run() {
                    // setThreadPriority without a thread id affects the calling thread, so it must
                    // run on the new thread itself.
                    android.os.Process.setThreadPriority(priority);
                    super.run();
                }
            };
            // Threads are made non-daemon with normal Java priority, whatever the creating thread
            // had.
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
