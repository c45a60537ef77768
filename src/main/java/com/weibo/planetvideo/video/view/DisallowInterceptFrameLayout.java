/*
 * Frame layout that controls whether its parent may intercept touches, in a mode chosen through
 * setDisallowInterceptMode. Each mode forbids parent interception on the down event. Mode 1 gives
 * the gesture back once the movement is mostly horizontal, mode 2 once it is mostly vertical, and
 * the default mode keeps the parent blocked until up or cancel. It only changes the parent's flag
 * and leaves its own intercept decision to FrameLayout.
 */
package com.weibo.planetvideo.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class DisallowInterceptFrameLayout extends FrameLayout {

    /**
     * Touch position at the last down event, in this view's coordinates, used to measure the drag
     * direction.
     */
    private int mDownX;
    private int mDownY;
    private int mInterceptMode;// 0 按下时禁止父布局拦截  1是水平滑动 2是垂直滑动
    /**
     * Only ever reset to false in the shown code; while it is true, move events are not evaluated.
     */
    private boolean mIntercepting;

    public DisallowInterceptFrameLayout(Context context) {
        super(context);
    }

    public DisallowInterceptFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DisallowInterceptFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Takes effect from the next touch event; any value other than 1 or 2 uses the default
     * behavior.
     */
    public void setDisallowInterceptMode(int mode) {
        this.mInterceptMode = mode;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mInterceptMode == 1) {
            handleHorizontal(ev);
        } else if (mInterceptMode == 2) {
            handleVertical(ev);
        } else {
            handleDefault(ev);
        }
        // The handlers above only change the parent's flag; the intercept result itself comes from
        // FrameLayout.
        return super.onInterceptTouchEvent(ev);
    }

    private void handleDefault(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Set on down so an ancestor, such as a scrolling container, cannot take the
                // gesture before this view's children see it.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lets the parent intercept again for the next gesture.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
    }

    private void handleHorizontal(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIntercepting) {
                    return;
                }
                final int vdistance = Math.abs(y - mDownY);
                final int hdistance = Math.abs(x - mDownX);
                // A mostly horizontal drag releases the parent: moving from (100,100) to (130,110)
                // gives 30 > 10. Equal distances keep the parent blocked because the comparison is
                // strict.
                if (hdistance > vdistance) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Reset at the end of the gesture so the next down starts with a blocked parent
                // and fresh state.
                getParent().requestDisallowInterceptTouchEvent(false);
                mIntercepting = false;
                break;
            default:
                break;
        }
    }

    private void handleVertical(MotionEvent event) {
        final int x = (int) event.getX();
        final int y = (int) event.getY();
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mIntercepting) {
                    return;
                }
                final int hdistance = Math.abs(x - mDownX);
                final int vdistance = Math.abs(y - mDownY);
                // Mirror of handleHorizontal: a mostly vertical drag, such as 5 across and 40
                // down, lets the parent intercept.
                if (vdistance > hdistance) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                getParent().requestDisallowInterceptTouchEvent(false);
                mIntercepting = false;
                break;
            default:
                break;
        }
    }
}
