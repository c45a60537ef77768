/*
 * Process-wide tracker of whether the app is in the foreground, which activities exist and whether
 * the screen is on, passing each change to registered ActivityStateListener objects. init must run
 * once with the Application before the activity queries are used. It installs the ActivityTracker
 * lifecycle callbacks and a receiver for screen off, screen on and unlock broadcasts. The tracker
 * counts started activities to decide foreground and background, and a StartStopInterceptor
 * activity can defer its start or skip its stop handling. The tracker also flips playback debug
 * and exposure flags around these transitions.
 */
package com.weibo.planetvideo.framework.appstate;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.heytap.mcssdk.utils.LogUtil;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.utils.SchemeUtils;
import com.weibo.planetvideo.video.playback.PlaybackConfig;
import com.weibo.planetvideo.video.playback2.VideoUnmuteSettings;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class AppState {

    private Context appContext;
    public ActivityTracker activityTracker;

    /**
     * Listeners are called in the order they were added; null entries are skipped, and a listener
     * added twice is called twice.
     */
    private List<ActivityStateListener> listeners = new ArrayList<>();

    private BroadcastReceiver screenReceiver;
    private KeyguardManager keyguardManager;
    private boolean screenOn; // 是否屏幕被点亮
    /**
     * Only set from outside through setStartedByThirdParty; the tracker just logs it.
     */
    private boolean startedByThirdParty;

    private AppState() {}

    private static AppState instance;

    /**
     * Created lazily on the first call.
     */
    public static AppState getInstance() {
        if (instance == null) {
            instance = new AppState();
        }
        return instance;
    }

    public void init(Application application) {
        appContext = application.getApplicationContext();
        activityTracker = new ActivityTracker();
        try {
            // If this fails, the manager stays null and screen-on broadcasts never set screenOn;
            // only an unlock does.
            keyguardManager = (KeyguardManager) application.getSystemService(Context.KEYGUARD_SERVICE);
        } catch (Exception e) {
            LogUtil.e("AppState", e);
        }
        // Activities created before this call are never seen by the tracker.
        application.registerActivityLifecycleCallbacks(activityTracker);
        registerScreenReceiver(appContext);
    }

    private void registerScreenReceiver(Context context) {
        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver();
        }
        IntentFilter screenFilter = new IntentFilter();
        // 锁屏
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // 亮屏
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        // 解锁
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered on the application context so the receiver is tied to the process rather than
        // to any one activity.
        context.registerReceiver(screenReceiver, screenFilter);
    }

    public void addListener(ActivityStateListener listener) {
        listeners.add(listener);
    }

    private void notifyForeground(WeakReference<Activity> activity) {
        for (ActivityStateListener listener : listeners) {
            if (listener != null) {
                listener.onForeground(activity);
            }
        }
    }

    private void notifyActivityStarted(WeakReference<Activity> activity) {
        for (ActivityStateListener listener : listeners) {
            if (listener != null) {
                listener.onActivityStarted(activity);
            }
        }
    }

    private void notifyActivityStopped(WeakReference<Activity> activity) {
        for (ActivityStateListener listener : listeners) {
            if (listener != null) {
                listener.onActivityStopped(activity);
            }
        }
    }

    private void notifyBackground(WeakReference<Activity> activity) {
        for (ActivityStateListener listener : listeners) {
            if (listener != null) {
                listener.onBackground(activity);
            }
        }
    }

    private void notifyScreenOn() {
        for (ActivityStateListener listener : listeners) {
            if (listener != null) {
                listener.onScreenOn();
            }
        }
    }

    private void notifyScreenOff() {
        for (ActivityStateListener listener : listeners) {
            if (listener != null) {
                listener.onScreenOff();
            }
        }
    }

    private void notifyUserPresent() {
        for (ActivityStateListener listener : listeners) {
            if (listener != null) {
                listener.onUserPresent();
            }
        }
    }

    /**
     * Returns the tracker's own list, so it reflects later creations and destructions; init must
     * have run first.
     */
    public List<Activity> getActivities() {
        return activityTracker.activities;
    }

    public Activity getTopActivity() {
        return activityTracker.getTopActivity();
    }

    /**
     * The only query that tolerates init not having run, reporting false in that case.
     */
    public boolean isAppForeground() {
        if (activityTracker == null) {
            return false;
        }
        return activityTracker.isForeground();
    }

    public boolean isScreenOn() {
        return screenOn;
    }

    public boolean isStartedByThirdParty() {
        return startedByThirdParty;
    }

    public void setStartedByThirdParty(boolean startedByThirdParty) {
        this.startedByThirdParty = startedByThirdParty;
    }

    public class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * startedCount counts started-but-not-stopped activities of every kind, including
         * interceptors and scheme dispatch ones. activities holds created-but-not-destroyed
         * activities in creation order, except scheme dispatch activities.
         */
        private volatile int startedCount = 0;
        private volatile int activityCount = 0;
        private volatile ArrayList<Activity> activities = new ArrayList<>();
        private volatile boolean startNotified;
        private volatile boolean foreground;

        private void addActivity(Activity activity) {
            // Scheme dispatch activities are left out here and in removeActivity, so they never
            // become the top activity.
            if (SchemeUtils.isSchemeDispatchActivity(activity)) {
                return;
            }
            activities.add(activity);
            activityCount++;
        }

        private void removeActivity(Activity activity) {
            if (SchemeUtils.isSchemeDispatchActivity(activity)) {
                return;
            }
            activities.remove(activity);
            activityCount--;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            LogUtils.log("PlanetAppState", "onActivityCreated:" + activity.getClass().getSimpleName());
            addActivity(activity);
            if (SchemeUtils.isSchemeDispatchActivity(activity)) {
                LogUtils.log("PlanetAppState", "mIsStartByThird1\uff1a" + startedByThirdParty);
            } else {
                LogUtils.log("PlanetAppState", "mIsStartByThird2\uff1a" + startedByThirdParty);
            }
            LogUtils.log("PlanetAppState", "mIsStartByThird=" + startedByThirdParty + " ,activity:" + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStarted(Activity activity) {
            LogUtils.log("PlanetAppState", "onActivityStarted:" + activity.getClass().getSimpleName());
            // Counted before the interceptor check, so a deferred start still stays matched with
            // its later stop.
            startedCount++;
            if (activity instanceof StartStopInterceptor) {
                StartStopInterceptor interceptor = (StartStopInterceptor) activity;
                // A deferred start runs the activity's own start work and skips every notification
                // for this start.
                if (interceptor.isStartDeferred()) {
                    interceptor.runDeferredStart();
                    return;
                }
            }

            WeakReference<Activity> current = new WeakReference<>(activity);
            // foreground flips to true on the first start after being in the background, so
            // onActivityStarted goes out once per foreground period.
            if (!foreground) {
                foreground = true;
                notifyActivityStarted(current);
            }
            // onForeground waits for the first started activity that is neither a splash/common
            // nor a scheme entry activity, and startNotified keeps it to once until a matching
            // stop clears it. Example: launching through a splash screen into a main screen sends
            // onActivityStarted on the splash start and onForeground only when the main screen
            // starts.
            if (!startNotified
                    && !SchemeUtils.isSplashOrCommonActivity(activity)
                    && !SchemeUtils.isSchemeEntryActivity(activity)) {
                startNotified = true;
                notifyForeground(current);
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtils.log("PlanetAppState", "onActivityResumed:" + activity.getClass().getSimpleName());
            // Playback debug and exposure logging turn off whenever any activity resumes and turn
            // back on when the app fully stops.
            PlaybackConfig.debugEnabled = false;
            PlaybackConfig.exposureLogEnabled = false;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogUtils.log("PlanetAppState", "onActivityPaused:" + activity.getClass().getSimpleName());
        }

        @Override
        public void onActivityStopped(Activity activity) {
            LogUtils.log("PlanetAppState", "onActivityStopped:" + activity.getClass().getSimpleName());
            // Decremented before the interceptor check, so the count stays matched with starts.
            startedCount--;
            if (activity instanceof StartStopInterceptor) {
                StartStopInterceptor interceptor = (StartStopInterceptor) activity;
                // A skipped stop returns before the background check, so reaching zero here sends
                // no onBackground and leaves foreground true.
                if (interceptor.isStopSkipped()) {
                    return;
                }
            }
            WeakReference<Activity> current = new WeakReference<>(activity);
            // Only the last stop means going to the background: with A and B started, stopping A
            // leaves 1 and does nothing, and stopping B reaches 0.
            if (startedCount == 0) {
                foreground = false;
                notifyBackground(current);
                // The stop notice, the unmute reset and the flag changes need onForeground to have
                // been sent and the last stopped activity to be neither a scheme entry nor a
                // splash/common one; otherwise startNotified stays set.
                if (startNotified
                        && !SchemeUtils.isSchemeEntryActivity(activity)
                        && !SchemeUtils.isSplashOrCommonActivity(activity)) {
                    startNotified = false;
                    notifyActivityStopped(current);
                    VideoUnmuteSettings.setVideoUnmute(false);
                    PlaybackConfig.debugEnabled = true;
                    PlaybackConfig.exposureLogEnabled = true;
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            removeActivity(activity);
        }

        public boolean isForeground() {
            return foreground;
        }

        /**
         * The top activity is the most recently created one still alive, or null when there are
         * none.
         */
        private Activity getTopActivity() {
            if (activities.size() > 0) {
                return activities.get(activities.size() - 1);
            }
            return null;
        }
    }

    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                screenOn = false;
                notifyScreenOff();
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                // 处于锁屏状态时不算屏幕被点亮，解锁后才算屏幕被点亮
                if (keyguardManager != null && !keyguardManager.inKeyguardRestrictedInputMode()) {
                    screenOn = true;
                }
                // Listeners get onScreenOn even while locked, when screenOn may still be false.
                notifyScreenOn();
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                // Unlocking always counts as the screen being on, whatever the keyguard reports.
                screenOn = true;
                notifyUserPresent();
            }
        }
    }

    /**
     * Lets an activity opt out of the tracker's start or stop handling; both checks run after
     * startedCount has already changed.
     */
    public interface StartStopInterceptor {
        boolean isStartDeferred();

        boolean isStopSkipped();

        void runDeferredStart();
    }
}
