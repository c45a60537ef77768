/*
 * Draws a mask bitmap that slides horizontally across the view as a looping loading indicator.
 * Each onDraw posts frameTask after 1000/fps ms. frameTask moves offset and invalidates, which
 * leads to the next onDraw. The loop runs for at most remaining frames (2400, about 100 seconds at
 * 24 fps). Attach, detach and visibility changes start or stop it.
 */
package com.weibo.planetvideo.video.view.series.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import com.weibo.planetvideo.R;

public class SeriesLoadingView extends View {

    private Bitmap bitmap;
    private Paint paint;

    private int offset = 0;
    /**
     * True from the start, so the first draw begins the loop without a call to start.
     */
    private boolean animating = true;
    private int fps = 24;
    /**
     * Frame budget: 24 * 100 frames, about 100 seconds at 24 fps, after which drawing stops
     * scheduling new frames.
     */
    private int remaining = 24 * 100;

    private Handler handler;

    private Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            // Integer step of width / fps * 2. A 720 px view moves 720 / 24 * 2 = 60 px per frame
            // and crosses in 12 frames, about half a second. A view narrower than 24 px gets a
            // step of 0.
            offset += getWidth() / fps * 2;
            if (offset >= getWidth()) {
                // Restarts one bitmap width left of the edge, so the mask slides in rather than
                // popping in.
                offset = 0 - bitmap.getWidth();
            }
            invalidate();
        }
    };

    public SeriesLoadingView(Context context) {
        this(context, null);
    }

    public SeriesLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeriesLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        canvas.drawBitmap(bitmap, offset, 0, paint);
        // Scheduling from onDraw ties frames to actual drawing; once stopped or out of budget, no
        // new frame is queued.
        if (animating && remaining > 0) {
            remaining--;
            handler.postDelayed(frameTask, 1000 / fps);
        }
    }

    private void initView() {
        handler = new Handler(Looper.getMainLooper());
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setFilterBitmap(true);
        try {
            bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.series_item_loading_mask);
        } catch (Error e) {
            // bitmap stays null and nothing is drawn
        }
    }

    public void start() {
        // The budget is reset only when the view was stopped, so repeated start calls while
        // running do not extend it. invalidate triggers the onDraw that restarts the loop.
        if (!animating) {
            remaining = 24 * 100;
            animating = true;
            invalidate();
        }
    }

    public void stop() {
        animating = false;
        // Removing the pending frameTask cancels the frame already queued, not just future ones.
        handler.removeCallbacks(frameTask);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stop();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getVisibility() == View.VISIBLE) {
            start();
        } else {
            stop();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            start();
        } else {
            stop();
        }
    }
}
