package com.weibo.planetvideo.framework.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 *
 * 可取消Toast
 *
 *
 */
public final class ToastUtils {

    /**
     * showShortAsync posts here, so it can be called from any thread; the other show methods touch
     * the Toast directly and belong on the main thread.
     */
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static Toast toast;
    /**
     * cancelPrevious is always true, so each show cancels and drops the old toast and builds a new
     * one; the setText branch is reached only if this becomes false.
     */
    private static boolean cancelPrevious = true;

    /**
     * @param s       内容
     */
    public static void showShortAsync(final CharSequence s) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showToast(s, Toast.LENGTH_SHORT);
            }
        });
    }

    public static void showShort(CharSequence s) {
        showToast(s, Toast.LENGTH_SHORT);
    }

    public static void showShortRes(int resId) {
        showResText(resId, Toast.LENGTH_SHORT);
    }

    public static void showShortResFormat(int resId, Object... args) {
        showResFormat(resId, Toast.LENGTH_SHORT, args);
    }

    public static void showShortFormat(String text, Object... args) {
        showFormat(text, Toast.LENGTH_SHORT, args);
    }

    public static void showLong(CharSequence s) {
        showToast(s, Toast.LENGTH_LONG);
    }

    public static void showLongRes(int resId) {
        showResText(resId, Toast.LENGTH_LONG);
    }

    private static void showResText(int resId, int duration) {
        showToast(AppHelper.getAppContext().getResources().getText(resId).toString(), duration);
    }

    private static void showResFormat(int resId, int duration, Object... args) {
        // String.format uses the default locale.
        showToast(String.format(AppHelper.getAppContext().getResources().getString(resId), args), duration);
    }

    private static void showFormat(String text, int duration, Object... args) {
        showToast(String.format(text, args), duration);
    }

    private static void showToast(CharSequence s, int duration) {
        if (cancelPrevious) {
            cancelToast();
        }
        if (toast == null) {
            toast = Toast.makeText(AppHelper.getAppContext(), s, duration);
        } else {
            toast.setText(s);
            toast.setDuration(duration);
        }
        toast.show();
    }

    public static void cancelToast() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }

}
