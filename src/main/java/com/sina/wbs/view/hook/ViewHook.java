/*
 * Callbacks a web view can forward its view events to, each call carrying the SdkMarker of the
 * view involved; touch, generic-motion and overscroll callbacks return a boolean result to the
 * caller.
 */
package com.sina.wbs.view.hook;

import android.content.res.Configuration;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.sina.wbs.api.SdkMarker;

public interface ViewHook {

    void onAttached(SdkMarker marker);

    void onDetached(SdkMarker marker);

    boolean onInterceptTouchEvent(MotionEvent event, SdkMarker marker);

    boolean onTouchEvent(MotionEvent event, SdkMarker marker);

    void onStart(SdkMarker marker);

    void onStop(SdkMarker marker);

    void onDraw(Canvas canvas, SdkMarker marker);

    boolean onGenericMotionEvent(MotionEvent event, SdkMarker marker);

    boolean onOverScrollRange(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, SdkMarker marker);

    /**
     * There are two onScrollChanged overloads: this one takes clamp flags like onOverScrolled,
     * while the one below takes the new and old scroll positions as View.onScrollChanged does.
     */
    void onScrollChanged(int newScrollX, int newScrollY, boolean clampedX, boolean clampedY, SdkMarker marker);

    void onConfigurationChanged(Configuration newConfig, SdkMarker marker);

    void onLayout(int left, int top, int right, int bottom, SdkMarker marker);

    /**
     * Parameters match View.overScrollBy, with the marker appended.
     */
    boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, SdkMarker marker);

    void onScrollChanged(int l, int t, int oldl, int oldt, SdkMarker marker);

    void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, SdkMarker marker);

    void computeScroll(SdkMarker marker);

    boolean dispatchTouchEvent(MotionEvent event, SdkMarker marker);

    void invalidate(SdkMarker marker);

    void draw(Canvas canvas, SdkMarker marker);

    void requestLayout(SdkMarker marker);

    void destroy(SdkMarker marker);
}
