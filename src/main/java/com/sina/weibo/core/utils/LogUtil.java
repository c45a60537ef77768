/*
 * Wrapper over android.util.Log that is silent until a static flag is switched on. When enabled,
 * each message is prefixed with the calling code's file name, line number and method name, read
 * from the current thread's stack, so output looks like "FileUtils.java(79) getModule: <msg>".
 */
package com.sina.weibo.core.utils;

import android.util.Log;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public final class LogUtil {

    /**
     * Hot-patch hook consulted by d, i and e, each under its own method index.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * False by default, so d, i and e print nothing until setLoggerEnable(true) is called.
     */
    private static boolean sIsLogEnable;

    /**
     * Has no PatchProxy check; the new value applies to every later d, i or e call.
     */
    public static void setLoggerEnable(boolean isLogEnable) {
        sIsLogEnable = isLogEnable;
    }

    public static void d(String tag, String msg) {
        if (PatchProxy.isSupport(new Object[]{tag, msg}, null, changeQuickRedirect, true, 169, new Class[]{String.class, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{tag, msg}, null, changeQuickRedirect, true, 169, new Class[]{String.class, String.class}, Void.TYPE);
        } else if (sIsLogEnable) {
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            // Index 3 is taken as the caller's frame. The depth holds only when d is called
            // directly from the code being tagged; routing it through another helper would report
            // that helper instead.
            StackTraceElement trace = traces[3];
            String logMsg = trace.getFileName() + "(" + trace.getLineNumber() + ") " + trace.getMethodName();
            Log.d(tag, logMsg + ": " + msg);
        }
    }

    public static void i(String tag, String msg) {
        if (PatchProxy.isSupport(new Object[]{tag, msg}, null, changeQuickRedirect, true, 170, new Class[]{String.class, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{tag, msg}, null, changeQuickRedirect, true, 170, new Class[]{String.class, String.class}, Void.TYPE);
        } else if (sIsLogEnable) {
            // Same caller lookup and formatting as d, written at info level.
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            StackTraceElement trace = traces[3];
            String logMsg = trace.getFileName() + "(" + trace.getLineNumber() + ") " + trace.getMethodName();
            Log.i(tag, logMsg + ": " + msg);
        }
    }

    public static void e(String tag, String msg) {
        if (PatchProxy.isSupport(new Object[]{tag, msg}, null, changeQuickRedirect, true, 171, new Class[]{String.class, String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{tag, msg}, null, changeQuickRedirect, true, 171, new Class[]{String.class, String.class}, Void.TYPE);
        } else if (sIsLogEnable) {
            // Same caller lookup and formatting as d, written at error level.
            StackTraceElement[] traces = Thread.currentThread().getStackTrace();
            StackTraceElement trace = traces[3];
            String logMsg = trace.getFileName() + "(" + trace.getLineNumber() + ") " + trace.getMethodName();
            Log.e(tag, logMsg + ": " + msg);
        }
    }
}
