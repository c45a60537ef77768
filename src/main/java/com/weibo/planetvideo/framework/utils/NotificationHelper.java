/*
 * Lazily creates one shared holder of the system NotificationManager and hands the same instance
 * to every caller.
 */
package com.weibo.planetvideo.framework.utils;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Holds the app's NotificationManager.
 */
public class NotificationHelper {
    private static NotificationHelper instance;
    private final NotificationManager notificationManager;

    private NotificationHelper(Context context) {
        // The service comes from the application context, and no Context is stored.
        notificationManager = (NotificationManager) context.getApplicationContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Synchronized so two first callers cannot create two instances; later calls ignore their
     * context.
     */
    public static synchronized NotificationHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationHelper(context);
        }
        return instance;
    }

    public NotificationManager getNotificationManager() {
        return notificationManager;
    }
}
