/*
 * Keeps the first non-null application context in a static field for package-wide access through
 * getApplication.
 */
package com.sina.wbs.utils;

import android.app.Application;
import android.content.Context;

/**
 * AppContext - 保存全局的Application
 */
public class AppContext {

    private static Application application;

    /**
     * 初始化当前的Application
     *
     * @param context - 待初始化的上下文
     */
    public static final void init(Context context) {
        // Only the first successful call stores a value; later calls, null contexts and a null
        // application context are ignored.
        if (application != null) {
            return;
        }
        if (context == null) {
            return;
        }
        Context applicationContext = context.getApplicationContext();
        if (applicationContext == null) {
            return;
        }
        application = (Application)applicationContext;
    }

    /**
     * Returns null until init has succeeded.
     */
    protected static Application getApplication() {
        return application;
    }

}
