/*
 * Holds one child that the user can drag straight down. Released at least a set fraction of the
 * layout height down, the child slides off the bottom edge and the listener is told; a shorter
 * drag springs it back. A ViewDragHelper created in the constructor handles capture, clamping and
 * release. onLayout records the threshold and the child's resting position once. Touch events go
 * to the helper, and startDrag lets a caller begin a drag from an event it holds.
 */
package com.weibo.planetvideo.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.customview.widget.ViewDragHelper;

public class DragDismissLayout extends FrameLayout {

    private ViewDragHelper dragHelper;

    private OnDragDismissListener dismissCallback;

    private View contentView;

    private int contentTop;
    private int contentLeft;

    private int dismissThreshold;
    /**
     * Fraction of the layout height the child must be pulled down before release dismisses it. For
     * example, the default third of 1800 gives a threshold of 600.
     */
    private float dismissOffset = 1f / 3.0f;

    private boolean needsMeasure = true;

    public interface OnDragDismissListener {
        void onDragDismiss();
    }

    public DragDismissLayout(@NonNull Context context) {
        this(context, null);
    }

    public DragDismissLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragDismissLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        dragHelper = ViewDragHelper.create(this, 1f, new ViewDragHelper.Callback() {

            // Last clamped position during the current drag, reset on each capture.
            private int clampedTop, clampedLeft;

            @Override
            public boolean tryCaptureView(@NonNull View child, int pointerId) {
                return true;
            }

            @Override
            public int clampViewPositionVertical(@NonNull View child, int top, int dy) {
                // The child can never move above the layout's top.
                clampedTop = Math.max(top, 0);
                return clampedTop;
            }

            @Override
            public int clampViewPositionHorizontal(@NonNull View child, int left, int dx) {
                // The child never moves sideways.
                clampedLeft = 0;
                return clampedLeft;
            }

            @Override
            public void onViewReleased(@NonNull View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);

                // Only the position decides, not the speed. For example, with height 1800 and
                // threshold 600, a release at 650 slides to 1800, while 590 returns to the resting
                // top.
                if (clampedTop < dismissThreshold) {
                    dragHelper.settleCapturedViewAt(contentLeft, contentTop);
                } else {
                    dragHelper.settleCapturedViewAt(contentLeft, DragDismissLayout.this.getHeight());
                }

                DragDismissLayout.this.invalidate();
            }

            @Override
            public void onViewCaptured(@NonNull View capturedChild, int activePointerId) {
                super.onViewCaptured(capturedChild, activePointerId);

                clampedTop = clampedLeft = 0;
            }

            @Override
            public void onViewPositionChanged(@NonNull View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);

                // Fires once, on the move that carries the top from above the layout's height to
                // at or below it.
                if (top >= DragDismissLayout.this.getHeight() && top - dy < DragDismissLayout.this.getHeight()
                        && dismissCallback != null) {
                    dismissCallback.onDragDismiss();
                }
            }
        });
    }

    @Override
    public void computeScroll() {
        if (dragHelper.continueSettling(true)) {
            // Redraws each frame until the settle ends.
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dragHelper.processTouchEvent(event);
        // Consuming every event keeps the helper fed for the whole gesture.
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // More than one child throws. With none, contentView is null.
        if (getChildCount() > 1) {
            throw new IllegalStateException("DragDismissLayout was only allowed one child!");
        }

        contentView = this.getChildAt(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Height is 0 before the first layout, so the values are taken at the first layout that
        // gives one and never again. setDismissOffset after that point has no effect.
        if (needsMeasure && this.getHeight() > 0) {
            // For example, height 1800 × 1/3 gives 600.
            dismissThreshold = (int) (this.getHeight() * dismissOffset);

            if (contentView != null) {
                contentTop = contentView.getTop();
                contentLeft = contentView.getLeft();
            }
            needsMeasure = false;
        }
    }

    public void setDismissOffset(float offset) {
        this.dismissOffset = offset;
    }

    public void setCallBack(OnDragDismissListener cb) {
        this.dismissCallback = cb;
    }

    public void startDrag(MotionEvent event) {
        // Captures only when nothing is held, using the first pointer of the event.
        if (dragHelper.getCapturedView() == null) {
            dragHelper.captureChildView(contentView, event.getPointerId(0));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return dragHelper.shouldInterceptTouchEvent(event);
    }

}
