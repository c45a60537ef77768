/*
 * Static helpers for web views: reading a query parameter only from hierarchical URIs, calling
 * methods and reading fields by reflection, and thin wrappers over JavaScript evaluation and
 * interface removal. Each reflective helper catches its listed reflection exceptions, logs them
 * through LogUtils and carries on. A missing method or field therefore turns into a no-op, a null
 * or a false result rather than an exception. enableWebDebugging uses this path to pass the debug
 * switch to the static web contents debugging setter.
 */
package com.weibo.planetvideo.browser.util;

import android.net.Uri;

import com.sina.wbs.webkit.ValueCallback;
import com.sina.wbs.webkit.WebView;
import com.weibo.planetvideo.framework.theme.YttriumSwitch;
import com.weibo.planetvideo.framework.utils.LogUtils;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;

public class WebViewUtils {

    /**
     * Returns null for a null or opaque URI such as mailto:x, because getQueryParameter throws on
     * non-hierarchical URIs; otherwise it returns the decoded value, or null when the key is
     * absent.
     */
    public static String getQueryParam(Uri uri, String param) {
        String result = null;

        if (uri != null && uri.isHierarchical()) {
            result = uri.getQueryParameter(param);
        }

        return result;
    }

    /**
     * Looks up a public no-arg method on the subject's runtime class, inherited ones included, and
     * calls it; subject must be non-null, since a NullPointerException from getClass is not among
     * the caught types.
     */
    public static void invokeNoArgMethod(Object subject, String methodName) {
        try {
            subject.getClass().getMethod(methodName)
                    .invoke(subject);
        } catch (SecurityException e) {
            LogUtils.logException(e);
        } catch (NoSuchMethodException e) {
            LogUtils.logException(e);
        } catch (IllegalArgumentException e) {
            LogUtils.logException(e);
        } catch (IllegalAccessException e) {
            LogUtils.logException(e);
        } catch (InvocationTargetException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Same lookup for a public method taking a primitive boolean; a method declared with a Boolean
     * parameter does not match and only a NoSuchMethodException is logged.
     */
    public static void invokeBooleanMethod(Object subject, String methodName, boolean value) {
        try {
            subject.getClass().getMethod(methodName, boolean.class).invoke(subject, value);
        } catch (SecurityException e) {
            LogUtils.logException(e);
        } catch (NoSuchMethodException e) {
            LogUtils.logException(e);
        } catch (IllegalArgumentException e) {
            LogUtils.logException(e);
        } catch (IllegalAccessException e) {
            LogUtils.logException(e);
        } catch (InvocationTargetException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * Passes null as the receiver, which reflection ignores for static methods.
     */
    public static void invokeStaticMethod(Class<?> clazz, String methodName) {
        try {
            clazz.getMethod(methodName).invoke(null);
        } catch (SecurityException e) {
            LogUtils.logException(e);
        } catch (NoSuchMethodException e) {
            LogUtils.logException(e);
        } catch (IllegalArgumentException e) {
            LogUtils.logException(e);
        } catch (IllegalAccessException e) {
            LogUtils.logException(e);
        } catch (InvocationTargetException e) {
            LogUtils.logException(e);
        }
    }

    /**
     * True means only that the method was found and returned normally; any caught reflection
     * exception flips it to false.
     */
    public static boolean invokeStaticBooleanMethod(Class<?> clazz, String methodName, boolean value) {
        boolean result = true;
        try {
            clazz.getMethod(methodName, boolean.class).invoke(null, value);
        } catch (SecurityException e) {
            result = false;
            LogUtils.logException(e);
        } catch (NoSuchMethodException e) {
            result = false;
            LogUtils.logException(e);
        } catch (IllegalArgumentException e) {
            result = false;
            LogUtils.logException(e);
        } catch (IllegalAccessException e) {
            result = false;
            LogUtils.logException(e);
        } catch (InvocationTargetException e) {
            result = false;
            LogUtils.logException(e);
        }
        return result;
    }

    public static void enableWebDebugging() {
        // If the static setter cannot be found, the failure is logged and the false result is
        // dropped.
        invokeStaticBooleanMethod(WebView.class, "setWebContentsDebuggingEnabled", shouldEnableDebug());
    }

    public static boolean shouldEnableDebug() {
        return YttriumSwitch.isDebugEnabled();
    }

    /**
     * The field is looked up on the wrapper WebView class itself, not on the subject's runtime
     * class, so fields of subclasses or of its superclasses are not found. setAccessible lifts the
     * access check, and any caught failure yields null.
     */
    public static Object getPrivateField(Object subject, String fieldName) {
        Object value = null;
        try {
            Field field = WebView.class.getDeclaredField(fieldName);
            field.setAccessible(true);
            value = field.get(subject);
        } catch (SecurityException se) {
            LogUtils.logException(se);
        } catch (NoSuchFieldException e) {
            LogUtils.logException(e);
        } catch (IllegalArgumentException e) {
            LogUtils.logException(e);
        } catch (IllegalAccessException e) {
            LogUtils.logException(e);
        } catch (ClassCastException e) {
            LogUtils.logException(e);
        }
        return value;
    }

    /**
     * Yields the method's return value, null for void methods, and also null when lookup or
     * invocation fails; callers cannot tell these cases apart.
     */
    public static Object invokeMethod(Object subject, String methodName, Class<?>[] paramsType, Object[] args) {
        Object result = null;
        try {
            result = subject.getClass().getMethod(methodName, paramsType).invoke(subject, args);
        } catch (SecurityException e) {
            LogUtils.logException(e);
        } catch (NoSuchMethodException e) {
            LogUtils.logException(e);
        } catch (IllegalArgumentException e) {
            LogUtils.logException(e);
        } catch (IllegalAccessException e) {
            LogUtils.logException(e);
        } catch (InvocationTargetException e) {
            LogUtils.logException(e);
        }
        return result;
    }

    public static void evaluateJs(WebView webview, String script, ValueCallback<String> callback) {
        webview.evaluateJavascript(script, callback);
    }

    public static void removeJsInterface(WebView webView, String interfaceName) {
        webView.removeJavascriptInterface(interfaceName);
    }

}
