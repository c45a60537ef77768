/*
 * Shows a shimmer over a placeholder image. draw paints the base bitmap into an offscreen layer
 * and then the overlay bitmap on top with SRC_ATOP, so the overlay shows only where the base has
 * pixels. Each draw reposts frameTicker, which moves the overlay to the right and invalidates;
 * this gives a loop of draws about every 41 ms while running is set and frames remain. pause,
 * resume, detachment and visibility changes stop and restart this loop.
 */
package com.weibo.planetvideo.framework.view;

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

import com.weibo.planetvideo.framework.R;

public class LoadingView extends View {

    private Paint paint;
    private PorterDuffXfermode xfermode;
    private Bitmap baseBitmap;
    /** 在底图上滑动的图片 */
    private Bitmap overlayBitmap;
    /** 图片正在移动的坐标 */
    private int slideOffset = 0;

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Replaces the decoded placeholders; no new layout or redraw is requested here.
     */
    public void setBitmaps(Bitmap base, Bitmap overlay) {
        baseBitmap = base;
        overlayBitmap = overlay;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view takes exactly the base bitmap's size whatever the parent allows, or zero when
        // there is no bitmap.
        if (baseBitmap == null) {
            setMeasuredDimension(0, 0);
        } else {
            setMeasuredDimension(baseBitmap.getWidth(), baseBitmap.getHeight());
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (baseBitmap == null || baseBitmap.isRecycled()) {
            return;
        }
        if (overlayBitmap == null || overlayBitmap.isRecycled()) {
            return;
        }

        // The offscreen layer limits SRC_ATOP to the two bitmaps, so the overlay is not blended
        // with whatever lies behind the view.
        int layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), paint, Canvas.ALL_SAVE_FLAG);
        {
            // 画底
            canvas.drawBitmap(baseBitmap, 0, 0, null);
            // 画滑动图
            paint.setXfermode(xfermode);
            canvas.drawBitmap(overlayBitmap, slideOffset, 0, paint);
            paint.setXfermode(null);
        }
        canvas.restoreToCount(layerId);

        // Removing the pending tick first keeps at most one queued, even when draw runs for
        // reasons other than the ticker.
        handler.removeCallbacks(frameTicker);
        if (running && remainingFrames > 0) {
            remainingFrames--;
            // 1000 / 24 gives a 41 ms delay; with remainingFrames starting at 2400, the loop runs
            // for 2400 ticks, roughly 100 seconds, and then stops until resume.
            handler.postDelayed(frameTicker, 1000 / frameStepDivisor);
        }
    }

    private Handler handler;
    private boolean running = true;
    private int frameStepDivisor = 24;
    private int remainingFrames = frameStepDivisor * 100;

    private Runnable frameTicker = new Runnable() {
        @Override
        public void run() {
            // Each tick advances the overlay by two twenty-fourths of the width: a 240 px view
            // moves it 20 px per tick.
            slideOffset = slideOffset + ((getWidth() / frameStepDivisor) * 2);
            if (slideOffset >= getWidth()) {
                // Restarting fully to the left of the view makes the overlay slide in from the
                // left edge again.
                slideOffset = 0 - overlayBitmap.getWidth();
            }
            invalidate();
        }
    };

    private void init() {
        handler = new Handler(Looper.getMainLooper());
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setFilterBitmap(true);
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP);

        // An Error while decoding, such as running out of memory, leaves the bitmaps null, and
        // draw then returns early.
        try {
            baseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_placeholder);
            overlayBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.common_placeholder_light);
        } catch (Error e) {
            // 解码失败时不绘制
        }
    }

    public void resume() {
        // Only a stopped view is restarted, with a fresh frame budget; invalidate triggers the
        // draw that posts the next tick.
        if (!running) {
            remainingFrames = frameStepDivisor * 100;
            running = true;
            invalidate();
        }
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(frameTicker);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        pause();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility != View.VISIBLE) {
            pause();
        } else {
            resume();
        }
    }

}
