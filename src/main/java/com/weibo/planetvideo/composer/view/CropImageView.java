/*
 * Image view that places its bitmap with a single Matrix under a crop rect. On layout the crop
 * rect is fitted to the padded area at the target ratio, and initImage scales the bitmap to cover
 * it. Subclasses move the image through the post methods, which update the same matrix, and
 * fitImageToCropBounds restores coverage. cropImage renders the bitmap through that matrix into a
 * new bitmap, so it must run after a bitmap is set and the view is laid out.
 */
package com.weibo.planetvideo.composer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.util.GeometryUtils;

/**
 * Shows a bitmap behind a crop area of the target aspect ratio (centred in the padded view) and
 * keeps the image covering that area. cropImage returns the covered part of the bitmap.
 */
public class CropImageView extends ImageView {

    /**
     * The one transform from bitmap to view coordinates; drawing, bounds and cropping all read it.
     */
    protected final Matrix currentMatrix = new Matrix();
    protected final RectF cropRect = new RectF();
    /**
     * Reused buffer for reading matrix values, so getCurrentScale allocates nothing.
     */
    private final float[] matrixValues = new float[9];
    /**
     * 0 means no fixed ratio; setupCropBounds then uses the bitmap's ratio.
     */
    private float targetAspectRatio;
    private int maxResultImageSizeX;
    private int maxResultImageSizeY;
    private Bitmap bitmap;
    private CropBoundsChangeListener cropBoundsChangeListener;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // MATRIX scale type is required for setImageMatrix to take effect instead of the view's
        // own fitting.
        setScaleType(ScaleType.MATRIX);
    }

    public void processStyledAttributes(TypedArray a) {
        float x = a.getFloat(R.styleable.ucrop_UCropView_ucrop_aspect_ratio_x, 0f);
        float y = a.getFloat(R.styleable.ucrop_UCropView_ucrop_aspect_ratio_y, 0f);
        // A 0 on either axis gives 0, the free ratio, which also avoids dividing by zero.
        targetAspectRatio = (x == 0f || y == 0f) ? 0f : x / y;
    }

    public void setCropBoundsChangeListener(CropBoundsChangeListener listener) {
        cropBoundsChangeListener = listener;
    }

    public float getTargetAspectRatio() {
        return targetAspectRatio;
    }

    public void setTargetAspectRatio(float ratio) {
        targetAspectRatio = ratio;
        // Before layout the width is 0 and fitCropRect would only empty the rect; onLayout fits it
        // later.
        if (getWidth() > 0) {
            setupCropBounds();
        }
        if (cropBoundsChangeListener != null) {
            cropBoundsChangeListener.onCropAspectRatioChanged(targetAspectRatio);
        }
    }

    public void setMaxResultImageSizeX(int size) {
        maxResultImageSizeX = size;
    }

    public void setMaxResultImageSizeY(int size) {
        maxResultImageSizeY = size;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // The bitmap is kept so crop and bounds code can read its size; the matrix is not refitted
        // here, so initImage must run to fit a new bitmap.
        bitmap = bm;
        super.setImageBitmap(bm);
    }

    protected Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Bounds and the initial fit are redone only when the size or position changed; later
        // layouts keep the user's placement.
        if (changed) {
            setupCropBounds();
            initImage();
        }
    }

    /**
     * The largest rect of the target ratio centred in the area inside the padding. A ratio of 0
     * takes the bitmap's own ratio.
     */
    static void fitCropRect(View view, float ratio, RectF out) {
        float left = view.getPaddingLeft();
        float top = view.getPaddingTop();
        float width = view.getWidth() - view.getPaddingRight() - left;
        float height = view.getHeight() - view.getPaddingBottom() - top;
        if (width <= 0 || height <= 0) {
            out.setEmpty();
            return;
        }
        // fitCropRect falls back to the ratio of the padded area, so the crop fills the whole
        // area; the bitmap's ratio is substituted only in setupCropBounds.
        if (ratio <= 0) {
            ratio = width / height;
        }
        // The area is wider than the ratio, so the height is kept and the width centred; for
        // 1080x1920 at ratio 1 the else branch gives h 1080 and the rect 0,420,1080,1500.
        if (width / height > ratio) {
            float w = height * ratio;
            out.set(left + (width - w) / 2, top, left + (width + w) / 2, top + height);
        } else {
            float h = width / ratio;
            out.set(left, top + (height - h) / 2, left + width, top + (height + h) / 2);
        }
    }

    private void setupCropBounds() {
        float ratio = targetAspectRatio;
        // The height check avoids dividing by zero on an empty bitmap.
        if (ratio <= 0 && bitmap != null && bitmap.getHeight() > 0) {
            ratio = (float) bitmap.getWidth() / bitmap.getHeight();
        }
        fitCropRect(this, ratio, cropRect);
    }

    /**
     * Scales the bitmap to just cover the crop area and centres it there.
     */
    public void initImage() {
        setupCropBounds();
        if (bitmap == null || bitmap.isRecycled() || cropRect.isEmpty()) {
            return;
        }
        // The larger factor makes both sides cover the rect; a 1920x1080 bitmap in a 1080x1080
        // rect gets max(0.5625, 1) = 1 and is shifted 420 left so the overflow is split evenly.
        float scale = Math.max(cropRect.width() / bitmap.getWidth(), cropRect.height() / bitmap.getHeight());
        currentMatrix.reset();
        currentMatrix.postScale(scale, scale);
        currentMatrix.postTranslate(cropRect.centerX() - bitmap.getWidth() * scale / 2,
                cropRect.centerY() - bitmap.getHeight() * scale / 2);
        setImageMatrix(currentMatrix);
    }

    public float getCurrentScale() {
        currentMatrix.getValues(matrixValues);
        // The scale is taken as the length of the first matrix column, so it stays right after a
        // rotation.
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X]
                + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    protected RectF getImageBounds() {
        // Maps the four corners through the matrix and takes their bounding box, the axis-aligned
        // area the image covers on screen.
        float[] corners = GeometryUtils.toCorners(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()));
        currentMatrix.mapPoints(corners);
        return GeometryUtils.boundsOf(corners);
    }

    protected void postTranslate(float dx, float dy) {
        currentMatrix.postTranslate(dx, dy);
        setImageMatrix(currentMatrix);
    }

    protected void postScale(float scale, float px, float py) {
        currentMatrix.postScale(scale, scale, px, py);
        setImageMatrix(currentMatrix);
    }

    protected void postRotate(float degrees, float px, float py) {
        currentMatrix.postRotate(degrees, px, py);
        setImageMatrix(currentMatrix);
    }

    /**
     * Scales up and moves the image so that it covers the crop area again.
     */
    protected void fitImageToCropBounds() {
        if (bitmap == null || cropRect.isEmpty()) {
            return;
        }
        RectF bounds = getImageBounds();
        // Only a factor above 1 is applied, so an image that already covers the rect is never
        // shrunk.
        float scale = Math.max(cropRect.width() / bounds.width(), cropRect.height() / bounds.height());
        if (scale > 1f) {
            postScale(scale, bounds.centerX(), bounds.centerY());
            bounds = getImageBounds();
        }
        float dx = 0;
        float dy = 0;
        // At most one edge per axis is moved, the one that left a gap; bounds.left 20 against crop
        // left 0 gives dx -20.
        if (bounds.left > cropRect.left) {
            dx = cropRect.left - bounds.left;
        } else if (bounds.right < cropRect.right) {
            dx = cropRect.right - bounds.right;
        }
        if (bounds.top > cropRect.top) {
            dy = cropRect.top - bounds.top;
        } else if (bounds.bottom < cropRect.bottom) {
            dy = cropRect.bottom - bounds.bottom;
        }
        postTranslate(dx, dy);
    }

    /**
     * The part of the bitmap under the crop area, at the bitmap's resolution and no larger than the
     * max result size.
     */
    public Bitmap cropImage() throws Exception {
        if (bitmap == null || bitmap.isRecycled() || cropRect.isEmpty()) {
            throw new IllegalStateException("no image to crop");
        }
        // Screen pixels divided by the scale give bitmap pixels: a 600x600 rect at scale 0.5
        // covers 1200x1200 of the bitmap, and a max X of 1000 makes resize 0.833 and the result
        // 1000x1000.
        float scale = getCurrentScale();
        float width = cropRect.width() / scale;
        float height = cropRect.height() / scale;
        float resize = 1f;
        if (maxResultImageSizeX > 0 && width > maxResultImageSizeX) {
            resize = Math.min(resize, maxResultImageSizeX / width);
        }
        if (maxResultImageSizeY > 0 && height > maxResultImageSizeY) {
            resize = Math.min(resize, maxResultImageSizeY / height);
        }
        // At least 1 pixel per side, since createBitmap rejects a zero size.
        int outWidth = Math.max(1, Math.round(width * resize));
        int outHeight = Math.max(1, Math.round(height * resize));
        Bitmap result = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Scaling then translating maps the crop rect's view coordinates onto the output, so
        // drawing through the current matrix copies exactly the area under the rect.
        canvas.scale(outWidth / cropRect.width(), outHeight / cropRect.height());
        canvas.translate(-cropRect.left, -cropRect.top);
        canvas.drawBitmap(bitmap, currentMatrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    public interface CropBoundsChangeListener {
        void onCropAspectRatioChanged(float cropRatio);
    }
}
