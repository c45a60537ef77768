/*
 * Installs a touch listener that dims a view to the given alpha when pressed and restores full
 * opacity on release or cancel; a null view is ignored.
 */
package com.weibo.planetvideo.composer.util;

import android.view.MotionEvent;
import android.view.View;

/**
 * 给一个View增加触摸时透明变化的效果
 */

public class TouchAlphaHelper {

    public static void setTouchAlpha(View view, final float alpha) {
        if (null == view) {
            return;
        }
        // Replaces any OnTouchListener already set on the view.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        v.setAlpha(alpha);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        v.setAlpha(1f);
                        break;
                }
                // Returning false leaves the event unconsumed, so the view's own click and press
                // handling still runs.
                return false;
            }
        });
    }
}
