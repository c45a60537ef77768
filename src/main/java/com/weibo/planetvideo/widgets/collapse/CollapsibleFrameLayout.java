/*
 * Hosts a header (child 0, used only if it implements CollapseHeader) and a content view (child
 * 1). It slides the content's y between expandedY, the header's full height, and collapsedY, that
 * height minus its collapsible part, so the content covers the header as the user drags
 * vertically. onFinishInflate wires the children, onMeasure computes both bounds and sizes the
 * content, and onLayout snaps the content to one bound. Touch handling takes over vertical drags
 * past the touch slop, moves the content directly, and on release settle animates it to a bound;
 * expand and collapse do the same from code. Every move goes through setContentOffset, which
 * notifies the registered OnCollapseScrollListeners.
 */
package com.weibo.planetvideo.widgets.collapse;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.weibo.planetvideo.framework.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 高度可折叠的容器。
 * <p>
 * 可包含一个可折叠Header和一个子View。当子View有响应竖直方向滑动事件时，Header渐渐收起或展开。
 */
public class CollapsibleFrameLayout extends FrameLayout implements CollapsibleParent {

    private static final String TAG = "VCFL";
    /**
     * Duration in ms of a move across the whole collapsible range; shorter moves scale it down by
     * distance over collapseHeight.
     */
    private static final int ANIM_DURATION = 250;
    private static final int INVALID_POINTER = -1;

    public CollapsibleFrameLayout(Context context) {
        this(context, null);
    }

    public CollapsibleFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollapsibleFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    private void initialize(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scroller = new OverScroller(context);
        // One shared listener lets settle and collapse drive the content through setContentOffset
        // on each animation frame.
        animatorListener = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setContentOffset((float) animation.getAnimatedValue());
            }
        };
    }

    private View content;
    private CollapseHeader header;
    private OverScroller scroller;
    /**
     * The current settle, expand or collapse animation. It is cancelled on DOWN and before a new
     * one starts, so two animations never move the content at once.
     */
    private ValueAnimator settleAnimator;
    private ValueAnimator.AnimatorUpdateListener animatorListener;

    /**
     * 上下滑动时按下的索引。
     */
    private int activePointerId = INVALID_POINTER;

    /**
     * Child 0 becomes the header only if it implements CollapseHeader, and child 1 is taken as
     * content. Both references are set only here, so the children must come from inflation.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int count = getChildCount();
        if (count > 0) {
            View child = getChildAt(0);
            if (child instanceof CollapseHeader) {
                header = (CollapseHeader) child;
                header.setCollapseParent(this);
            }
            if (count > 1) {
                content = getChildAt(1);
            }
        }
    }

    /**
     * 展开状态下的y坐标*
     */
    private int expandedY;
    /**
     * 收起状态下的y坐标*
     */
    private int collapsedY;
    /**
     * Header可收起的最大高度*
     */
    private int collapseHeight;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (hasHeader()) {
            this.header.getView();
            expandedY = this.header.getHeaderHeight();
            collapseHeight = this.header.getCollapseHeight();
            // Example: a header 600 high with 400 collapsible gives expandedY 600 and collapsedY
            // 200; a collapsible part taller than the header clamps collapsedY to 0.
            collapsedY = expandedY - collapseHeight;
            if (collapsedY <= 0) {
                collapsedY = 0;
            }
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int specMode = MeasureSpec.getMode(heightMeasureSpec);
            // Under UNSPECIFIED the content keeps the size from super.onMeasure.
            if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
                // The content gets the parent height minus collapsedY, so when collapsed it fills
                // the space below the header's remaining strip; an 1800 spec with collapsedY 200
                // gives 1600.
                int realSize = size - collapsedY;
                measureChild(content, widthMeasureSpec, MeasureSpec.makeMeasureSpec(realSize, specMode));
            }
        } else if (content != null) {
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
        }
    }

    private boolean hasHeader() {
        return header != null && header.isCollapsible();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With a collapsible header, the header spans the full width at the top and the content is
        // laid out directly below it; otherwise FrameLayout places the children.
        if (getChildCount() > 1) {
            if (hasHeader()) {
                View header = getChildAt(0);
                header.getMeasuredWidth();
                int headerHeight = header.getMeasuredHeight();
                header.layout(0, 0, right - left, headerHeight);
                View content = getChildAt(1);
                int width = content.getMeasuredWidth();
                int height = content.getMeasuredHeight();
                int contentTop = headerHeight;
                content.layout(0, contentTop, width, height + contentTop);
            } else {
                super.onLayout(changed, left, top, right, bottom);
            }
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }

        // The laid-out top is then overridden through setY. A header reporting collapsed puts
        // content at collapsedY; otherwise content already at or above collapsedY stays there, and
        // any other y, mid-range included, snaps to expandedY.
        if (content != null) {
            if (header == null || !header.isCollapsible()) {
                content.setY(0);
            } else {
                if (!header.isExpanded()) {
                    content.setY(collapsedY);
                } else {
                    float y = content.getY();
                    if (y <= collapsedY) {
                        content.setY(collapsedY);
                    } else {
                        content.setY(expandedY);
                    }
                }
                // Listeners get fromUser false for this layout-driven positioning.
                notifyScrollListeners(false, content.getY());
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // An established drag keeps intercepting moves without the checks below.
        if (action == MotionEvent.ACTION_MOVE && dragging) {
            return true;
        }

        if (super.onInterceptTouchEvent(ev)) {
            return true;
        }
        // Once collapsed nothing is intercepted, so children receive the whole gesture.
        if (isCollapsed()) {
            return false;
        }
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                int y = (int) ev.getY();
                int x = (int) ev.getX();
                // Touches on the visible header strip, above the content's current top, are left
                // to the header.
                if (isTouchOnHeader(x, y)) {
                    //头部不拦截
                    dragging = false;
                } else {
                    lastMotionY = y;
                    LogUtils.verbose(TAG, "onInterceptTouchEvent DOWN#mLastMotionY=" + lastMotionY);
                    activePointerId = ev.getPointerId(0);
                    // If the scroller is still running, the DOWN starts a drag at once; a settle
                    // animation is cancelled so the finger takes over from the current position.
                    scroller.computeScrollOffset();
                    dragging = !scroller.isFinished();
                    if (settleAnimator != null) {
                        settleAnimator.cancel();
                        settleAnimator = null;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (activePointerId == INVALID_POINTER) {
                    break;
                }
                final int pointerIndex = ev.findPointerIndex(activePointerId);
                if (pointerIndex == -1) {
                    LogUtils.error(TAG, "Invalid pointerId=" + activePointerId + " in onInterceptTouchEvent");
                    break;
                }
                final int y = (int) ev.getY(pointerIndex);
                final int yDiff = Math.abs(y - lastMotionY);
                // Only vertical distance counts; past the slop the drag starts and the parent is
                // asked not to take the gesture.
                if (yDiff > touchSlop) {
                    dragging = true;
                    lastMotionY = y;
                    LogUtils.info(TAG, "onInterceptTouchEvent MOVE#mLastMotionY=" + lastMotionY);
                    ViewParent parent = getParent();
                    if (parent != null)
                        parent.requestDisallowInterceptTouchEvent(true);
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                activePointerId = INVALID_POINTER;
                // springBack is bounded by 0 and the header's collapse height; a true result means
                // motion is pending, so a frame is scheduled.
                if (scroller.springBack(getScrollX(), getScrollY(), 0, 0, 0, getScrollRange())) {
                    postInvalidateOnAnimation();
                }
                break;
        }
        return dragging;
    }

    /**
     * Hit area runs from the header's top down to the content's current y, within the header's
     * horizontal bounds. With content at 350, y 100 hits and y 351 does not.
     */
    private boolean isTouchOnHeader(int x, int y) {
        boolean overHeader = false;
        if (hasHeader()) {
            CollapseHeader header = this.header;
            View view = header.getView();
            float top = content != null ? content.getY() : 0;
            overHeader = y >= view.getTop()
                    && !((float) y > top)
                    && x >= view.getLeft()
                    && x < view.getRight();
        }
        return overHeader;
    }

    /**
     * Header's collapsible height, or 0 without a header; unlike getCollapseHeight it ignores
     * isCollapsible.
     */
    private int getScrollRange() {
        int scrollRange = 0;
        if (header != null) {
            scrollRange = header.getCollapseHeight();
        }
        return scrollRange;
    }

    @Override
    public boolean isCollapsed() {
        if (content != null) {
            // Collapsed means content is at or above collapsedY; without content this is never
            // true.
            return (content.getY() - collapsedY <= 0);
        }
        return false;
    }

    @Override
    public int getCollapseHeight() {
        return hasHeader() ? getScrollRange() : 0;
    }

    private int lastMotionY;
    private int touchSlop;
    /**
     * True while this view owns a vertical drag; shared by intercept and touch handling.
     */
    private boolean dragging;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // When collapsed and not dragging, FrameLayout handles the event and content stays put;
        // every other path consumes the event.
        if (isCollapsed() && !dragging) {
            return super.onTouchEvent(ev);
        }

        // A copy of the event used as the template for a synthetic CANCEL and recycled after the
        // switch.
        MotionEvent cancelEvent = MotionEvent.obtain(ev);
        final int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                if (getChildCount() == 0) {
                    return false;
                }
                // A DOWN while the scroller runs begins a drag immediately, claims the gesture
                // from the parent and stops the scroller.
                dragging = !scroller.isFinished();
                if (dragging) {
                    ViewParent parent = getParent();
                    if (parent != null)
                        parent.requestDisallowInterceptTouchEvent(true);
                }
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                lastMotionY = (int) ev.getY();
                LogUtils.verbose(TAG, "onTouchEvent DOWN#mLastMotionY=" + lastMotionY);
                activePointerId = ev.getPointerId(0);
                break;
            }
            case MotionEvent.ACTION_UP: {
                if (dragging) {
                    activePointerId = INVALID_POINTER;
                    settle();
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
                final int activePointerIndex = ev.findPointerIndex(activePointerId);
                if (activePointerIndex == -1) {
                    LogUtils.error(TAG, "Invalid pointerId=" + activePointerId + " in onTouchEvent");
                    break;
                }
                final int y = (int) ev.getY(activePointerIndex);
                int deltaY = lastMotionY - y;
                LogUtils.debug(TAG, "onTouchEvent MOVE#mLastMotionY=" + lastMotionY + " deltaY=" + deltaY);
                // deltaY is positive when the finger moves up. When the drag starts here the slop
                // is removed from it, so the content does not jump: with slop 16 and a 20px move
                // up, the content rises 4px.
                if (!dragging && Math.abs(deltaY) > touchSlop) {
                    final ViewParent parent = getParent();
                    if (parent != null) {
                        parent.requestDisallowInterceptTouchEvent(true);
                    }
                    dragging = true;
                    if (deltaY > 0) {
                        deltaY -= touchSlop;
                    } else {
                        deltaY += touchSlop;
                    }
                }
                if (dragging) {
                    // Target y is clamped to the bounds; with content at 300, bounds 200 to 600
                    // and deltaY 150 it becomes 150, clamped to 200.
                    float rawTargetY = content.getY() - deltaY;
                    rawTargetY = Math.max(collapsedY, rawTargetY);
                    rawTargetY = Math.min(expandedY, rawTargetY);
                    setContentOffset(rawTargetY);
                    lastMotionY = y;
                    // Once the content reaches collapsedY, a CANCEL built from this event is
                    // dispatched through this view so the drag ends at the collapsed bound.
                    if (content.getY() <= collapsedY) {
                        MotionEvent cancel = MotionEvent.obtain(cancelEvent);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (dragging && getChildCount() > 0) {
                    activePointerId = INVALID_POINTER;
                    settle();
                }
                break;
        }
        cancelEvent.recycle();
        return true;
    }

    /**
     * 松开或取消触摸时调用：结束拖动，并把内容动画到收起或展开位置。
     */
    private void settle() {
        dragging = false;
        float contentY = content.getY();
        if (contentY <= collapsedY || contentY >= expandedY) {
            //收起或完全展开时不需要做任何动画
            return;
        }
        // Expands only when within a third of collapseHeight of expandedY, otherwise collapses,
        // with duration scaled by distance. With bounds 200 to 600 and collapseHeight 400, y 500
        // is 100 away (at most 133.3), so it expands in 100*250/400 = 62 ms; y 400 collapses 200px
        // in 125 ms.
        if (expandedY - contentY <= collapseHeight * 0.3333f) {
            settleAnimator = ValueAnimator.ofFloat(contentY, expandedY);
            settleAnimator.setDuration((long) ((expandedY - contentY) * ANIM_DURATION / (float) collapseHeight));
        } else {
            settleAnimator = ValueAnimator.ofFloat(contentY, collapsedY);
            settleAnimator.setDuration((long) ((contentY - collapsedY) * ANIM_DURATION / (float) collapseHeight));
        }
        settleAnimator.addUpdateListener(animatorListener);
        settleAnimator.start();
    }

    @Override
    public void addView(View child) {
        // Plain addView(child) accepts only a first child, while the other overloads refuse only
        // once two children exist.
        if (getChildCount() > 0) {
            throw new IllegalStateException("ScrollView can host only one direct child");
        }
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        if (getChildCount() > 1) {
            throw new IllegalStateException("ScrollView can host only one direct child");
        }
        super.addView(child, index);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        if (getChildCount() > 1) {
            throw new IllegalStateException("ScrollView can host only one direct child");
        }
        super.addView(child, params);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (getChildCount() > 1) {
            throw new IllegalStateException("ScrollView can host only one direct child");
        }
        super.addView(child, index, params);
    }

    @Override
    public void expand() {
        // Runs only when collapsed; any running animation is cancelled first so an earlier
        // collapse cannot finish after this expand.
        if (!isCollapsed()) {
            return;
        }
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        float contentY = content.getY();
        float realDistance = expandedY - contentY;
        // The distance is non-positive only when content is already at or below expandedY.
        if (realDistance <= 0) {
            return;
        }
        // Duration is ANIM_DURATION scaled by distance over collapseHeight; a full 400 of 400
        // takes 250 ms.
        float raito = realDistance / collapseHeight;
        settleAnimator = ValueAnimator.ofFloat(contentY, expandedY);
        settleAnimator.setDuration((long) (ANIM_DURATION * raito));
        settleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setContentOffset((float) animation.getAnimatedValue());
            }
        });
        settleAnimator.start();
    }

    @Override
    public void collapse() {
        // Mirrors expand toward collapsedY and reuses the shared update listener.
        if (isCollapsed()) {
            return;
        }
        if (settleAnimator != null) {
            settleAnimator.cancel();
        }
        float contentY = content.getY();
        float realDistance = contentY - collapsedY;
        if (realDistance <= 0) {
            return;
        }
        float raito = realDistance / collapseHeight;
        settleAnimator = ValueAnimator.ofFloat(contentY, collapsedY);
        settleAnimator.setDuration((long) (ANIM_DURATION * raito));
        settleAnimator.addUpdateListener(animatorListener);
        settleAnimator.start();
    }

    // Moves the content and notifies the scroll listeners
    private void setContentOffset(float offset) {
        // Drags and animations both report fromUser true here. No clamping happens, so setContentY
        // can place the content outside the bounds.
        if (content != null) {
            content.setY(offset);
            notifyScrollListeners(true, offset);
        }
    }

    private List<OnCollapseScrollListener> scrollListeners;

    @Override
    public void addScrollListener(OnCollapseScrollListener listener) {
        // The list is created on first registration; a listener already present by equals is not
        // added again.
        if (scrollListeners == null) {
            scrollListeners = new ArrayList<>();
        }
        if (scrollListeners.contains(listener)) {
            return;
        }
        scrollListeners.add(listener);
    }

    private void notifyScrollListeners(boolean fromUser, float y) {
        // scrollY is 0 when collapsed and goes negative as content moves down; collapsedY 200 and
        // y 600 give -400.
        float scrollY = collapsedY - y;
        if (scrollListeners != null) {
            for (OnCollapseScrollListener listener : scrollListeners) {
                listener.onScrolled(fromUser, scrollY);
            }
        }
    }

    public int[] getMaxMinYValue() {
        // Bounds from the last measure, smallest y first: {collapsedY, expandedY}.
        return new int[]{collapsedY, expandedY};
    }

    public void setContentY(float y) {
        // Public entry to setContentOffset; listeners see fromUser true.
        setContentOffset(y);
    }

    public float getContentY() {
        return content.getY();
    }
}
