/*
 * A touch handler that the host feeds with each event. It claims a vertical drag once the finger
 * passes the touch slop and some active animator can still move that way, then spends each move's
 * pixel delta across the animators. Animators are sorted by priority: a drag up walks them from
 * the lowest priority value and a drag down from the highest, each absorbing what its range allows
 * before passing the rest on. A drag start cancels running animations, and a drag end reports idle
 * to each animator.
 */
package com.weibo.planetvideo.video.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Turns vertical drags on the detail page into value changes of its animators (the player's
 * height, the series strip's offset): a drag up lowers them in priority order, a drag down raises
 * them in reverse order once the list below is at its top.
 */
public class ScrollAnimManager {

    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private final int touchSlop;
    /**
     * Sorted by ascending priority; the order decides which animator takes a drag's delta first.
     */
    private final List<ScrollAnimator> animators = new ArrayList<>();
    private final List<View> scrollViews = new ArrayList<>();
    private final List<RecyclerScrollListener> scrollListeners = new ArrayList<>();
    private View targetView;
    private float downY;
    private float lastY;
    private boolean dragging;
    /**
     * Set at ACTION_DOWN; a drag starting inside a visible scroll view skips the list-at-top check
     * on the way down.
     */
    private boolean onScrollView;

    public ScrollAnimManager(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setTargetView(View view) {
        targetView = view;
        // The target also becomes a scroll view, so a downward drag starting on it is never held
        // back by a list that is not at its top.
        addScrollView(view);
    }

    /** Drags that start on these views are always taken. */
    public void addScrollView(View view) {
        if (view != null && !scrollViews.contains(view)) {
            scrollViews.add(view);
        }
    }

    public void addAnimator(ScrollAnimator animator) {
        if (animator != null && !animators.contains(animator)) {
            animators.add(animator);
            // Collections.sort is stable, so equal priorities keep their insertion order.
            Collections.sort(animators, (a, b) -> a.priority - b.priority);
        }
    }

    public void removeAnimator(ScrollAnimator animator) {
        animators.remove(animator);
    }

    public List<ScrollAnimator> getAnimators() {
        return animators;
    }

    public void addScrollListener(RecyclerScrollListener listener) {
        if (!scrollListeners.contains(listener)) {
            scrollListeners.add(listener);
        }
    }

    public void removeScrollListener(RecyclerScrollListener listener) {
        scrollListeners.remove(listener);
    }

    /**
     * @return true while this drag is taken, so the children see no more of it
     */
    public boolean handleTouchEvent(MotionEvent ev) {
        float y = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                dragging = false;
                onScrollView = isOnScrollView(ev);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = y - lastY;
                if (!dragging) {
                    // To claim a drag, the total distance from the down point must exceed
                    // touchSlop and some animator must be able to move that way. Example: slop 8,
                    // down at 500, then a move to 505 is within slop and sets lastY to 505. A move
                    // to 490 is 10 away, so if an animator is above its min the drag is claimed
                    // and scrollBy gets 490 − 505 = −15.
                    if (Math.abs(y - downY) <= touchSlop || !canScroll(y - downY)) {
                        lastY = y;
                        return false;
                    }
                    dragging = true;
                    for (ScrollAnimator animator : animators) {
                        animator.onScrollStateChanged(SCROLL_STATE_DRAGGING);
                    }
                }
                lastY = y;
                scrollBy(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // Iterates over a copy, so an animator may remove itself from the manager
                    // inside its idle callback.
                    for (ScrollAnimator animator : new ArrayList<>(animators)) {
                        animator.onScrollStateChanged(SCROLL_STATE_IDLE);
                    }
                    return true;
                }
                return false;
            default:
                // Other actions, such as a second pointer, stay claimed while a drag is on.
                return dragging;
        }
    }

    private boolean isOnScrollView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : scrollViews) {
            if (view.isShown() && view.getGlobalVisibleRect(rect)
                    && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    private boolean canScroll(float dy) {
        // A downward drag (dy > 0) that did not start on a scroll view needs every followed list
        // at its top; with no listeners this check passes.
        if (dy > 0 && !onScrollView) {
            for (RecyclerScrollListener listener : scrollListeners) {
                if (!listener.isAtTop()) {
                    return false;
                }
            }
        }
        for (ScrollAnimator animator : animators) {
            // A drag up needs an active animator above its min; a drag down needs one below its
            // max.
            if (animator.active && (dy < 0 ? animator.getValue() > animator.min : animator.getValue() < animator.max)) {
                return true;
            }
        }
        return false;
    }

    private void scrollBy(float dy) {
        List<ScrollAnimator> order = new ArrayList<>(animators);
        if (dy > 0) {
            Collections.reverse(order);
        }
        for (ScrollAnimator animator : order) {
            if (dy == 0) {
                break;
            }
            if (animator.active) {
                float value = animator.getValue();
                // Clamps to the range and subtracts only what was used. With dy −100, an animator
                // at 300 with min 240 moves to 240, and −40 passes on to the next one.
                float next = Math.max(animator.min, Math.min(animator.max, value + dy));
                if (next != value) {
                    animator.setValueChecked(next);
                    dy -= next - value;
                }
            }
        }
    }

    /**
     * One value moved between min and max by drags and by animateTo.
     */
    public abstract static class ScrollAnimator {
        private float min;
        private float max;
        private int priority;
        private boolean active = true;
        private ScrollAnimatorListener listener;
        private ValueAnimator animator;

        public ScrollAnimator(float min, float max) {
            this.min = min;
            this.max = max;
        }

        public abstract float getValue();

        public abstract void setValue(float value);

        /** @param state SCROLL_STATE_IDLE or SCROLL_STATE_DRAGGING */
        protected void onScrollStateChanged(int state) {
            // Starting a drag stops a running animateTo, so the finger and the animation never
            // drive the value together.
            if (state == SCROLL_STATE_DRAGGING) {
                cancel();
            }
        }

        public float getMin() {
            return min;
        }

        public float getMax() {
            return max;
        }

        public void setRange(float min, float max) {
            this.min = min;
            this.max = max;
        }

        /**
         * Takes effect in the manager's order only at the next sort, which happens in addAnimator.
         */
        public void setPriority(int priority) {
            this.priority = priority;
        }

        /** An inactive animator takes no part in drags. */
        public void setActive(boolean active) {
            this.active = active;
        }

        public void setListener(ScrollAnimatorListener listener) {
            this.listener = listener;
        }

        public void animateTo(float value, long duration) {
            cancel();
            // Starts from the current value, and each frame goes through setValueChecked, so the
            // listener hears when the animation reaches min or max.
            animator = ValueAnimator.ofFloat(getValue(), value);
            animator.setDuration(duration);
            animator.addUpdateListener(a -> setValueChecked((Float) a.getAnimatedValue()));
            animator.start();
        }

        public void cancel() {
            if (animator != null) {
                animator.cancel();
                animator = null;
            }
        }

        void setValueChecked(float value) {
            setValue(value);
            if (listener != null) {
                // A value at or past max reports max, and min is checked only otherwise, so with
                // min equal to max only onMaxReached fires. The listener is told on every set at a
                // bound, not once per arrival.
                if (value >= max) {
                    listener.onMaxReached();
                } else if (value <= min) {
                    listener.onMinReached();
                }
            }
        }

        public interface ScrollAnimatorListener {
            void onMaxReached();

            void onMinReached();
        }
    }

    /**
     * Follows a page's list, so a drag down expands only once the list shows its first item.
     */
    public static class RecyclerScrollListener {
        private final RecyclerView recyclerView;
        private int preloadCount;

        public RecyclerScrollListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        /** Items the page loads ahead of the end of its list. */
        public void setPreloadCount(int preloadCount) {
            this.preloadCount = preloadCount;
        }

        public int getPreloadCount() {
            return preloadCount;
        }

        boolean isAtTop() {
            // A hidden list counts as at its top, so it never holds back a drag down;
            // canScrollVertically(-1) is false when the list cannot scroll further up.
            return !recyclerView.isShown() || !recyclerView.canScrollVertically(-1);
        }
    }
}
