/*
 * Keeps one process-wide monitor that tells observers whether the app is in the foreground (true)
 * or the background (false). init stores the context and creates the GroundStateObservable that
 * holds the observers. It then wires two sources into that observable: activity lifecycle
 * callbacks that count started activities, and a broadcast receiver for screen, unlock and
 * user-switch events. Both sources go through the static notifyState to notifyObservers, and from
 * there to every registered GroundStateObserver. init must run before addObserver, removeObserver
 * or release, because those use the observable it creates; release drops all observers and
 * unregisters both sources.
 */
package com.sina.weibo.core;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.weibo.core.utils.Utils;
import com.sina.weibo.core.utils.LogUtil;

public class GroundStateMonitor {
    /**
     * Robust hook read by every PatchProxy.isSupport check in this class; when a check claims the
     * call, accessDispatch handles it and the method's own body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private static final String TAG = "GroundStateMonitor";
    private GroundStateObservable observable = null;
    private Context context;
    private BroadcastReceiver receiver = null;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks = null;

    /**
     * Entry used by both anonymous listeners to reach notifyObservers on the outer monitor; true
     * means foreground, false means background.
     */
    public static void notifyState(GroundStateMonitor groundStateMonitor, boolean state) {
        groundStateMonitor.notifyObservers(state);
    }

    private GroundStateMonitor() {
    }

    private static volatile GroundStateMonitor instance;

    /**
     * Double-checked locking: the volatile field lets later readers see a fully built instance
     * without locking, and the second null check inside the lock stops two threads from each
     * creating one.
     */
    public static GroundStateMonitor getInstance() {
        if (PatchProxy.isSupport(new Object[0], null, changeQuickRedirect, true, 9, new Class[0], GroundStateMonitor.class)) {
            return (GroundStateMonitor) PatchProxy.accessDispatch(new Object[0], null, changeQuickRedirect, true, 9, new Class[0], GroundStateMonitor.class);
        }
        if (instance == null) {
            synchronized (GroundStateMonitor.class) {
                if (instance == null) {
                    instance = new GroundStateMonitor();
                }
            }
        }
        return instance;
    }

    /**
     * The context must be an Application, because registerActivityCallbacks and release cast the
     * stored field to Application.
     */
    public void init(Context context) {
        if (PatchProxy.isSupport(new Object[]{context}, this, changeQuickRedirect, false, 10, new Class[]{Context.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context}, this, changeQuickRedirect, false, 10, new Class[]{Context.class}, Void.TYPE);
            return;
        }
        // Must be set before registerActivityCallbacks runs, since that method casts this field
        // rather than its argument.
        this.context = context;
        // The observable is created before either source is registered, so a callback that fires
        // at once already has somewhere to deliver.
        this.observable = new GroundStateObservable(context);
        registerActivityCallbacks(context);
        registerScreenReceiver(context);
    }

    public void addObserver(GroundStateObserver observer) {
        if (PatchProxy.isSupport(new Object[]{observer}, this, changeQuickRedirect, false, 11, new Class[]{GroundStateObserver.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{observer}, this, changeQuickRedirect, false, 11, new Class[]{GroundStateObserver.class}, Void.TYPE);
            return;
        }
        this.observable.addObserver(observer);
    }

    public void removeObserver(GroundStateObserver observer) {
        if (PatchProxy.isSupport(new Object[]{observer}, this, changeQuickRedirect, false, 12, new Class[]{GroundStateObserver.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{observer}, this, changeQuickRedirect, false, 12, new Class[]{GroundStateObserver.class}, Void.TYPE);
            return;
        }
        observable.deleteObserver(observer);
    }

    /**
     * Needs the same context that init stored, because the receiver and the lifecycle callbacks
     * were registered on it.
     */
    public void release() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 13, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 13, new Class[0], Void.TYPE);
            return;
        }
        this.observable.deleteObservers();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            ((Application) context).unregisterActivityLifecycleCallbacks(this.lifecycleCallbacks);
        }
        if (this.receiver != null) {
            context.unregisterReceiver(this.receiver);
            // Clearing the field makes a second release skip unregisterReceiver, which throws
            // IllegalArgumentException for a receiver that is no longer registered.
            this.receiver = null;
        }
    }

    private void notifyObservers(boolean state) {
        // The boolean is boxed as a Byte of 1 or 0 for the PatchProxy argument array.
        if (PatchProxy.isSupport(new Object[]{new Byte(state ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 14, new Class[]{Boolean.TYPE}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{new Byte(state ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 14, new Class[]{Boolean.TYPE}, Void.TYPE);
            return;
        }
        // Exceptions from observers are logged and swallowed here, so a failing observer never
        // propagates into the broadcast receiver or the lifecycle callback that triggered it.
        try {
            observable.notifyObservers(state);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    private void registerScreenReceiver(Context context) {
        if (PatchProxy.isSupport(new Object[]{context}, this, changeQuickRedirect, false, 15, new Class[]{Context.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context}, this, changeQuickRedirect, false, 15, new Class[]{Context.class}, Void.TYPE);
            return;
        }
        this.receiver = new BroadcastReceiver() {
            public static ChangeQuickRedirect changeQuickRedirect;
            private KeyguardManager keyguardManager = null;

            @Override 
            public void onReceive(Context context, Intent intent) {
                if (PatchProxy.isSupport(new Object[]{context, intent}, this, changeQuickRedirect, false, 6, new Class[]{Context.class, Intent.class}, Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[]{context, intent}, this, changeQuickRedirect, false, 6, new Class[]{Context.class, Intent.class}, Void.TYPE);
                    return;
                }
                // Looked up lazily on the first broadcast and reused afterwards;
                // isScreenOnOrUnlock depends on it being set before it runs.
                if (keyguardManager == null) {
                    keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
                }
                // Foreground is reported only for an on or unlock event while
                // Utils.isAppInForeground also agrees. Other actions report nothing: for example,
                // USER_PRESENT while the keyguard still restricts input fails both checks, so no
                // notification is sent.
                if (isScreenOnOrUnlock(intent) && Utils.isAppInForeground(context)) {
                    notifyState(GroundStateMonitor.this, true);
                } else if (isScreenOff(intent)) {
                    notifyState(GroundStateMonitor.this, false);
                }
            }

            private boolean isScreenOnOrUnlock(Intent intent) {
                if (PatchProxy.isSupport(new Object[]{intent}, this, changeQuickRedirect, false, 7, new Class[]{Intent.class}, Boolean.TYPE)) {
                    return ((Boolean) PatchProxy.accessDispatch(new Object[]{intent}, this, changeQuickRedirect, false, 7, new Class[]{Intent.class}, Boolean.TYPE)).booleanValue();
                }
                String action = intent.getAction();
                // SCREEN_ON counts on its own, but USER_PRESENT counts only once the keyguard no
                // longer restricts input.
                if (Intent.ACTION_SCREEN_ON.equals(action) || (Intent.ACTION_USER_PRESENT.equals(action) && !keyguardManager.inKeyguardRestrictedInputMode())) {
                    return true;
                }
                return Intent.ACTION_USER_FOREGROUND.equals(action) || Intent.ACTION_USER_INITIALIZE.equals(action);
            }

            private boolean isScreenOff(Intent intent) {
                if (PatchProxy.isSupport(new Object[]{intent}, this, changeQuickRedirect, false, 8, new Class[]{Intent.class}, Boolean.TYPE)) {
                    return ((Boolean) PatchProxy.accessDispatch(new Object[]{intent}, this, changeQuickRedirect, false, 8, new Class[]{Intent.class}, Boolean.TYPE)).booleanValue();
                }
                String action = intent.getAction();
                // Either the screen turning off or a switch away from this user reports
                // background.
                return Intent.ACTION_SCREEN_OFF.equals(action) || Intent.ACTION_USER_BACKGROUND.equals(action);
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // The three user-switch actions are added only from API 17 on; below that, only screen and
        // unlock events arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            filter.addAction(Intent.ACTION_USER_BACKGROUND);
            filter.addAction(Intent.ACTION_USER_FOREGROUND);
            filter.addAction(Intent.ACTION_USER_INITIALIZE);
        }
        context.registerReceiver(receiver, filter);
    }

    private void registerActivityCallbacks(Context context) {
        if (PatchProxy.isSupport(new Object[]{context}, this, changeQuickRedirect, false, 16, new Class[]{Context.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{context}, this, changeQuickRedirect, false, 16, new Class[]{Context.class}, Void.TYPE);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            LogUtil.e(TAG, "android API < 14,not support the registerActivityLifecycleCallbacks");
        } else {
            // Counts started activities to tell when the app enters or leaves the foreground
            this.lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
                public static ChangeQuickRedirect changeQuickRedirect;
                private int activityCount = 0;
                private boolean started = false;

                @Override 
                public void onActivityStarted(Activity activity) {
                    if (PatchProxy.isSupport(new Object[]{activity}, this, changeQuickRedirect, false, 2, new Class[]{Activity.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{activity}, this, changeQuickRedirect, false, 2, new Class[]{Activity.class}, Void.TYPE);
                        return;
                    }
                    activityCount++;
                    // The started flag sends true only once for each foreground stretch. For
                    // example, A starts (count 1, notify true), then B starts (count 2, no
                    // notify), then A stops (count 1), then B stops (count 0, notify false and
                    // reset started).
                    if (!started) {
                        started = true;
                        notifyState(GroundStateMonitor.this, true);
                    }
                }

                @Override 
                public void onActivityStopped(Activity activity) {
                    if (PatchProxy.isSupport(new Object[]{activity}, this, changeQuickRedirect, false, 3, new Class[]{Activity.class}, Void.TYPE)) {
                        PatchProxy.accessDispatch(new Object[]{activity}, this, changeQuickRedirect, false, 3, new Class[]{Activity.class}, Void.TYPE);
                        return;
                    }
                    activityCount--;
                    if (activityCount == 0) {
                        started = false;
                        notifyState(GroundStateMonitor.this, false);
                    }
                }

                // The remaining lifecycle events are ignored; only start and stop affect the
                // count.
                @Override 
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                }

                @Override 
                public void onActivityResumed(Activity activity) {
                }

                @Override 
                public void onActivityPaused(Activity activity) {
                }

                @Override 
                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }

                @Override 
                public void onActivityDestroyed(Activity activity) {
                }
            };
            ((Application) this.context).registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }
}
