/*
 * Draws a filled triangle with its flat side along the top padding and its point at the bottom
 * center. It uses the shader when one is set and the solid color otherwise, and the path is
 * rebuilt whenever the size changes. Both setters call invalidate() so the change is redrawn.
 */
package com.weibo.planetvideo.video.definition;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class TriangleView extends View {

    private Path path = new Path();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Shader shader;

    private int color = Color.argb(242, 253, 153, 60);

    public TriangleView(Context context) {
        this(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A set shader takes priority over the color, and clearing the shader brings the color
        // back.
        if (shader != null) {
            paint.setShader(shader);
        } else {
            paint.setShader(null);
            paint.setColor(color);
        }
        canvas.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (w != oldw || h != oldh) {
            path.reset();
            int paddingL = getPaddingLeft();
            int paddingT = getPaddingTop();
            int paddingR = getPaddingRight();
            int paddingB = getPaddingBottom();

            path.moveTo(paddingL, paddingT);
            // The point sits halfway across the padded width. For example, with w = 20 and left
            // and right padding of 2, the point's x is 2 + (16 >> 1) = 10, at y = h minus the
            // bottom padding.
            path.lineTo(paddingL + ((w - paddingL - paddingR) >> 1), h - paddingB);
            path.lineTo(w - paddingR, paddingT);
            path.lineTo(paddingL, paddingT);
            path.close();
        }
    }

    public void setShader(Shader shader) {
        this.shader = shader;
        invalidate();
    }

    public void setColor(int color) {
        this.color = color;
        invalidate();
    }
}
