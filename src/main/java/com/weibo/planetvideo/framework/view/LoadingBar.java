/*
 * Draws a progress fill behind the text of a text view: onDraw paints a rectangle from the left
 * edge that covers progress percent of the width. Calling setProgress with a value below 7 starts
 * progressTicker, which raises progress by one every 70 ms through setProgress until it reaches 7.
 * A value of 7 or more stops the ticker and is shown directly.
 */
package com.weibo.planetvideo.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.weibo.planetvideo.framework.R;

public class LoadingBar extends AppCompatTextView {
    private Paint paint;
    private int progressColor;
    private int progress;
    private Handler handler;

    public LoadingBar(Context context) {
        super(context);
        init(context);
    }

    public LoadingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        handler = new Handler();
        paint = new Paint();
        updateColor();
    }

    /**
     * Rereads the fill color from resources; onDraw uses the cached value, so a change only shows
     * after the next redraw.
     */
    public void updateColor() {
        progressColor = getContext().getResources().getColor(R.color.weibo_loadingbar_progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(progressColor);
        canvas.drawRect(getRect(), paint);
    }

    private Runnable progressTicker = new Runnable() {
        @Override
        public void run() {
            progress++;
            setProgress(progress);
        }
    };

    private Rect getRect() {
        int startLeft = getLeft();
        int startTop = getTop();
        // The fill width is progress percent of the view width: a 400 px view at progress 7 fills
        // 28 px.
        int endRight = getLeft() + (getRight() - getLeft()) * progress / 100;
        int endBottom = getBottom();
        // Converted to local coordinates because the canvas in onDraw is already translated to
        // this view's origin.
        return new Rect(0, 0, endRight - startLeft, endBottom - startTop);
    }

    public void setProgress(int count) {
        // Below 7 the given count is not stored; instead the ticker advances progress one step
        // every 70 ms.
        if (count < 7) {
            handler.postDelayed(progressTicker, 10 * 7);
        } else {
            handler.removeCallbacks(progressTicker);
            progress = count;
        }
        invalidate();
    }

}
