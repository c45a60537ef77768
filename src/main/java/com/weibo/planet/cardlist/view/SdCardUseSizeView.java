/*
 * Draws a horizontal usage bar. The whole view is filled with a light background colour, and a
 * darker rectangle starting at the left edge covers percent of the width; setPercent stores the
 * new value and redraws.
 */
package com.weibo.planet.cardlist.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SdCardUseSizeView extends View {
    /**
     *使用内存百分比
     */
    private int percent = 0;

    private int backgroundColor = 0xFFEBECEE;
    private int progressColor = 0xFFCFCFCF;

    private Paint paint = new Paint();

    public SdCardUseSizeView(Context context) {
        this(context, null);
    }

    public SdCardUseSizeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SdCardUseSizeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(progressColor);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawColor(backgroundColor);
        // The width is multiplied before dividing so integer math keeps precision: a 200 px view
        // at 33 percent gives 200*33/100 = 66 px. The percent value is not clamped.
        canvas.drawRect(0, 0, getWidth() * percent / 100, getHeight(), paint);
    }

    public void setPercent(int percent) {
        this.percent = percent;
        invalidate();
    }
}
