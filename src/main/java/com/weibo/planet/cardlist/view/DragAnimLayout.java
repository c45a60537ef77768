/*
 * Video detail container whose video area is dragged between a full-size top position and a small
 * position at offset dragRange, and can be pulled further toward dragRangeB. DragCallback clamps
 * the drag and records dragOffset and dragFraction; onMeasure shrinks the video and its background
 * from those values, and onLayout places the video, the background and the bottom content at
 * dragOffset. Both drag ranges are fixed on the first layout pass. Reaching the top or the small
 * position toggles the video controls and tracking, and listeners receive status changes and a
 * scale fraction.
 */
package com.weibo.planet.cardlist.view;

import android.content.Context;
import android.support.v4.view.h;
import android.support.v4.view.t;
import android.support.v4.widget.u;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.weibo.planet.framework.base.BaseLayoutActivity;
import com.weibo.planet.framework.utils.ActivityUtils;
import com.weibo.planet.framework.utils.ClickUtils;
import com.weibo.planet.system.MainTabActivity;
import com.weibo.planet.utils.tracking.TrackingHelper;
import com.weibo.planet.video.util.VideoPlayManager;
import com.weibo.planetvideo.R;

public class DragAnimLayout extends FrameLayout {

    private u dragHelper;

    /**
     * Video offset at the small position, where the normal drag ends; dragFraction is dragOffset
     * divided by this value.
     */
    private int dragRange;

    /**
     * Larger offset past dragRange, the target when a release goes more than 0.3 of the minimum
     * height beyond dragRange.
     */
    private int dragRangeB;

    /**
     * Current top of the video views in pixels; onLayout places them here.
     */
    private int dragOffset;
    /**
     * 0 at the top, 1 at dragRange, above 1 past it.
     */
    private float dragFraction;
    /**
     * Overshoot past dragRange as a fraction of the video's minimum height; it is only recomputed
     * while the drag is outside the normal range.
     */
    private float overflowFraction;
    /**
     * Padding on all four sides of both video views, growing from 0 to margin as dragFraction goes
     * from 0 to 1.
     */
    private int paddingOffset;

    private static final int POSITION_TOP = 0;
    private static final int POSITION_BOTTOM = 1;
    private static final int POSITION_MIDDLE = 2;
    private static final int POSITION_BIG = 3;

    /**
     * One of the POSITION_ values; it decides the clamp in clampViewPositionVertical and the
     * branch taken in onViewPositionChanged.
     */
    private int status;

    private View videoRootView;
    private View videoRootBgView;

    private int margin;
    private int videoHeight;
    /**
     * Layout height from the first layout; the layout shrinks from it by dragFraction times
     * bottomOffset.
     */
    private int fullHeight;

    private View bottomView;
    private int shadowSize;

    /**
     * listener for changing scale
     */
    private OnScaleChangeListener scaleListener;
    /**
     * Subtracted from both drag ranges on the first layout, so it only changes them if set before
     * then.
     */
    private int bottomOffset = 0;

    public void setStatusChangeListener(OnStatusChangeListener statusListener) {
        this.statusListener = statusListener;
    }

    private OnStatusChangeListener statusListener;
    /**
     * True while the video is full size; it makes onLayout run the expand and collapse effects
     * once each, and it stops the press capture in onInterceptTouchEvent.
     */
    private boolean big = false;
    private float downY;
    private float downX;

    public int getDragRange() {
        return dragRange;
    }

    public void setDragRange(int dragRange) {
        this.dragRange = dragRange;
    }

    public int getDragRangeB() {
        return dragRangeB;
    }

    public void setDragRangeB(int dragRangeB) {
        this.dragRangeB = dragRangeB;
    }

    public void setBig(boolean big) {
        this.big = big;
    }

    public int getStatus() {
        return status;
    }

    public void expand() {
        // Controls are shown straight away instead of waiting for onLayout to see offset 0.
        VideoPlayManager.getInstance().setControlsVisible(true);
        smoothSlideTo(0);
    }

    public void collapse() {
        VideoPlayManager.getInstance().setControlsVisible(false);
        smoothSlideTo(1);
    }

    private boolean smoothSlideTo(float fraction) {
        final int topBound = getPaddingTop();
        // 0 targets the top, 1 targets dragRange, anything above 1 targets dragRangeB; for
        // example, with no padding and a dragRange of 900, 0.5 gives y 450.
        int y = fraction > 1 ? topBound + dragRangeB : (int) (topBound + fraction * dragRange);

        if (dragHelper.a(videoRootView, videoRootView.getLeft(), y)) {
            t.d(this);
            return true;
        }
        return false;
    }

    public void setmBottom(int mBottom) {
        this.bottomOffset = mBottom;
    }

    /**
     * Only the video and its background can be captured, and each move updates the dragOffset and
     * dragFraction that onMeasure and onLayout read.
     */
    private class DragCallback extends u.a {
        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == videoRootView || child == videoRootBgView;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (child != videoRootView && child != videoRootBgView) {
                return 0;
            }
            final int topBound = getPaddingTop(); // the top of the dragged layoutParent
            final int topBoundVideo = getPaddingTop(); // the top of the video view
            // Both bounds read the same padding, so topGap is 0 and the limit below is just
            // dragRange.
            final int topGap = topBound - topBoundVideo;

            float newTop = top;

            // From the bottom position there is no limit here, so the video can be pulled past
            // dragRange.
            if(status == POSITION_TOP || status == POSITION_MIDDLE){
                newTop = Math.min(newTop, (topGap + dragRange));
            }

            // The video never rises above the layout's top; a top of -20 becomes 0.
            if (newTop < 0) {
                newTop = 0;
            }
            dragOffset = (int) newTop;
            return (int) newTop;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            dragOffset = top;

            // A top of 450 with a dragRange of 900 gives 0.5; past dragRange the fraction goes
            // above 1.
            dragFraction = (float) top / dragRange;

            int minHeight = videoRootView.getMinimumHeight();
            int realHeight = videoHeight;

            // Inside the normal range, or when moving up from the bottom position, padding and
            // fades follow dragFraction; otherwise only the overshoot is updated, for example top
            // 1000, dragRange 900 and a minimum height of 200 give 0.5.
            if(status == POSITION_TOP
                    || status == POSITION_BOTTOM && dy < 0
                    || status == POSITION_MIDDLE){
                paddingOffset = (int) (dragFraction * margin);
                videoRootBgView.setAlpha(dragFraction);
                if (bottomView != null) {
                    bottomView.setAlpha(1 - dragFraction);
                }
                videoRootView.setAlpha(1);
                overflowFraction = 0;
            } else {
                overflowFraction = (float) (top - dragRange) / videoRootView.getMinimumHeight();
            }

            android.view.ViewGroup.LayoutParams lp = getLayoutParams();
            // Mutates the existing params; the requestLayout below applies them.
            lp.height = (int) (fullHeight - dragFraction * bottomOffset);

            if (scaleListener != null) {
                // Listeners never see a scale above 1.
                scaleListener.onScale(dragFraction > 1 ? 1 : dragFraction);
            }

            requestLayout();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int top = getPaddingTop();

            // An overshoot above 0.3 goes to dragRangeB and a smaller one collapses back to
            // dragRange. Within range, a downward velocity picks dragRange, an upward one picks 0,
            // and with no velocity dragFraction above 0.4 picks dragRange, so 0.5 goes to
            // dragRange.
            if (overflowFraction > 0.3) {
                dragHelper.a(releasedChild.getLeft(), dragRangeB);
            } else {
                if (overflowFraction > 0) {
                    status = POSITION_MIDDLE;
                    collapse();
                } else {
                    boolean settleToOpen;
                    if (yvel > 0) {
                        settleToOpen = true;
                    } else if (yvel == 0) {
                        settleToOpen = dragFraction > 0.4f;
                    } else {
                        settleToOpen = false;
                    }
                    int settleDestY;
                    if (settleToOpen) {
                        settleDestY = dragRange;
                    } else {
                        settleDestY = 0;
                    }

                    dragHelper.a(releasedChild.getLeft(), settleDestY);
                    status = POSITION_MIDDLE;
                }
            }
            invalidate();
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return dragRange;
        }

        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            // 0: idle, 1: dragging, 2: settling
            if (state == 0) {
                // When motion stops, offset 0 sets top and dragRange sets bottom; dragRangeB is
                // reported as middle without changing status, and any other offset reports
                // nothing.
                if (dragOffset == 0) {
                    status = POSITION_TOP;
                    if (statusListener != null) statusListener.onStatusChanged(status);
                } else if (dragOffset == dragRange) {
                    status = POSITION_BOTTOM;
                    if (statusListener != null) statusListener.onStatusChanged(status);
                } else if (dragOffset == dragRangeB) {
                    if (statusListener != null) statusListener.onStatusChanged(POSITION_MIDDLE);
                }
            } else if (state == 1 || state == 2) {
                // During dragging or settling, listeners get POSITION_BIG while status stays
                // unchanged.
                if (statusListener != null) statusListener.onStatusChanged(POSITION_BIG);
            }
        }
    }

    public DragAnimLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragAnimLayout(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        float density = getContext().getResources().getDisplayMetrics().density;
        // 16dp in pixels: the padding at the small size and the gap on each side of the shrunk
        // video.
        margin = (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getContext().getResources()
                        .getDisplayMetrics());

        dragHelper = u.a(this, 1f, new DragCallback());
        dragHelper.a(400 * density);

        this.addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {

            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                // Listeners get full scale 1 when the layout leaves the window.
                if (scaleListener != null) {
                    scaleListener.onScale(1);
                }
            }
        });
        // onMeasure and onLayout use these three children without null checks, so the inflated
        // layout must contain them.
        videoRootView = findViewById(R.id.video_root_layout);
        videoRootBgView = findViewById(R.id.video_root_layout_bg);
        bottomView = findViewById(R.id.detail_bottom_layout);

        shadowSize = ActivityUtils.dp2px(2.5f);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) videoRootView.getLayoutParams();
        // The video starts at a 16:9 height from the screen width; 1080 wide gives 607.
        lp.height = (ClickUtils.getScreenWidth(getContext())) * 9 / 16;

        videoRootView.setLayoutParams(lp);
    }

    public void setOnScaleChange(OnScaleChangeListener listener) {
        this.scaleListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        int realHeight = videoRootView.getLayoutParams().height;
        int realWidth = w;

        // deltHeight is how far the video height can shrink, down to its minimum height plus two
        // margins and the shadow; deltWidth is the width to drop so a 16:9 video at minimum height
        // fits between two margins.
        int deltHeight = realHeight - (videoRootView.getMinimumHeight() + margin + margin) - shadowSize;
        int deltWidth = w - videoRootView.getMinimumHeight() * 16 / 9 - margin - margin;

        int mwr = MeasureSpec.makeMeasureSpec(realWidth, MeasureSpec.EXACTLY);
        int mhr0;
        int mwr0;
        int mhr1;
        int mhr2;

        // Up to 0.7 only the height shrinks, linearly; from 0.7 to 1 the height stays at its
        // minimum and the width shrinks; at 1 or more both stay at minimum and the video is a
        // shadow shorter than its background. With realHeight 607, deltHeight 300 and fraction
        // 0.35, the height is 457.
        if (dragFraction > 0.7) {
            if (dragFraction < 1 && dragFraction >= 0.7) {
                int tmpRealWidth = (int) (realWidth - deltWidth * ((dragFraction - 0.7) / 0.3));
                mwr0 = MeasureSpec.makeMeasureSpec(tmpRealWidth, MeasureSpec.EXACTLY);
                int tmpRealHeight = realHeight - deltHeight;
                mhr0 = MeasureSpec.makeMeasureSpec(tmpRealHeight, MeasureSpec.EXACTLY);
                mhr1 = MeasureSpec.makeMeasureSpec(h - MeasureSpec.getSize(mhr0), MeasureSpec.EXACTLY);
                mhr2 = mhr0;
            } else {
                mwr0 = MeasureSpec.makeMeasureSpec(realWidth - deltWidth, MeasureSpec.EXACTLY);
                mhr0 = MeasureSpec.makeMeasureSpec(realHeight - deltHeight, MeasureSpec.EXACTLY);
                mhr2 = MeasureSpec.makeMeasureSpec(realHeight - deltHeight - shadowSize, MeasureSpec.EXACTLY);
                mhr1 = MeasureSpec.makeMeasureSpec(h - MeasureSpec.getSize(mhr0), MeasureSpec.EXACTLY);
            }
        } else {
            mwr0 = MeasureSpec.makeMeasureSpec(realWidth, MeasureSpec.EXACTLY);
            int tmpHeight = (int) (realHeight - deltHeight * dragFraction / 0.7);
            mhr0 = MeasureSpec.makeMeasureSpec(tmpHeight, MeasureSpec.EXACTLY);
            mhr1 = MeasureSpec.makeMeasureSpec(h - MeasureSpec.getSize(mhr0), MeasureSpec.EXACTLY);
            mhr2 = mhr0;
        }

        // The video takes the shrunk width, the background always spans the full width, and the
        // bottom content gets the height left below the background.
        videoRootView.measure(mwr0, mhr2);
        videoRootBgView.measure(mwr, mhr0);
        bottomView.measure(mwr, mhr1);

        setMeasuredDimension(resolveSizeAndState(w, widthMeasureSpec, 0), resolveSizeAndState(h, heightMeasureSpec, 0));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int realHeight = getHeight();

        int minHeight = videoRootView.getMinimumHeight();

        // videoHeight 0 marks the first layout; sizes and ranges are fixed then, even if the
        // height changes later. With height 1800, minimum 180, bottomOffset 0, margin 48 and
        // shadow 7, dragRange is 1517 and dragRangeB is 1745.
        if (videoHeight == 0) {
            videoHeight = videoRootView.getMeasuredHeight();
            fullHeight = realHeight;
            dragRange = realHeight - minHeight - bottomOffset - margin - shadowSize - margin;
            dragRangeB = realHeight - bottomOffset - margin - shadowSize;
        }

        // The cast needs topActivity's source context to be a BaseLayoutActivity.
        if (dragOffset == 0) {
            ((BaseLayoutActivity) MainTabActivity.topActivity.getSourceContext()).setStatusBarBlack();
        }

        videoRootView.layout(0,
                dragOffset,
                videoRootView.getMeasuredWidth(),
                dragOffset + videoRootView.getMeasuredHeight());
        videoRootView.setPadding(paddingOffset, paddingOffset, paddingOffset, paddingOffset);

        videoRootBgView.layout(0,
                dragOffset,
                right,
                dragOffset + videoRootBgView.getMeasuredHeight());
        videoRootBgView.setPadding(paddingOffset, paddingOffset, paddingOffset, paddingOffset);

        // Past dragRange the bottom content keeps its last placement.
        if (dragOffset <= dragRange) {
            bottomView.layout(0, dragOffset + videoRootBgView.getMeasuredHeight(), right, bottom);
        }

        // big changes only at exact offsets 0 and dragRange, so the controls and tracking fire
        // once per arrival, not on every layout pass.
        if (dragOffset == 0 && !big) {
            big = true;
            VideoPlayManager.getInstance().setControlsVisible(true);
            TrackingHelper.onVideoExpanded();
        }

        if (dragOffset == dragRange && big) {
            big = false;
            VideoPlayManager.getInstance().setControlsVisible(false);
            TrackingHelper.onVideoCollapsed();
        }
    }

    @Override
    public void computeScroll() {
        // Each frame repeats the helper call and asks for another frame while it returns true.
        if (dragHelper.a(true)) {
            t.d(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = h.a(ev);

        // While the video is full size, an up or cancel goes to the children after dragHelper.e()
        // runs.
        if ((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) && big) {
            dragHelper.e();
            return false;
        }

        final float x = ev.getX();
        final float y = ev.getY();

        boolean interceptTap = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;

                // A press is taken at once only when the video is small and dragHelper.b reports
                // it on the video, so taps on the full-size video reach its children.
                if (!big) {
                    interceptTap = dragHelper
                            .b(videoRootView, (int) x, (int) y);
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                final float adx = Math.abs(x - downX);
                final float ady = Math.abs(y - downY);
                final int slop = dragHelper.d();

                // A move mostly sideways and past the slop goes to the children; for example dx 40
                // and dy 10 with slop 24.
                if (adx > slop && adx > ady) {
                    dragHelper.e();
                    return false;
                }
            }

        }

        return dragHelper.a(ev) || interceptTap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Every event reaches the helper before the tap check.
        dragHelper.b(ev);

        int action = ev.getAction();
        float x = ev.getX();
        float y = ev.getY();
        boolean isVideoRootViewHit = dragHelper.b(videoRootView, (int) x, (int) y) || dragHelper.b(
                videoRootBgView, (int) x, (int) y);

        switch (action & MotionEvent.ACTION_MASK) {

            case MotionEvent.ACTION_DOWN: {
                downX = x;
                downY = y;
                break;
            }

            case MotionEvent.ACTION_UP: {
                float dx = x - downX;
                float dy = y - downY;
                float slop = dragHelper.d();
                // Squared distances avoid a square root; a release within slop of the press on the
                // video is a tap, which collapses at dragFraction 0 and expands otherwise.
                if (dx * dx + dy * dy < slop * slop && isVideoRootViewHit) {
                    if (dragFraction == 0) {
                        collapse();
                    } else {
                        expand();
                    }
                }
                break;
            }
        }
        // Consumed when it lands on the bottom content or the background, or on the video when the
        // helper also reports a hit.
        return isVideoRootViewHit && isTouchInView(videoRootView, (int) x, (int) y)
                || isTouchInView(bottomView, (int) x, (int) y)
                || isTouchInView(videoRootBgView, (int) x, (int) y);
    }

    /**
     * 判断 (x, y) 是否在 view 上.
     *
     * @param view view的坐标(x, y)是相对于它的 parent
     */
    private boolean isTouchInView(View view, int x, int y) {
        int[] lotion = new int[2];
        view.getLocationOnScreen(lotion);

        int[] location = new int[2];
        this.getLocationOnScreen(location);

        // x and y are relative to this layout, so adding its screen position makes them comparable
        // with the view's screen bounds; a layout at y 200 and a view at y 300 with height 100
        // count y 150 as inside.
        x += location[0];
        y += location[1];

        return x >= lotion[0] &&
                x < lotion[0] + view.getWidth() &&
                y >= lotion[1] &&
                y < lotion[1] + view.getHeight();
    }

    public interface OnStatusChangeListener {
        void onStatusChanged(int status);
    }

    public interface OnScaleChangeListener {
        void onScale(float fraction);
    }
}
