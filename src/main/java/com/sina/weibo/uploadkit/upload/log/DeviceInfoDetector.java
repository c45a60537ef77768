/*
 * Records device state across one upload. startDetect stamps the start time and a device status
 * snapshot, then counts started activities through the application's lifecycle callbacks. Each
 * time that count goes from zero to one it adds a "foreground" event, and each drop back to zero
 * adds "background". stopDetect removes the callbacks, stamps the end time and status once, and
 * returns the same DeviceInfo object the detector filled all along.
 */
package com.sina.weibo.uploadkit.upload.log;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.sina.weibo.uploadkit.Uploadkit;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Watches the device and the app's foreground/background stages while an upload runs.
 */
public class DeviceInfoDetector {

    /**
     * One stage change, stamped in wall-clock milliseconds; state is the "foreground" or
     * "background" string the callbacks pass in.
     */
    public static class AppStageEvent {
        public final long timeStamp;
        public final String state;

        AppStageEvent(long timeStamp, String state) {
            this.timeStamp = timeStamp;
            this.state = state;
        }
    }

    /**
     * Filled in place and handed out by stopDetect. The status fields hold the JSON text of the
     * device status dump, or null when there is no context or the dump is null.
     */
    public static class DeviceInfo {
        public long startTime;
        public long endTime;
        public String startStatus;
        public String endStatus;
        public List<AppStageEvent> appStageEvents = new ArrayList<>();
    }

    private final DeviceInfo mInfo = new DeviceInfo();
    private Application mApplication;
    /**
     * Activities started and not yet stopped, seeded by startDetect from the process importance.
     */
    private int mStarted;
    private final Application.ActivityLifecycleCallbacks mCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            // The post-increment compares the old value, so only the step from zero to one adds an
            // event; starting a second activity adds nothing.
            if (mStarted++ == 0) {
                addEvent("foreground");
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            // The guard keeps the count from going below zero when an activity whose start was
            // never counted stops; only the step down to zero adds "background".
            if (mStarted > 0 && --mStarted == 0) {
                addEvent("background");
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    private synchronized void addEvent(String state) {
        mInfo.appStageEvents.add(new AppStageEvent(System.currentTimeMillis(), state));
    }

    public synchronized void startDetect() {
        mInfo.startTime = System.currentTimeMillis();
        mInfo.startStatus = status();
        Context context = Uploadkit.context();
        if (context != null && context.getApplicationContext() instanceof Application) {
            mApplication = (Application) context.getApplicationContext();
            ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(processInfo);
            // A foreground process counts as one started activity. A later stop that brings the
            // count to zero then reports background even though its start was never seen.
            mStarted = processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND ? 1 : 0;
            mApplication.registerActivityLifecycleCallbacks(mCallbacks);
        }
    }

    public synchronized DeviceInfo stopDetect() {
        if (mApplication != null) {
            mApplication.unregisterActivityLifecycleCallbacks(mCallbacks);
            mApplication = null;
        }
        // Only the first call stamps the end, so calling stopDetect again returns the same end
        // time and status.
        if (mInfo.endTime == 0) {
            mInfo.endTime = System.currentTimeMillis();
            mInfo.endStatus = status();
        }
        return mInfo;
    }

    /**
     * Returns null without a context, so the status dump is not asked for before the kit has one.
     */
    private static String status() {
        if (Uploadkit.context() == null) {
            return null;
        }
        JSONObject json = UploadLogUtils.dumpDeviceStatusLog();
        return json == null ? null : json.toString();
    }
}
