/*
 * A FrameLayout that clips its own drawing and its children's to a rounded rectangle with
 * per-corner radii. From API 28 it clips the canvas to the path. On older versions it draws into
 * an offscreen layer, then paints the path with DST_IN so only pixels inside the rounded rectangle
 * survive. Both draw and dispatchDraw are wrapped, and the bounds follow each size change.
 */
package com.weibo.planetvideo.card.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class RadiusLayout extends FrameLayout {

    /**
     * Corner radii in pixels: top-left, top-right, bottom-right, bottom-left (x and y each).
     */
    private float[] radii = new float[8];

    /**
     * Always true, so draw always clips.
     */
    private final boolean clipEnabled = true;
    private final Path clipPath = new Path();
    /**
     * DST_IN keeps the pixels already in the layer only where the path is painted, which is how
     * the layer variant masks the corners.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Empty until the first onSizeChanged, so before that the clip area is empty.
     */
    private final RectF bounds = new RectF();

    /**
     * Read once, to turn dp radii into pixels.
     */
    private final float density;

    public RadiusLayout(Context context) {
        this(context, null);
    }

    public RadiusLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadiusLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        for (int i = 0; i < radii.length; i++) {
            radii[i] = 0;
        }

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

        density = getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Used both as the layer rectangle and as the path rectangle.
        bounds.set(0f, 0f, w, h);
    }

    @Override
    public void draw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            drawWithClip(canvas);
        } else {
            drawWithSaveLayer(canvas);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            dispatchDrawWithClip(canvas);
        } else {
            dispatchDrawWithSaveLayer(canvas);
        }
    }

    /**
     * Clip bounds with {@link Canvas#saveLayer(RectF, Paint, int)}.
     */
    private void drawWithSaveLayer(Canvas canvas) {
        if (clipEnabled) {
            // An offscreen layer the size of the view, so the DST_IN mask only affects this view's
            // pixels.
            canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);

            // Must come after the content is drawn, since DST_IN masks what is already in the
            // layer.
            canvas.drawPath(buildRoundRectPath(), paint);
            // restore composites the masked layer back onto the canvas.
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    /**
     * Clip bounds with {@link Canvas#clipPath(Path)}.
     */
    private void drawWithClip(Canvas canvas) {
        if (clipEnabled) {
            canvas.save();
            canvas.clipPath(buildRoundRectPath());
            super.draw(canvas);
            canvas.restore();
        } else {
            super.draw(canvas);
        }
    }

    /**
     * Clip bounds with {@link Canvas#saveLayer(RectF, Paint, int)}.
     */
    private void dispatchDrawWithSaveLayer(Canvas canvas) {
        canvas.saveLayer(bounds, null, Canvas.ALL_SAVE_FLAG);
        super.dispatchDraw(canvas);

        canvas.drawPath(buildRoundRectPath(), paint);
        canvas.restore();
    }

    /**
     * Clip bounds with {@link Canvas#clipPath(Path)}.
     */
    private void dispatchDrawWithClip(Canvas canvas) {
        canvas.save();
        canvas.clipPath(buildRoundRectPath());
        super.dispatchDraw(canvas);
        canvas.restore();
    }

    private Path buildRoundRectPath() {
        // Reset on every call so radius or size changes take effect; the one Path object is
        // reused.
        clipPath.reset();
        clipPath.addRoundRect(bounds, radii, Path.Direction.CCW);
        return clipPath;
    }

    /**
     * Updates all corner radii.
     *
     * @param radius corner radius in dp
     */
    public void setRadius(float radius) {
        for (int i = 0; i < radii.length; i++) {
            // Example: 8 dp at density 3 gives 24 px on every corner.
            radii[i] = radius * density;
        }
        // postInvalidate lets this be called from a thread other than the UI thread.
        postInvalidate();
    }

    /**
     * Updates the corner radii in dp,
     * start top to clockwise
     */
    public void setRadius(float radius1, float radius2, float radius3, float radius4) {
        // Each corner gets equal x and y radii, in the order top-left, top-right, bottom-right,
        // bottom-left.
        radii[0] = radius1 * density;
        radii[1] = radius1 * density;
        radii[2] = radius2 * density;
        radii[3] = radius2 * density;
        radii[4] = radius3 * density;
        radii[5] = radius3 * density;
        radii[6] = radius4 * density;
        radii[7] = radius4 * density;
        postInvalidate();
    }
}
