/*
 * ScrollView with a lock flag. When locked, it neither intercepts nor handles touches, so a child
 * such as a multi-line input gets the whole gesture; when unlocked it behaves as a normal
 * ScrollView.
 */
package com.weibo.planetvideo.composer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * ScrollView whose scrolling can be locked while a child, such as a multi-line input, takes the
 * touch events.
 */
public class InterceptTouchScrollView extends ScrollView {
    private boolean scrollLocked;

    public InterceptTouchScrollView(Context context) {
        super(context);
    }

    public InterceptTouchScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptTouchScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollLocked(boolean locked) {
        scrollLocked = locked;
    }

    public boolean isScrollLocked() {
        return scrollLocked;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Not intercepting leaves the events with the child that is being touched.
        if (scrollLocked) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false here also stops the ScrollView from scrolling on events that reach it
        // directly.
        if (scrollLocked) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
