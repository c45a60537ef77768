/*
 * Clips what the children draw to a rounded rectangle the size of the view. The path is rebuilt on
 * every dispatchDraw, using one radius, in pixels, for all four corners.
 */
package com.weibo.planetvideo.framework.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RoundedFrameLayout extends FrameLayout {

    private float cornerRadius = 12;

    public RoundedFrameLayout(Context context) {
        super(context);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundedFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setCorner(float corner) {
        this.cornerRadius = corner;
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        Path path = new Path();
        // addRoundRect takes an x and a y radius for each corner, hence eight equal entries.
        float[] corners = new float[8];
        for (int i = 0; i < corners.length; i++) {
            corners[i] = cornerRadius;
        }
        int borderWidth = getWidth();
        int ridusHeight = getHeight();
        path.addRoundRect(new RectF(0, 0, borderWidth, ridusHeight), corners, Path.Direction.CW);
        // Clipping happens in dispatchDraw, so only the children are rounded; the layout's own
        // background is drawn before this and is not clipped.
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
    }
}
