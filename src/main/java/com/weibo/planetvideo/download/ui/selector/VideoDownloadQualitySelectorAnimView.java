/*
 * Draws a small dot that flies along a curve from a picked quality row to the download entry dot,
 * growing as it goes. animateDot adds a full-size overlay of this view to a container and waits
 * for layout so that screen positions are valid. startFlight then builds the path and runs a 500
 * ms animator, and onDraw reads the animator's progress to place and size the dot. When the
 * animator ends, the overlay's removal is posted and the caller's listener is notified.
 */
package com.weibo.planetvideo.download.ui.selector;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import com.weibo.planetvideo.framework.utils.DeviceUtils;

public class VideoDownloadQualitySelectorAnimView extends View {
    /**
     * Final radius in pixels. The drawn radius is this value times progress, so it grows from 0 to
     * full size.
     */
    private static final int DOT_RADIUS = DeviceUtils.dpToPx(4);

    float[] position = new float[2];
    float pathLength;
    PathMeasure pathMeasure;
    Paint paint = new Paint();
    private float progress;

    public VideoDownloadQualitySelectorAnimView(Context context, int dotColor) {
        super(context);
        paint.setColor(dotColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Distance along the path is proportional to progress. For example, with a 400 px path and
        // progress 0.5, the dot sits 200 px along it at half its radius.
        pathMeasure.getPosTan(pathLength * progress, position, null);
        log("onDraw  x:" + position[0]
                + ", y:" + position[1] + ", r:" + DOT_RADIUS * progress);
        canvas.drawCircle(position[0], position[1], DOT_RADIUS * progress, paint);
        canvas.restore();
        // updateProgress does not invalidate, so this self-invalidation keeps frames coming until
        // progress reaches 1. startFlight must have set pathMeasure before the first draw.
        if (progress < 1) {
            invalidate();
        }
    }

    /**
     * Does nothing when either end view is null. The overlay is sized to the container's area
     * inside its padding and added with FrameLayout parameters.
     */
    public static void animateDot(ViewGroup container, View itemView, View dotView, int dotColor, Animator.AnimatorListener listener) {
        if (itemView == null || dotView == null) {
            return;
        }
        VideoDownloadQualitySelectorAnimView v = new VideoDownloadQualitySelectorAnimView(container.getContext(), dotColor);
        v.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the flight starts only once, on the first layout
                // pass after the overlay is added.
                v.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                v.bringToFront();
                v.startFlight(itemView, dotView, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Removal is posted rather than done inside the animator callback, so the
                        // caller's listener runs first with the overlay still attached.
                        container.post(new Runnable() {
                            @Override
                            public void run() {
                                container.removeView(v);
                            }
                        });
                        if (listener != null) {
                            listener.onAnimationEnd(animation);
                        }
                    }
                });
            }
        });

        int width = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
        int height = container.getHeight() - container.getPaddingTop() - container.getPaddingBottom();
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);
        container.addView(v, lp);
    }

    private void startFlight(View itemView, View dotView, Animator.AnimatorListener listener) {
        Rect rootPos = new Rect();
        // Start and end points are converted from screen coordinates into the overlay's own
        // coordinates by subtracting its global top-left corner.
        getGlobalVisibleRect(rootPos);

        progress = 0;
        Rect rect = new Rect();
        itemView.getGlobalVisibleRect(rect);
        Point startPoint = new Point(rect.centerX() - rootPos.left, rect.centerY() - rootPos.top);
        log("startPoint:" + startPoint);

        dotView.getGlobalVisibleRect(rect);
        Point endPoint = new Point(rect.centerX() - rootPos.left, rect.centerY() - rootPos.top);
        log("endPoint:" + endPoint);

        // 二次贝塞尔曲线：控制点取终点的 x、起点的 y
        Path path = new Path();
        path.moveTo(startPoint.x, startPoint.y);
        // The control point takes the end x and the start y, so the dot leaves horizontally and
        // bends toward the end. For example, start (100, 400) and end (300, 50) give control (300,
        // 400).
        path.quadTo(endPoint.x, startPoint.y, endPoint.x, endPoint.y);
        pathMeasure = new PathMeasure(path, false);
        pathLength = pathMeasure.getLength();

        // Decelerate interpolation makes the dot slow down as it nears the entry dot.
        ValueAnimator animator = ValueAnimator.ofFloat(0, 1).setDuration(500);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> updateProgress(animation));
        animator.addListener(listener);
        log("start anim");
        animator.start();
        invalidate();
    }

    private void updateProgress(ValueAnimator animation) {
        progress = (float) animation.getAnimatedValue();
    }

    private void log(String msg) {
    }
}
