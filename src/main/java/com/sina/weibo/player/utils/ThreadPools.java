/*
 * Provides one shared thread pool sized from the CPU count, plus factories for separate
 * single-thread executors that the caller owns. All of their threads are named through
 * NamedThreadFactory. execute and executeTask send work to the shared pool.
 */
package com.sina.weibo.player.utils;

import android.os.AsyncTask;

import com.sina.weibo.player.PlayerManager;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPools {

    private static ThreadPoolExecutor sharedExecutor;

    static {
        //根据设备 CPU 核数来设定这个 sharedExecutor 对象
        int processors = Runtime.getRuntime().availableProcessors();

        // The queue is unbounded, so the pool only ever runs its core count of processors + 1
        // threads. For example, 8 cores give 9 threads, and the maximum of 17 is never reached.
        sharedExecutor = new ThreadPoolExecutor(
                processors + 1, processors * 2 + 1, 1L,
                TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), new NamedThreadFactory("shared"));
    }


    public static Executor createExecutor(String name) {
        return createExecutor(name, true);

    }

    public static Executor createExecutor(String name, boolean alloConRTOut) {

        // One thread with an unbounded queue, so tasks run one at a time in submission order.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1,
                1L, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(), new NamedThreadFactory(name));

        //对于 core 线程来说，默认情况下是 不会对它实行 timeout 的 time over 机制的, 即使它处于空闲状态,
        //false : core线程为永驻线程
        executor.allowCoreThreadTimeOut(alloConRTOut);

        return executor;
    }

    public static void execute(Runnable runnable) {

        if (PlayerManager.getInstance().getDebug()) {  //debug 下用 execute，任务中的异常会直接抛出
            sharedExecutor.execute(runnable);
        } else {
            // submit wraps the task in a Future that is discarded, so an exception thrown by the
            // task stays inside that Future and is not reported.
            sharedExecutor.submit(runnable);
        }

    }


    public static <Params> void executeTask(AsyncTask<Params, ?, ?> task, Params... args) {

        // Runs the AsyncTask on the shared pool instead of AsyncTask's default executor, so such
        // tasks can run in parallel with each other.
        task.executeOnExecutor(sharedExecutor, args);
    }


    public static final class NamedThreadFactory implements ThreadFactory {

        /**
         * Shared by all factories to number pools. A factory named "decode" created when this
         * counter is at 3 names its threads pool-3-decode-thread-1, pool-3-decode-thread-2, and so
         * on.
         */
        private static final AtomicInteger poolCounter = new AtomicInteger(1);

        private final AtomicInteger threadCounter = new AtomicInteger(1);

        private final ThreadGroup group;

        private final String namePrefix;

        public NamedThreadFactory(String name) {

            SecurityManager securityManager = System.getSecurityManager();
            this.group = securityManager != null ? securityManager.getThreadGroup() : Thread
                    .currentThread().getThreadGroup();
            this.namePrefix = "pool-" + poolCounter.getAndIncrement() + "-" + name + "-thread-";
        }

        @Override
        public Thread newThread(Runnable runnable) {

            // Stack size 0 lets the VM choose. Each thread is then forced to be non-daemon with
            // normal priority, whatever it inherited from the creating thread.
            Thread thread = new Thread(group, runnable, namePrefix + threadCounter.getAndIncrement(), 0);

            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }

            if (thread.getPriority() != Thread.NORM_PRIORITY) {
                thread.setPriority(Thread.NORM_PRIORITY);
            }

            return thread;
        }
    }


}
