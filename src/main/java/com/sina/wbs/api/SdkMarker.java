/*
 * Declares methods named super_ plus an Android View method name, each taking the same parameters
 * as that View method. They cover over-scroll, scroll change, compute-scroll, touch dispatch and
 * intercept, invalidate, draw, configuration change, layout request and destroy. getView returns
 * the View these calls concern, and implementers supply every body.
 */
package com.sina.wbs.api;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;

/**
 * 标记接口
 */
public interface SdkMarker {
    boolean super_overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY,
                               int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent);

    void super_onScrollChanged(int l, int t, int oldl, int oldt);

    void super_computeScroll();

    boolean super_dispatchTouchEvent(MotionEvent ev);

    void super_invalidate();

    boolean super_onInterceptTouchEvent(MotionEvent ev);

    void super_onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY);

    boolean super_onTouchEvent(MotionEvent event);

    void super_draw(Canvas canvas);

    void super_onConfigurationChanged(Configuration newConfig);

    void super_requestLayout();

    void super_destroy();

    View getView();
}
