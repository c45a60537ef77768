/*
 * Detects soft keyboard height by comparing the decor view's bottom with the window's visible
 * frame on each global layout pass. It reports to a listener only when the measured height
 * changes.
 */
package com.weibo.planetvideo.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.weibo.planetvideo.framework.utils.DisplayUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;

public final class KeyboardUtils {
    /**
     * Baseline of covered height from system bars only, shared by every window that uses this
     * class.
     */
    private static int lastInvisibleHeight;

    /**
     * Example: with a bar sum of 200 and a baseline of 120, a covered height of 900 returns 780,
     * while 150 returns 0 and becomes the new baseline.
     */
    private static int getInvisibleHeight(Window window) {
        View decorView = window.getDecorView();
        Rect outRect = new Rect();
        decorView.getWindowVisibleDisplayFrame(outRect);
        
        LogUtils.log("KeyboardUtils", "getDecorViewInvisibleHeight: " + (decorView.getBottom() - outRect.bottom));

        int diff = decorView.getBottom() - outRect.bottom;
        int invisibleHeight = Math.abs(diff);
        // Heights up to the system bars are not the keyboard; remember them as the baseline
        if (invisibleHeight <= DisplayUtils.getStatusBarHeight(window.getContext()) + DisplayUtils.getNavigationBarHeight(window.getContext())) {
            lastInvisibleHeight = invisibleHeight;
            return 0;
        }
        return invisibleHeight - lastInvisibleHeight;
    }

    public static void addKeyboardListener(final Activity activity, final OnKeyboardHeightListener listener) {
        addKeyboardListener(activity.getWindow(), listener);
    }

    public static void addKeyboardListener(final Window window, final OnKeyboardHeightListener listener) {
        int softInputModel = window.getAttributes().flags;
        if ((softInputModel & WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS) != 0) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        FrameLayout contentView = (FrameLayout) window.findViewById(android.R.id.content);
        // The first measurement is taken here but not reported; it is held in a one-element array
        // because the anonymous listener must update it.
        final int[] invisibleHeight = {getInvisibleHeight(window)};
        final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = getInvisibleHeight(window);
                if (invisibleHeight[0] != height) {
                    listener.onHeightChanged(height);
                    invisibleHeight[0] = height;
                }
            }
        };
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // Key -8 is where removeKeyboardListener looks for this listener, so both methods must use
        // the same key.
        contentView.setTag(-8, layoutListener);
    }

    /**
     * Does nothing if no listener was stored under key -8. Removal happens only on Jelly Bean and
     * later.
     */
    public static void removeKeyboardListener(final Window window) {
        FrameLayout contentView = (FrameLayout) window.findViewById(android.R.id.content);
        Object object = contentView.getTag(-8);
        if (object instanceof ViewTreeObserver.OnGlobalLayoutListener) {
            ViewTreeObserver.OnGlobalLayoutListener layoutListener = (ViewTreeObserver.OnGlobalLayoutListener) object;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
        }
    }

    public interface OnKeyboardHeightListener {
        void onHeightChanged(int height);
    }
}
