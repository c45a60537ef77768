package com.weibo.planetvideo.framework.utils;

import android.os.Handler;
import android.os.Looper;

public class ThreadUtils {


    /**
     * The holder class defers creating the main Handler until its first use.
     */
    private static class MainHandlerHolder {

        private static Handler sMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * if current thread is UI thread, run the task directly, or post
     * to UI thread
     * @param task
     */
    public static void runOnUiThread(Runnable task) {
        // Runs synchronously on the main thread, unlike postToUiThread, which always queues behind
        // pending messages.
        if (isMainThread()) {
            task.run();
        } else {
            MainHandlerHolder.sMainHandler.post(task);
        }
    }

    public static void postToUiThread(Runnable task) {
        MainHandlerHolder.sMainHandler.post(task);
    }
    public static void postToUiThreadDelayed(Runnable task, long delay) {
        // delay is in milliseconds.
        MainHandlerHolder.sMainHandler.postDelayed(task, delay);
    }

    /**
     * @return Looper.getMainLooper() == Looper.myLooper() ? true : false
     */
    public static boolean isMainThread() {
        return Looper.getMainLooper() == Looper.myLooper();
    }
}
