package com.sina.weibo.uploadkit.upload.utils.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public interface ExecutorFactory {
    /**
     * A fixed pool of daemon threads, so an idle pool never holds the process.
     */
    ExecutorFactory DEFAULT = new ExecutorFactory() {
        @Override
        public ExecutorService create(int threadCount) {
            return Executors.newFixedThreadPool(Math.max(1, threadCount), r -> {
                Thread thread = new Thread(r, "uploadkit");
                thread.setDaemon(true);
                return thread;
            });
        }
    };

    ExecutorService create(int threadCount);
}
