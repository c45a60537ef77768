/*
 * Draws a filled bar over a text view, its width a percentage of the view's width held in
 * progress. While progress is below 7, setProgress posts tickRunnable on the handler every 70 ms,
 * and each tick adds one and calls setProgress again, so the bar creeps forward by itself until it
 * reaches 7. A value of 7 or more cancels pending ticks and is stored directly. Each call
 * invalidates the view so onDraw repaints the rect.
 */
package com.weibo.planetvideo.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.weibo.planetvideo.R;

public class LoadingBar extends AppCompatTextView {

    /**
     * Built with the no-argument constructor, so ticks run on the looper of the thread that
     * constructed the view.
     */
    private Handler handler;
    private Paint paint;
    private int progress;
    private int color;

    public LoadingBar(Context context) {
        super(context);
        init(context);
    }

    // Advances the progress by one step until it reaches the threshold in setProgress
    private Runnable tickRunnable = new Runnable() {
        @Override
        public void run() {
            progress++;
            setProgress(progress);
        }
    };

    public LoadingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void loadColor() {
        color = getContext().getResources().getColor(R.color.colorLoadingbar);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // super.onDraw runs first, so the bar is painted on top of the text.
        paint.setColor(color);
        canvas.drawRect(getRect(), paint);
    }

    private void init(Context context) {
        handler = new Handler();
        paint = new Paint();
        loadColor();
    }

    private Rect getRect() {
        int l = getLeft();
        int t = getTop();
        // Example: left 20, right 420, progress 50 gives r = 220, so the rect below is 200 pixels
        // wide in view-local coordinates.
        int r = getLeft() + (getRight() - getLeft()) * progress / 100;
        int b = getBottom();
        return new Rect(0, 0, r - l, b - t);
    }

    public void setProgress(int progress) {
        // Below 7 the argument is not stored; the posted tick increments the existing field
        // instead.
        if (progress < 7) {
            handler.postDelayed(tickRunnable, 70);
        } else {
            handler.removeCallbacks(tickRunnable);
            this.progress = progress;
        }
        invalidate();
    }
}
