/*
 * Places the first child at the top, shortened by panelHeight, and the second child below it, so
 * that only panelHeight pixels of the panel show until it slides up by as much as slideRange
 * pixels. A ViewDragHelper moves the panel for drags, flings and animated setPanelState calls.
 * computeScroll keeps its settling going, onViewPositionChanged turns the panel's top into
 * slideOffset and tells listeners, and onViewDragStateChanged turns the helper's states into
 * PanelState. onLayout places the panel from slideOffset, so a new layout keeps a dragged
 * position. Before the first layout, setPanelState only stores the offset, because slideRange and
 * the measured height come from measuring.
 */
package com.weibo.planetvideo.composer.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.customview.widget.ViewDragHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Layout of two children: the main content (first child) and a panel (second child) docked at
 * the bottom. Collapsed, the panel shows panelHeight pixels under the main content; expanded, it
 * is dragged up to its full height. Dragging can be turned off, and a scrollable view inside the
 * panel keeps its own scrolling while it can still scroll up.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState {
        EXPANDED,
        COLLAPSED,
        DRAGGING
    }

    public interface PanelSlideListener {
        /**
         * slideOffset runs from 0 (collapsed) to 1 (expanded).
         */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelStateChanged(View panel, PanelState previousState, PanelState newState);
    }

    /**
     * Made with sensitivity 0.5, which doubles the helper's default touch slop, so a finger must
     * travel further before a drag starts; tryCaptureView lets it capture only panelView.
     */
    private final ViewDragHelper dragHelper;
    /**
     * Iteration runs over a snapshot, so a listener may add or remove listeners from inside its
     * own callback.
     */
    private final List<PanelSlideListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Children 0 and 1 are read once in onFinishInflate and stay null if fewer children were
     * inflated, which is why each use checks for null.
     */
    private View mainView;
    private View panelView;
    /**
     * Optional; while it is null, isUnder reports false and the list check in
     * onInterceptTouchEvent never applies.
     */
    private View scrollableView;
    /**
     * The strip of the panel shown when collapsed; onMeasure also takes it off the main view's
     * height.
     */
    private int panelHeight;
    /**
     * How far the panel's top travels, which is its measured height minus panelHeight, floored at
     * 0; an 800 px panel with panelHeight 200 gives 600.
     */
    private int slideRange;
    /**
     * 0 is collapsed and 1 is expanded; clampViewPositionVertical keeps drags inside this range,
     * and onLayout reads it.
     */
    private float slideOffset;
    private PanelState panelState = PanelState.COLLAPSED;
    private boolean touchEnabled = true;
    private boolean firstLayout = true;
    /**
     * Y of the last ACTION_DOWN; moves are compared against it, so direction is judged over the
     * whole gesture, not per event.
     */
    private float downY;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dragHelper = ViewDragHelper.create(this, 0.5f, new DragCallback());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Order matters: the first child must be the main content and the second the panel.
        mainView = getChildAt(0);
        panelView = getChildAt(1);
    }

    /**
     * requestLayout reruns onMeasure, which recomputes the main view's height and slideRange from
     * the new value.
     */
    public void setPanelHeight(int height) {
        panelHeight = height;
        requestLayout();
    }

    public int getPanelHeight() {
        return panelHeight;
    }

    public void setScrollableView(View view) {
        scrollableView = view;
    }

    public void addPanelSlideListener(PanelSlideListener listener) {
        listeners.add(listener);
    }

    public void removePanelSlideListener(PanelSlideListener listener) {
        listeners.remove(listener);
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public PanelState getPanelState() {
        return panelState;
    }

    public void setPanelState(PanelState state) {
        // DRAGGING is not a resting state and cannot be requested; null or the current state does
        // nothing.
        if (state == null || state == PanelState.DRAGGING || state == panelState) {
            return;
        }
        float target = state == PanelState.EXPANDED ? 1f : 0f;
        // With no layout yet, or no panel, the state is set at once and the next onLayout places
        // the panel from the stored offset.
        if (firstLayout || panelView == null) {
            slideOffset = target;
            setPanelStateInternal(state);
            requestLayout();
        } else if (dragHelper.smoothSlideViewTo(panelView, panelView.getLeft(), panelTopFor(target))) {
            setPanelStateInternal(PanelState.DRAGGING);
            postInvalidateOnAnimation();
        }
    }

    private void setPanelStateInternal(PanelState state) {
        // Listeners hear only real changes, and they get both the old and the new state.
        if (panelState == state) {
            return;
        }
        PanelState previous = panelState;
        panelState = state;
        for (PanelSlideListener listener : listeners) {
            listener.onPanelStateChanged(panelView, previous, state);
        }
    }

    /**
     * Example with measured height 1000, no bottom padding, panelHeight 200 and slideRange 600:
     * offset 0 gives 800, offset 1 gives 200 and offset 0.5 gives 500, with the int cast dropping
     * fractions. It reads the measured height, so results mean something only after onMeasure.
     */
    private int panelTopFor(float offset) {
        return getMeasuredHeight() - getPaddingBottom() - panelHeight - (int) (offset * slideRange);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Spec sizes are used whatever the mode, so under wrap_content the layout still fills the
        // size offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int innerWidth = width - getPaddingLeft() - getPaddingRight();
        int innerHeight = height - getPaddingTop() - getPaddingBottom();
        if (mainView != null) {
            // The main view ends exactly where the collapsed panel begins: both sit at height
            // minus bottom padding minus panelHeight.
            mainView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, innerHeight - panelHeight), MeasureSpec.EXACTLY));
        }
        if (panelView != null) {
            LayoutParams lp = panelView.getLayoutParams();
            int panelSpec;
            // match_parent takes the full inner height, a fixed size is used as is, and
            // wrap_content may grow up to the inner height.
            if (lp.height == LayoutParams.MATCH_PARENT) {
                panelSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.EXACTLY);
            } else if (lp.height >= 0) {
                panelSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
            } else {
                panelSpec = MeasureSpec.makeMeasureSpec(innerHeight, MeasureSpec.AT_MOST);
            }
            panelView.measure(MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY), panelSpec);
            // Recomputed on every measure from the panel's actual height.
            slideRange = Math.max(0, panelView.getMeasuredHeight() - panelHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        if (mainView != null) {
            int top = getPaddingTop();
            mainView.layout(left, top, left + mainView.getMeasuredWidth(), top + mainView.getMeasuredHeight());
        }
        if (panelView != null) {
            // Whenever slideOffset is below 1 and the panel is taller than panelHeight, part of
            // the panel lies below this layout's bottom edge.
            int top = panelTopFor(slideOffset);
            panelView.layout(left, top, left + panelView.getMeasuredWidth(), top + panelView.getMeasuredHeight());
        }
        // From here on, setPanelState animates instead of jumping.
        firstLayout = false;
    }

    @Override
    public void computeScroll() {
        // continueSettling moves the panel one step per frame; passing true makes the final idle
        // state, and so the resolved PanelState, arrive through a posted runnable rather than
        // during drawing.
        if (dragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // abort stops any drag or settle in progress, and returning false leaves every event to
        // the children.
        if (!touchEnabled || panelView == null) {
            dragHelper.abort();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && panelState == PanelState.EXPANDED
                && isUnder(scrollableView, ev)) {
            // Inside the list an expanded panel only closes once the list is at its top.
            boolean down = ev.getY() > downY;
            // A move up, or a move down while the list still has content above it, stays with the
            // list, and cancel clears the helper's tracking of the gesture. A move down with the
            // list at its top falls through to the helper.
            if (!down || scrollableView.canScrollVertically(-1)) {
                dragHelper.cancel();
                return false;
            }
        }
        return dragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!touchEnabled || panelView == null) {
            return super.onTouchEvent(ev);
        }
        dragHelper.processTouchEvent(ev);
        // Consuming a DOWN over the panel keeps the rest of that gesture coming here; a DOWN
        // elsewhere returns false so it can reach views behind, unless the helper is still moving
        // the panel.
        return isUnder(panelView, ev) || dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE;
    }

    private boolean isUnder(View view, MotionEvent ev) {
        if (view == null || !view.isShown()) {
            return false;
        }
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        int[] location = new int[2];
        getLocationOnScreen(location);
        // The event's coordinates are relative to this layout, so they are shifted by its screen
        // position before being tested against the view's visible rectangle; a partly clipped view
        // matches only on its visible part.
        return rect.contains((int) ev.getX() + location[0], (int) ev.getY() + location[1]);
    }

    private class DragCallback extends ViewDragHelper.Callback {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the panel is ever captured, and nothing is captured while touch is disabled.
            return touchEnabled && child == panelView;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            // Keeps the top between the expanded top (the smaller y) and the collapsed top; with
            // the numbers from panelTopFor, 100 becomes 200 and 900 becomes 800.
            return Math.max(panelTopFor(1f), Math.min(panelTopFor(0f), top));
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A range of 0, when the panel is no taller than panelHeight, stops the helper from
            // treating vertical moves as drags.
            return slideRange;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            // The offset is the distance moved up divided by slideRange: top 500 with collapsed
            // top 800 and range 600 gives 0.5. A zero range yields 0 instead of dividing by zero.
            slideOffset = slideRange == 0 ? 0f : (float) (panelTopFor(0f) - top) / slideRange;
            for (PanelSlideListener listener : listeners) {
                listener.onPanelSlide(panelView, slideOffset);
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // Any upward velocity expands and any downward velocity collapses; with no velocity
            // the panel goes to the nearer end, so 0.6 expands and exactly 0.5 collapses.
            float target = (yvel < 0 || (yvel == 0 && slideOffset > 0.5f)) ? 1f : 0f;
            // Starts a settle animation that computeScroll drives to its end.
            dragHelper.settleCapturedViewAt(releasedChild.getLeft(), panelTopFor(target));
            invalidate();
        }

        @Override
        public void onViewDragStateChanged(int state) {
            if (state == ViewDragHelper.STATE_IDLE) {
                // A settle that reaches the expanded top gives an offset of exactly 1, since that
                // top is slideRange above the collapsed one, and any other resting offset counts
                // as collapsed. SETTLING is ignored, so the state stays DRAGGING while the
                // animation runs.
                setPanelStateInternal(slideOffset >= 1f ? PanelState.EXPANDED : PanelState.COLLAPSED);
            } else if (state == ViewDragHelper.STATE_DRAGGING) {
                setPanelStateInternal(PanelState.DRAGGING);
            }
        }
    }
}
