/*
 * Lays out a video player, a background behind it and a detail panel below it, and lets the user
 * drag the player down from full width at the top to a small player near the bottom, then further
 * down. A ViewDragHelper moves the player, and each move turns its top into dragProgress.
 * onMeasure uses dragProgress to shrink the player's height over the first 0.7 and its width over
 * the rest, while alpha fades the panel out and the background in. onLayout places the children at
 * topOffset, computes the two drag limits on its first pass, and switches status bar styling and
 * page state when the player reaches the top or the mini position. Taps on the player toggle
 * between the two ends through expand and collapse, and release rules choose where a drag settles.
 */
package com.weibo.planetvideo.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.BaseLayoutActivity;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayManager;

import java.util.HashMap;
import java.util.Map;

/**
 * <br/>Description : 视频部分跟随下拉的值进行缩小和放大效果
 */
public class DragAnimLayout extends FrameLayout {

    /**
     * Player root that the drag helper moves. Its top is topOffset.
     */
    private View videoRootLayout;

    /**
     * Background laid out at the player's top, full width. It fades in as the player shrinks.
     */
    private View rootBgLayout;

    /**
     * Detail panel filling the space under the background. It fades out as the drag progresses.
     */
    private View detailBottomLayout;

    /**
     * Shown above the background only from progress 0.7 on.
     */
    private View miniPlayerShadow;

    /**
     * Current top of the dragged view: 0 when expanded, dragRange at the mini position, and up to
     * miniDragRange beyond that.
     */
    private int topOffset;

    private int paddingHorizontal, paddingVertical;
    private int horizontalInset, verticalInset;
    private int shadowOffset;

    private int dragRange;
    private int miniDragRange;

    /**
     * topOffset / dragRange: 0 at the top, 1 at the mini position and above 1 past it. For
     * example, topOffset 822 with dragRange 1644 gives 0.5.
     */
    private float dragProgress;
    /**
     * How far the top has passed dragRange, in multiples of the player's minimum height.
     * onViewReleased reads it to choose between dismissing and returning to the mini position.
     */
    private float overshootProgress;

    private OnDragOffsetChangeListener dragOffsetListener;

    private ViewDragHelper dragHelper;
    private OnScaleChangeListener scaleListener;
    private OnStatusChangeListener statusListener;

    /**
     * Both are taken on the first layout. fullHeight is the layout's height at that moment and is
     * the base for shrinking the layout's own height during drags.
     */
    private int baseHeight, fullHeight;
    /**
     * Space kept free below the mini player. It enters both drag ranges and every height change
     * during a drag.
     */
    private int miniPlayerBottom = 0;
    /**
     * Resting position code set in onViewDragStateChanged. dragStartStatus keeps the code held
     * when a drag starts, for use by the clamp.
     */
    private int status;
    private int dragStartStatus;

    /**
     * Where the current gesture went down, used by the slop checks in both touch handlers.
     */
    private float touchDownX, touchDownY;

    /**
     * Set when the player reaches the top and cleared when it reaches dragRange, so the page work
     * for each arrival runs once. While it is set, up and cancel events are not intercepted and a
     * down is not taken as a tap.
     */
    private boolean playerPaused = false;

    public DragAnimLayout(Context context) {
        super(context);
    }

    public DragAnimLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatusListener(OnStatusChangeListener statusListener) {
        this.statusListener = statusListener;
    }

    public int getDragRange() {
        return dragRange;
    }

    public void setDragRange(int dragRange) {
        this.dragRange = dragRange;
    }


    public int getDragRangeB() {
        return miniDragRange;
    }

    public void setDragRangeB(int dragRangeB) {
        this.miniDragRange = dragRangeB;
    }

    public int getStatus() {
        return status;
    }


    /**
     * Logs an event, calls setPip(false) on the play manager, then animates the player back to the
     * top.
     */
    public void expand() {
        UmengUtils.onEvent(PlanetApplication.getApp(), "10027");
        YoutubePlayManager.getInstance().setPip(false);
        slideToProgress(0f);
    }

    /**
     * Logs an event with mode 2 and calls setPip(true). It then animates to progress 1, which
     * slideToProgress maps to top = dragRange, the mini position.
     */
    public void collapse() {
        Map<String, String> map = new HashMap<>();
        map.put("mode", "2");
        UmengUtils.onEvent(PlanetApplication.getApp(), "10026", map);
        YoutubePlayManager.getInstance().setPip(true);
        slideToProgress(1f);
    }

    /**
     * The target top is paddingTop plus dragProgress × dragRange, but any value above 1 goes to
     * miniDragRange instead. For example, 0.5 with dragRange 1644 and no top padding gives 822.
     * Needs the helper created in onFinishInflate. Returns whether a slide started; if so,
     * computeScroll continues it frame by frame.
     */
    private boolean slideToProgress(float dragProgress) {
        int top = getPaddingTop();
        if (dragProgress > 1) {
            top += miniDragRange;
        } else {
            top = (int) (top + dragProgress * dragRange);
        }
        if (dragHelper.smoothSlideViewTo(videoRootLayout, videoRootLayout.getLeft(), top)) {
            ViewCompat.postInvalidateOnAnimation(this);
            return true;
        }
        return false;
    }

    public void setMiniPlayerBottom(int miniPlayerBottom) {
        this.miniPlayerBottom = miniPlayerBottom;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Density converts the minimum fling speed below into pixels.
        float sensitivity = getContext().getResources().getDisplayMetrics().density;

        horizontalInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getContext().getResources().getDisplayMetrics());
        verticalInset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, getContext().getResources().getDisplayMetrics());

        dragHelper = ViewDragHelper.create(this, 1, new DragCallback());
        // Fling speeds below 400 dp per second reach onViewReleased as 0, so slow releases are
        // decided by the 0.4 progress threshold.
        dragHelper.setMinVelocity(400 * sensitivity);
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // When the view leaves the window, the listener is told the scale is back to 1.
                if (null != scaleListener) {
                    scaleListener.onScaleChange(1);
                }
            }
        });

        // All four ids must be present in the inflated children, because measure, layout and the
        // drag callbacks use these views without null checks.
        videoRootLayout = findViewById(R.id.video_root_layout);
        rootBgLayout = findViewById(R.id.video_root_layout_bg);
        miniPlayerShadow = findViewById(R.id.iv_mini_player_shadow);
        detailBottomLayout = findViewById(R.id.detail_bottom_layout);

        // From API 24, declaring no overlapping rendering lets the frequent alpha changes skip an
        // offscreen buffer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            videoRootLayout.forceHasOverlappingRendering(false);
            rootBgLayout.forceHasOverlappingRendering(false);
            detailBottomLayout.forceHasOverlappingRendering(false);
        }

        shadowOffset = KeyboardUtils.dpToPx(2);

        FrameLayout.LayoutParams params = (LayoutParams) videoRootLayout.getLayoutParams();
        // Player height is fixed at 16:9 of the screen width; for example, 1080 px gives 607.
        // onMeasure shrinks the player from this value.
        params.height = AppHelper.getScreenWidth(getContext()) * 9 / 16;
        videoRootLayout.setLayoutParams(params);

    }

    public void setOnScaleChange(OnScaleChangeListener listener) {
        this.scaleListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures every child once. The player, background and panel are then measured
        // again with exact sizes derived from dragProgress.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        //全屏可用宽度
        int availableW = MeasureSpec.getSize(widthMeasureSpec);
        //全屏可用高度
        int availableH = MeasureSpec.getSize(heightMeasureSpec);

        //视频播放器的根布局
        FrameLayout.LayoutParams videoRootParams = (LayoutParams) videoRootLayout.getLayoutParams();

        //视频播放器高度可缩小的最大值
        int videoRootMaxHeight = videoRootParams.height - videoRootLayout.getMinimumHeight() - verticalInset - verticalInset - shadowOffset;
        //视频播放器宽度可缩小的最大值
        int videoRootMaxWidth = availableW - videoRootLayout.getMinimumWidth() - horizontalInset - horizontalInset;

        //视频播放器根布局的宽度
        int videoRootWidthSpec = MeasureSpec.makeMeasureSpec(availableW, MeasureSpec.EXACTLY);
        //视频播放器根布局的高度
        int videoRootHeightSpec;

        //播放器根布局背景
        int rootBgWidthSpec = MeasureSpec.makeMeasureSpec(availableW, MeasureSpec.EXACTLY);
        int rootBgHeightSpec;

        //详情布局的宽高
        int detailBottomHeightSpec;
        int detailBottomWidthSpec = MeasureSpec.makeMeasureSpec(availableW, MeasureSpec.EXACTLY);

        // Up to 0.7, only the height shrinks, linearly down to minimum height plus shadowOffset.
        // For example, height 607, minimum height 200, shadowOffset 6 and no insets give
        // videoRootMaxHeight 401. At 0.35 the player is then 607 − 401 × 0.5 = 406 high, and at
        // 0.7 it is 206. The panel takes the rest of availableH.
        if (dragProgress <= 0.7) {
            videoRootWidthSpec = MeasureSpec.makeMeasureSpec(availableW, MeasureSpec.EXACTLY);
            videoRootHeightSpec = MeasureSpec.makeMeasureSpec((int) (videoRootParams.height - (videoRootMaxHeight * dragProgress / 0.7)), MeasureSpec.EXACTLY);

            rootBgHeightSpec = videoRootHeightSpec;
            detailBottomHeightSpec = MeasureSpec.makeMeasureSpec(availableH - MeasureSpec.getSize(videoRootHeightSpec), MeasureSpec.EXACTLY);
        } else if (!(dragProgress < 1)) {
            videoRootWidthSpec = MeasureSpec.makeMeasureSpec(availableW - videoRootMaxWidth, MeasureSpec.EXACTLY);
            videoRootHeightSpec = MeasureSpec.makeMeasureSpec(videoRootParams.height - videoRootMaxHeight - shadowOffset, MeasureSpec.EXACTLY);
            rootBgHeightSpec = MeasureSpec.makeMeasureSpec(videoRootParams.height - videoRootMaxHeight, MeasureSpec.EXACTLY);
            detailBottomHeightSpec = MeasureSpec.makeMeasureSpec(availableH - MeasureSpec.getSize(rootBgHeightSpec), MeasureSpec.EXACTLY);
        } else {
            // Between 0.7 and 1 the height stays at its 0.7 value and the width shrinks linearly.
            // For example, availableW 1080 with minimum width 360 gives videoRootMaxWidth 720, so
            // at 0.85 the width is 1080 − 0.5 × 720 = 720.
            videoRootWidthSpec = MeasureSpec.makeMeasureSpec((int) (availableW - (dragProgress - 0.7) / 0.3 * videoRootMaxWidth), MeasureSpec.EXACTLY);

            videoRootHeightSpec = MeasureSpec.makeMeasureSpec(videoRootParams.height - videoRootMaxHeight, MeasureSpec.EXACTLY);
            rootBgHeightSpec = videoRootHeightSpec;
            detailBottomHeightSpec = MeasureSpec.makeMeasureSpec(availableH - MeasureSpec.getSize(videoRootHeightSpec), MeasureSpec.EXACTLY);
        }

        videoRootLayout.measure(videoRootWidthSpec, videoRootHeightSpec);
        rootBgLayout.measure(rootBgWidthSpec, rootBgHeightSpec);
        detailBottomLayout.measure(detailBottomWidthSpec, detailBottomHeightSpec);

        int widthSize = resolveSizeAndState(availableW, widthMeasureSpec, 0);
        int heightSize = resolveSizeAndState(availableH, heightMeasureSpec, 0);

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = getHeight();
        int playerMinHeight = videoRootLayout.getMinimumHeight();

        // Drag limits are computed while baseHeight is still 0, normally only on the first layout,
        // so earlier values from setDragRange or setDragRangeB are replaced. dragRange leaves the
        // minimum-height player, shadow and insets above miniPlayerBottom. miniDragRange is a
        // further minimum height plus one inset lower. For example, height 2000, minimum height
        // 200, miniPlayerBottom 150, shadowOffset 6 and no insets give 1644 and 1844.
        if (baseHeight == 0) {
            baseHeight = videoRootLayout.getMeasuredHeight();
            fullHeight = height;

            dragRange = height - playerMinHeight
                    - miniPlayerBottom
                    - verticalInset
                    - shadowOffset
                    - verticalInset;

            miniDragRange = height
                    - miniPlayerBottom
                    - verticalInset
                    - shadowOffset;
        }

        // Player and background are placed at topOffset on each pass, with padding taken from the
        // values set in onViewPositionChanged.
        videoRootLayout.layout(0, topOffset, videoRootLayout.getMeasuredWidth(), topOffset + videoRootLayout.getMeasuredHeight());
        videoRootLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        rootBgLayout.layout(0, topOffset, right, topOffset + rootBgLayout.getMeasuredHeight());
        rootBgLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);

        // The shadow sits directly above the background, across the full width.
        if (dragProgress >= 0.7) {
            miniPlayerShadow.setVisibility(View.VISIBLE);
            miniPlayerShadow.layout(left, rootBgLayout.getTop() - miniPlayerShadow.getMeasuredHeight(), right, rootBgLayout.getTop());
        } else {
            miniPlayerShadow.setVisibility(View.GONE);
        }

        // Past dragRange the panel is not laid out again and keeps its last position.
        if (topOffset <= dragRange) {
            detailBottomLayout.layout(0, topOffset + rootBgLayout.getMeasuredHeight(), right, bottom);
        }

        // Reaching the top sets the flag, calls setPip(false) and hides the top page, once per
        // arrival.
        if (topOffset == 0 && !playerPaused) {
            playerPaused = true;

            YoutubePlayManager.getInstance().setPip(false);

            PageNavigator.hideTopPage();
        }

        // The context must be a BaseLayoutActivity. Away from the top, player_stub turns
        // transparent and the status bar is made transparent. At the top, player_stub is black and
        // the bar style is reset.
        if (topOffset != 0) {
            getRootView().findViewById(R.id.player_stub).setBackgroundColor(Color.TRANSPARENT);
            ((BaseLayoutActivity) getContext()).applyTransparentStatusBar();
        } else {
            getRootView().findViewById(R.id.player_stub).setBackgroundColor(Color.BLACK);
            ((BaseLayoutActivity) getContext()).resetStatusBarStyle();
        }

        // Arriving exactly at dragRange clears the flag, calls setPip(true) and switches the page
        // to null, once per arrival.
        if (topOffset == dragRange && playerPaused) {
            playerPaused = false;

            YoutubePlayManager.getInstance().setPip(true);

            PageNavigator.switchPage((BasePageFragment) null);
        }
    }

    @Override
    public void computeScroll() {
        // Advances a slide started by slideToProgress or onViewReleased and requests another frame
        // until the slide ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = MotionEventCompat.getActionMasked(ev);

        // While the flag is set, up and cancel events stop any drag and are left to the children.
        if ((action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) && playerPaused) {
            dragHelper.cancel();
            return false;
        }

        final float x = ev.getX();
        final float y = ev.getY();
        boolean interceptTap = false;

        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = x;
                touchDownY = y;

                // A down on the player is intercepted, unless the flag is set, so the tap reaches
                // onTouchEvent.
                if (!playerPaused) {
                    interceptTap = dragHelper.isViewUnder(videoRootLayout, (int) x, (int) y);
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final int slop = dragHelper.getTouchSlop();
                float adx = Math.abs(x - touchDownX);
                float ady = Math.abs(y - touchDownY);
                // A move wider than the slop and more horizontal than vertical drops the drag and
                // leaves the gesture to the children.
                if (adx > slop && adx > ady) {
                    dragHelper.cancel();
                    return false;
                }
                break;
            }
        }

        return dragHelper.shouldInterceptTouchEvent(ev) || interceptTap;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event goes to the helper before the tap check, so drags continue through this
        // handler.
        dragHelper.processTouchEvent(ev);

        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        boolean isHeadViewUnder = dragHelper.isViewUnder(videoRootLayout, (int) x, (int) y)
                || dragHelper.isViewUnder(rootBgLayout, (int) x, (int) y);

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                touchDownX = x;
                touchDownY = y;
                break;
            }

            case MotionEvent.ACTION_UP: {
                final float dx = x - touchDownX;
                final float dy = y - touchDownY;
                final int slop = dragHelper.getTouchSlop();
                // A tap is an up whose squared distance from the down is under slop squared, over
                // the player or background. For example, with slop 24 a movement of (10, 10) gives
                // 200 < 576. At progress exactly 0 a tap collapses; anywhere else it expands.
                if (dx * dx + dy * dy < slop * slop && isHeadViewUnder) {
                    if (dragProgress == 0) {
                        collapse();
                    } else {
                        expand();
                    }
                }
                break;
            }
        }

        // The gesture is consumed only when it lands on the player, the background or the detail
        // panel.
        return isHeadViewUnder && isTouchInsideView(videoRootLayout, (int) x, (int) y)
                || isTouchInsideView(detailBottomLayout, (int) x, (int) y)
                || isTouchInsideView(rootBgLayout, (int) x, (int) y);
    }

    /**
     * Compares in screen coordinates, so a child moved by the drag is hit where it currently is.
     * Right and bottom edges are exclusive.
     */
    private boolean isTouchInsideView(View view, int x, int y) {
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        int[] parentLocation = new int[2];
        this.getLocationOnScreen(parentLocation);
        int screenX = parentLocation[0] + x;
        int screenY = parentLocation[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + view.getWidth() &&
                screenY >= viewLocation[1] && screenY < viewLocation[1] + view.getHeight();
    }

    private class DragCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            // Only the player or its background can be captured for a drag.
            return child == videoRootLayout || child == rootBgLayout;
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            topOffset = top;
            // Beyond dragRange this goes above 1.
            dragProgress = (float) topOffset / dragRange;
            if (null != dragOffsetListener) {
                dragOffsetListener.onDragOffset(dragProgress);
            }

            // With status 0 or 2, or status 1 while moving up, padding follows the insets, the
            // player is opaque and overshoot is reset to 0. Otherwise overshootProgress is the
            // distance past dragRange in minimum heights, and it is negative above dragRange. For
            // example, top 1714 with dragRange 1644 and minimum height 200 gives 0.35.
            if (status == 0 || status == 1 && dy < 0 || status == 2) {
                paddingHorizontal = (int) (dragProgress * horizontalInset);
                paddingVertical = (int) (dragProgress * verticalInset);

                rootBgLayout.setAlpha(dragProgress);
                if (detailBottomLayout != null) {
                    detailBottomLayout.setAlpha(1 - dragProgress);
                }
                videoRootLayout.setAlpha(1);
                overshootProgress = 0;
            } else {
                overshootProgress = (float) (top - dragRange) / videoRootLayout.getMinimumHeight();
                rootBgLayout.setAlpha(dragProgress);
                if (detailBottomLayout != null) {
                    detailBottomLayout.setAlpha(1 - dragProgress);
                }
            }

            // The layout's own height shrinks by dragProgress × miniPlayerBottom; for example,
            // 2000 with 150 gives 1925 at 0.5. The requestLayout below applies it.
            DragAnimLayout.this.getLayoutParams().height = (int) (fullHeight - dragProgress * miniPlayerBottom);

            if (scaleListener != null) {
                // The scale reported to the listener is capped at 1 during overshoot.
                scaleListener.onScaleChange(dragProgress > 1 ? 1 : dragProgress);
            }

            requestLayout();
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (child != videoRootLayout && child != rootBgLayout) {
                return 0;
            }

            // A drag begun at status 0 or 2 stops at dragRange; only one begun at status 1 or 3
            // can pass dragRange into overshoot. It can never go above 0.
            if (dragStartStatus == 0 || dragStartStatus == 2) {
                top = Math.min(top, dragRange);
            }

            if (top < 0) {
                top = 0;
            }

            // Stored here as well, so topOffset already holds the clamped value before
            // onViewPositionChanged runs.
            topOffset = top;
            return top;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            // A nonzero range lets the helper start vertical drags on the captured views once they
            // pass the slop.
            return dragRange;
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            // An overshoot above 0.3 minimum heights slides to miniDragRange, closes the detail
            // page and logs an event. A smaller overshoot returns to dragRange through collapse.
            // Otherwise, a downward fling, or no fling with progress over 0.4, settles at
            // dragRange, and anything else goes to the top. For example, a release at 0.3 with no
            // speed returns to 0.
            if (overshootProgress > 0.3) {
                dragHelper.settleCapturedViewAt(releasedChild.getLeft(), miniDragRange);
                PageNavigator.closeVideoDetail();
                Map<String, String> map = new HashMap<>();
                map.put("mode", "2");
                UmengUtils.onEvent(BaseApp.getApp(), "10028", map);
            } else if (overshootProgress > 0) {
                collapse();
            } else {
                if (yvel > 0 || yvel == 0 && dragProgress > 0.4f) {
                    dragHelper.settleCapturedViewAt(releasedChild.getLeft(), dragRange);
                } else {
                    dragHelper.settleCapturedViewAt(releasedChild.getLeft(), 0);
                }
            }

            // The redraw drives computeScroll, which runs the settle.
            invalidate();
        }

        // 状态：0 顶部，1 底部，2 底部隐藏，3 拖动中
        @Override
        public void onViewDragStateChanged(int state) {
            super.onViewDragStateChanged(state);
            // Idle at any top other than the three positions leaves status at 3.
            if (state == ViewDragHelper.STATE_IDLE) {
                if (topOffset == 0) {
                    status = 0;
                    notifyStatusChanged();
                } else if (topOffset == dragRange) {
                    status = 1;
                    notifyStatusChanged();
                } else if (topOffset == miniDragRange) {
                    status = 2;
                    notifyStatusChanged();
                }
            } else if (state == ViewDragHelper.STATE_SETTLING || state == ViewDragHelper.STATE_DRAGGING) {
                if (state == ViewDragHelper.STATE_DRAGGING) {
                    // Saved before status turns 3, because clampViewPositionVertical reads it to
                    // decide whether overshoot is allowed.
                    dragStartStatus = status;
                }
                status = 3;
                notifyStatusChanged();
            }
        }

        private void notifyStatusChanged() {
            if (statusListener != null) {
                statusListener.onStatusChanged(status);
            }
        }

    }

    /**
     * Receives the codes set in onViewDragStateChanged, 0 to 3.
     */
    public interface OnStatusChangeListener {
        void onStatusChanged(int status);
    }

    public void setOnDragOffsetChangeListener(OnDragOffsetChangeListener listener) {
        this.dragOffsetListener = listener;
    }

    /**
     * Receives the raw dragProgress, which is above 1 during overshoot.
     */
    public interface OnDragOffsetChangeListener {
        void onDragOffset(float dragOffset);
    }

    /**
     * Receives progress capped at 1, and 1 when the view is detached.
     */
    public interface OnScaleChangeListener {
        void onScaleChange(float dragProgress);
    }

}
