/*
 * Shuts the app down by stopping services that run in its two named processes, then killing the
 * running app processes and finally its own process.
 */
package com.weibo.planetvideo.framework.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Process;

import java.util.List;

public class ProcessUtils2 {

    public static void exitApp(final Activity activity) {
        stopServices(activity);
        // new Handler() binds to the calling thread's Looper, so exitApp must run on a thread that
        // has one, such as the main thread. The kill runs on a later pass of that loop, after
        // stopServices has issued its stopService calls.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                killBackgroundProcesses(activity);
                Process.killProcess(Process.myPid());

            }
        }, 0);
    }


    public static void stopServices(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // At most 100 running services are listed; only those whose process name matches one of
        // the two checked below are stopped.
        List<ActivityManager.RunningServiceInfo> list = manager.getRunningServices(100);
        if (list == null || list.isEmpty()) {
            return;
        }
        for (ActivityManager.RunningServiceInfo info : list) {
            if (!(info.process.equals("com.weibo.planetvideo:channel") || info.process.equals("com.weibo.planetvideo"))) {
                continue;
            }
            ComponentName component = info.service;
            Intent intent = new Intent();
            intent.setComponent(component);
            context.stopService(intent);
        }
    }

    public static void killBackgroundProcesses(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processList = manager.getRunningAppProcesses();
        if (processList != null && !processList.isEmpty()) {
            for (int i = processList.size() - 1; i >= 0; i--) {
                Process.killProcess(processList.get(i).pid);
            }
        }
    }
}
