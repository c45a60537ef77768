/*
 * Answers questions about process identity: the name of a process by pid, whether the current
 * process is the app's main one, and the suffix that sets a secondary process apart.
 */
package com.weibo.planetvideo.framework.utils;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

/**
 * Which process of the app this code runs in.
 */
public class ProcessUtils {

    public static String getProcessName(int pid) {
        // The current process is named directly, without querying ActivityManager.
        if (pid == android.os.Process.myPid()) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) AppHelper.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
        // A null manager, a null list, or a pid not in the running list all give null.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static boolean isMainProcess(Context context) {
        // The main process's name equals the package name; a secondary process carries a ':'
        // suffix and so compares unequal.
        return TextUtils.equals(context.getPackageName(), Application.getProcessName());
    }

    /**
     * The part of the process name after ':' ("" in the main process), to keep each process's
     * data directories apart.
     */
    public static String getDataDirSuffix(Context context) {
        String name = Application.getProcessName();
        if (name == null) {
            return "";
        }
        // For example "app:remote" gives "remote", and "app" gives "".
        int index = name.indexOf(':');
        return index >= 0 ? name.substring(index + 1) : "";
    }
}
