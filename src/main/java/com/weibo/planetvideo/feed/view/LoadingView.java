/*
 * Draws a loading placeholder: a base bitmap with a shimmer bitmap sliding across it, where the
 * shimmer shows only on the base's pixels. Each draw pass composites both bitmaps and then posts
 * frameRunnable on a main-thread handler. The runnable moves shimmerOffset and calls invalidate,
 * so draw and the runnable drive each other in a loop. The loop runs while animating is true and
 * remainingFrames is above zero. Detaching or hiding the view calls stopAnimation, and becoming
 * visible calls startAnimation, which refills the frame budget. The view measures itself to the
 * base bitmap's size.
 */
package com.weibo.planetvideo.feed.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.weibo.planetvideo.R;

public class LoadingView extends View {

    private Handler handler;
    private Bitmap baseBitmap;
    private Bitmap shimmerBitmap;
    private Paint paint;
    private int shimmerOffset = 0;
    private PorterDuffXfermode xfermode;
    private boolean animating = true;
    private int frameCount = 24;
    /**
     * The frame budget is 10*60*4 = 2400 draws; at 1000/24 = 41 ms each, that is about 98 seconds
     * of shimmer before the loop stops on its own.
     */
    private int remainingFrames = 10 * 60 * 4;

    private Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            // The step uses integer math: a width of 480 gives 480/24*2 = 40 px per frame, and any
            // width under 24 gives a step of 0, so the shimmer stays still.
            shimmerOffset += getWidth() / frameCount * 2;
            if (shimmerOffset >= getWidth()) {
                // Restarting at minus the shimmer's width makes it slide in from fully off the
                // left edge.
                shimmerOffset = 0 - shimmerBitmap.getWidth();
            }
            invalidate();
        }
    };

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        handler = new Handler(Looper.getMainLooper());
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setFilterBitmap(true);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);
        try {
            // Catching Error also covers a decode that runs out of memory; a failed bitmap stays
            // null, and then draw returns early.
            baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_loading_bg);
            shimmerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_loading_shade);
        } catch (Error error) {
            // ignore
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (baseBitmap == null || baseBitmap.isRecycled() || shimmerBitmap == null || shimmerBitmap.isRecycled())
            return;
        // The offscreen layer makes SRC_ATOP blend the shimmer against the base bitmap alone
        // rather than against what lies under the view, so the shimmer is clipped to the base's
        // pixels.
        int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        canvas.drawBitmap(baseBitmap, 0, 0, null);
        paint.setXfermode(xfermode);
        canvas.drawBitmap(shimmerBitmap, shimmerOffset, 0, paint);
        paint.setXfermode(null);
        canvas.restoreToCount(sc);
        // Clearing any pending frame first keeps at most one frameRunnable queued; every draw
        // while animating, including ones triggered elsewhere, still uses up one frame of the
        // budget.
        handler.removeCallbacks(frameRunnable);
        if (animating) {
            if (remainingFrames > 0) {
                remainingFrames--;
                handler.postDelayed(frameRunnable, 1000 / frameCount);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (baseBitmap == null) {
            setMeasuredDimension(0, 0);
        } else {
            setMeasuredDimension(baseBitmap.getWidth(), baseBitmap.getHeight());
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != View.VISIBLE) {
            stopAnimation();
        } else {
            startAnimation();
        }
    }

    /**
     * Swapping bitmaps here neither remeasures nor redraws; the new base size applies on the next
     * measure pass and the new images on the next draw.
     */
    public void setBitmaps(Bitmap base, Bitmap shimmer) {
        baseBitmap = base;
        shimmerBitmap = shimmer;
    }

    public void stopAnimation() {
        animating = false;
        handler.removeCallbacks(frameRunnable);
    }

    public void startAnimation() {
        // This acts only when the view is stopped, so repeated visibility callbacks while it is
        // running don't reset the frame budget.
        if (!animating) {
            remainingFrames = 10 * 60 * 4;//闪动
            animating = true;
            invalidate();
        }
    }
}
