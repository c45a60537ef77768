/*
 * Keeps process-wide static references: the Application given to setApplication, which is also
 * passed to AppContext.init, and the last activity given to setActivityContext. getApplication
 * fills a null field from AppContext.getApplication and keeps the result. The application-context
 * and base-context getters go through getApplication and return null while no application is
 * known.
 */
package com.sina.wbs.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * Holds the application the SDK runs in, and the context of the last activity handed in.
 */
public class AppContextHolder {

    private static Application application;
    private static Context activityContext;

    public static void setApplication(Application app) {
        application = app;
        AppContext.init(app);
    }

    public static Application getApplication() {
        // Once an application is found it is stored, so later calls skip the lookup.
        if (application == null) {
            application = AppContext.getApplication();
        }
        return application;
    }

    public static void setActivityContext(Activity activity) {
        activityContext = activity;
    }

    public static Context getActivityContext() {
        return activityContext;
    }

    public static Context getApplicationContext() {
        Application app = getApplication();
        return app == null ? null : app.getApplicationContext();
    }

    public static Context getBaseContext() {
        Application app = getApplication();
        return app == null ? null : app.getBaseContext();
    }

    /**
     * The application the SDK runs in.
     */
    public static Application getContext() {
        return getApplication();
    }
}
