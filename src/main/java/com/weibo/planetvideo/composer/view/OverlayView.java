/*
 * Drawn above the crop image, this view works out the same crop rect through
 * CropImageView.fitCropRect. On each draw it dims everything outside a rect or oval cut-out, then
 * adds grid lines and a frame. The rect is recomputed on every layout and when the ratio is set,
 * while the style setters only redraw. The styled attributes and the rect have to match those of
 * the crop image view for the two to line up.
 */
package com.weibo.planetvideo.composer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import com.weibo.planetvideo.R;

/**
 * Dims everything outside the crop area (a rect, or an oval inside it) and can draw the crop
 * frame and a grid over it.
 */
public class OverlayView extends View {
    private final RectF cropRect = new RectF();
    private final Path clipPath = new Path();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float targetAspectRatio;
    private int dimmedColor;
    private boolean ovalDimmedLayer;
    private boolean showCropFrame = true;
    private boolean showCropGrid = true;
    /**
     * The counts are inner lines, so 2 splits the crop area into 3 bands.
     */
    private int gridRowCount = 2;
    private int gridColumnCount = 2;

    public OverlayView(Context context) {
        this(context, null);
    }

    public OverlayView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The resource colour is a fallback; processStyledAttributes replaces it with the styled
        // value when one is given.
        dimmedColor = getResources().getColor(R.color.ucrop_color_default_dimmed);
        framePaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStyle(Paint.Style.STROKE);
    }

    public void processStyledAttributes(TypedArray a) {
        dimmedColor = a.getColor(R.styleable.ucrop_UCropView_ucrop_dimmed_color, dimmedColor);
        ovalDimmedLayer = a.getBoolean(R.styleable.ucrop_UCropView_ucrop_oval_dimmed_layer, false);
        showCropFrame = a.getBoolean(R.styleable.ucrop_UCropView_ucrop_show_frame, true);
        framePaint.setColor(a.getColor(R.styleable.ucrop_UCropView_ucrop_frame_color,
                getResources().getColor(R.color.ucrop_color_default_crop_frame)));
        framePaint.setStrokeWidth(a.getDimensionPixelSize(R.styleable.ucrop_UCropView_ucrop_frame_stroke_size,
                getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_frame_stroke_width)));
        showCropGrid = a.getBoolean(R.styleable.ucrop_UCropView_ucrop_show_grid, true);
        gridRowCount = a.getInt(R.styleable.ucrop_UCropView_ucrop_grid_row_count, 2);
        gridColumnCount = a.getInt(R.styleable.ucrop_UCropView_ucrop_grid_column_count, 2);
        gridPaint.setColor(a.getColor(R.styleable.ucrop_UCropView_ucrop_grid_color,
                getResources().getColor(R.color.ucrop_color_default_crop_grid)));
        gridPaint.setStrokeWidth(a.getDimensionPixelSize(R.styleable.ucrop_UCropView_ucrop_grid_stroke_size,
                getResources().getDimensionPixelSize(R.dimen.ucrop_default_crop_grid_stroke_width)));
        float x = a.getFloat(R.styleable.ucrop_UCropView_ucrop_aspect_ratio_x, 0f);
        float y = a.getFloat(R.styleable.ucrop_UCropView_ucrop_aspect_ratio_y, 0f);
        // Only the ratio is stored here; the rect follows on the next layout.
        targetAspectRatio = (x == 0f || y == 0f) ? 0f : x / y;
    }

    public void setOvalDimmedLayer(boolean oval) {
        ovalDimmedLayer = oval;
        invalidate();
    }

    public void setShowCropFrame(boolean show) {
        showCropFrame = show;
        invalidate();
    }

    public void setShowCropGrid(boolean show) {
        showCropGrid = show;
        invalidate();
    }

    public void setDimmedColor(int color) {
        dimmedColor = color;
        invalidate();
    }

    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        // Recomputed at once, so a ratio change shows without waiting for a layout.
        CropImageView.fitCropRect(this, targetAspectRatio, cropRect);
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout, whatever the changed flag says, so the rect always tracks the
        // current size and padding.
        CropImageView.fitCropRect(this, targetAspectRatio, cropRect);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (cropRect.isEmpty()) {
            return;
        }
        canvas.save();
        clipPath.reset();
        if (ovalDimmedLayer) {
            clipPath.addOval(cropRect, Path.Direction.CW);
        } else {
            clipPath.addRect(cropRect, Path.Direction.CW);
        }
        // DIFFERENCE clips away the cut-out, so drawColor dims only the outside; the save and
        // restore keep this clip from affecting the grid and frame.
        canvas.clipPath(clipPath, Region.Op.DIFFERENCE);
        canvas.drawColor(dimmedColor);
        canvas.restore();

        if (showCropGrid) {
            for (int i = 1; i <= gridRowCount; i++) {
                // Line i sits at i/(count+1) of the height: with 2 rows and a height of 900, the
                // lines fall 300 and 600 below the top.
                float y = cropRect.top + cropRect.height() * i / (gridRowCount + 1);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, gridPaint);
            }
            for (int i = 1; i <= gridColumnCount; i++) {
                float x = cropRect.left + cropRect.width() * i / (gridColumnCount + 1);
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, gridPaint);
            }
        }
        // Drawn last so the frame sits above the dimming and the grid.
        if (showCropFrame) {
            canvas.drawRect(cropRect, framePaint);
        }
    }
}
