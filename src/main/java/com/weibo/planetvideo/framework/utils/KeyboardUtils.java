package com.weibo.planetvideo.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {


    /**
     * Rounds to nearest: 10 dp at density 2.75 gives 28, while dipToPx truncates the same input to
     * 27.
     */
    public static int dpToPx(float dp) {
        final float scale = AppHelper.getAppContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    public static int dipToPx(Context context, int dipValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dipValue * scale);
    }


    private static int[] sequence = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6,3, 7, 9, 10, 5, 8, 4, 2};

    /**
     * Uses a 500 ms default delay.
     */
    public static void showKeyboard(final EditText editText) {
        showKeyboardDelayed(editText, 500);
    }

    /**
     * Focus is taken at once, but the keyboard is shown only after the delay. new Handler() binds
     * to the calling thread's Looper, so call this from a Looper thread; every exception is
     * swallowed.
     */
    public static void showKeyboardDelayed(final EditText editText, long delayMillis) {
        try {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    try {
                        InputMethodManager inputManager = (InputMethodManager) editText
                                .getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        inputManager.showSoftInput(editText, 0);
                    } catch (Exception e) {
                    }
                }

            }, delayMillis);
        } catch (Exception e) {
        }
    }

    public static void hideKeyboard(final EditText editText) {
        try {
            InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        } catch (Exception e) {
        }
    }

    public static void hideActivityKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides only when the IME is active and a focused view with a window token exists.
        if (imm.isActive()) {
            if (null != activity.getCurrentFocus() && null != activity.getCurrentFocus().getWindowToken())
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // Width in pixels of the default display in its current orientation.
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

}
