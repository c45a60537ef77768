/*
 * Lets the player ask whether the app is in front and which process it runs in. DEFAULT answers
 * the first question from ActivityManager's topmost running task and returns null for the second.
 */
package com.sina.weibo.player.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.player.PlayerManager;

import java.util.List;

public interface ForegroundChecker {

    ForegroundChecker DEFAULT = new ForegroundChecker() {
        @Override
        public boolean isAppInForeground() {

            Context context = PlayerManager.getInstance().getContext();

            if (context != null) {

                ActivityManager activityManager =
                        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the single topmost task is requested. The app counts as foreground when
                // that task's top activity has the same package name as this app.
                List<ActivityManager.RunningTaskInfo> runningTaskInfoList = activityManager.getRunningTasks(1);
                if (runningTaskInfoList != null && !runningTaskInfoList.isEmpty()) {
                    ActivityManager.RunningTaskInfo taskInfo = runningTaskInfoList.get(0);
                    String applicationContext = context.getApplicationContext().getPackageName();
                    if (taskInfo != null && taskInfo.topActivity != null
                            && !TextUtils.isEmpty(applicationContext)
                            && applicationContext
                            .equals(taskInfo.topActivity.getPackageName())) {
                        return true;
                    }
                }
            }
            // A null context, an empty task list, or a top activity from another package all give
            // false.
            return false;
        }

        @Override
        public String getProcessName() {
            return null;
        }
    };


    boolean isAppInForeground();

    String getProcessName();

}
