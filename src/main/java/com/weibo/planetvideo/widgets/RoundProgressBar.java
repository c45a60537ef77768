/*
 * Draws a circular progress ring: a full background circle, then a progress arc that runs
 * clockwise from the top. The stroke width and both colors come from XML attributes, with defaults
 * of 0, white and black, and progress runs from 0 to max, which is 100.
 */
package com.weibo.planetvideo.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.weibo.planetvideo.R;

public class RoundProgressBar extends View {
    private Paint paint;

    private int progressColor;
    private int backgroundColor;
    private final int strokeWidth;
    private int max = 100; // default is 100
    private int progress = 0;

    public RoundProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar, defStyleAttr, 0);
        strokeWidth = a.getDimensionPixelSize(R.styleable.RoundProgressBar_rpbStrokeWidth, 0);
        progressColor = a.getColor(R.styleable.RoundProgressBar_rpbProgressColor,  getResources().getColor(R.color.c_white));
        backgroundColor = a.getColor(R.styleable.RoundProgressBar_rpbBackgroundColor, getResources().getColor(R.color.c_black));
        a.recycle();

        initPaint();
    }

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint() {
        paint = new Paint();
        max = 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画背景
        RectF rect = new RectF(strokeWidth, strokeWidth, getWidth() - strokeWidth, getHeight() - strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setColor(backgroundColor);
        // The oval is inset by strokeWidth on every side, and the start angle of -90 degrees
        // places the beginning of the arc at the top.
        canvas.drawArc(rect, -90, 360, false , paint);
        // 画进度
        paint.setColor(progressColor);
        // The sweep uses integer division: progress 37 with max 100 gives 360 * 37 / 100 = 133
        // degrees.
        canvas.drawArc(rect, -90, 360 * progress / max, false , paint);
    }

    public synchronized int getProgress() {
        return progress;
    }

    /**
     * Negative values throw, and values above max are clamped to max. postInvalidate lets this be
     * called from a non-UI thread, and synchronized pairs it with getProgress.
     */
    public synchronized void setProgress(int progress) {
        if(progress < 0){
            throw new IllegalArgumentException("progress not less than 0");
        }
        if(progress > max){
            progress = max;
        }
        if(progress <= max){
            this.progress = progress;
            postInvalidate(); // 用在线程里
        }
    }
}
