/*
 * Renders one bitmap through a BitmapShader into a rounded rectangle. create turns an arbitrary
 * Drawable into a bitmap, layer by layer for a LayerDrawable, and wraps it. onBoundsChange and the
 * width and scale-type setters rebuild the shader matrix and the target rectangle. draw then
 * paints the image, then the cover border just inside its edge, then the outer border, which is
 * stroked on a rectangle inset by half its width so the stroke stays within the placed image area.
 */
package com.weibo.planetvideo.framework.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.widget.ImageView.ScaleType;

/**
 * Draws a bitmap with rounded corners, placed by an ImageView scale type, with a border around it
 * and a cover border drawn over the image's edge.
 */
public class RoundedDrawable extends Drawable {

    private final Bitmap bitmap;
    private final Paint bitmapPaint;
    private final Paint borderPaint;
    private final Paint coverBorderPaint;
    private final BitmapShader shader;
    private final Matrix shaderMatrix = new Matrix();
    /**
     * bitmapRect is the bitmap in its own pixels; borderRect is where image and outer border go,
     * already inset by half the border; drawableRect is the copy that draw fills with the image.
     */
    private final RectF bitmapRect = new RectF();
    private final RectF drawableRect = new RectF();
    private final RectF borderRect = new RectF();
    /**
     * Copy of the last bounds passed to onBoundsChange; empty until then.
     */
    private final RectF bounds = new RectF();
    private final int bitmapWidth;
    private final int bitmapHeight;

    private float cornerRadius;
    private float borderWidth;
    private int borderColor;
    private float coverBorderWidth;
    private int coverBorderColor;
    private ScaleType scaleType = ScaleType.FIT_CENTER;

    public RoundedDrawable(Bitmap bitmap, float cornerRadius, float borderWidth, int borderColor,
                           float coverBorderWidth, int coverBorderColor) {
        this.bitmap = bitmap;
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        bitmapRect.set(0, 0, bitmapWidth, bitmapHeight);
        // CLAMP repeats edge pixels wherever the matrix leaves the image smaller than
        // drawableRect, as CENTER can.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setStyle(Paint.Style.FILL);
        bitmapPaint.setShader(shader);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        coverBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        coverBorderPaint.setStyle(Paint.Style.STROKE);
        this.cornerRadius = cornerRadius;
        // setBorderWidth already computes the matrix here, against empty bounds until
        // onBoundsChange supplies real ones.
        setBorderWidth(borderWidth);
        setBorderColor(borderColor);
        setCoverBorderWidth(coverBorderWidth);
        setCoverBorderColor(coverBorderColor);
    }

    /**
     * Wraps the drawable; layers of a LayerDrawable are wrapped one by one. A drawable without a
     * size is returned unchanged.
     */
    public static Drawable create(Drawable drawable, float cornerRadius, float borderWidth, int borderColor,
                                  float coverBorderWidth, int coverBorderColor) {
        // Already-wrapped drawables are returned as they are, so calling create twice does not
        // wrap twice.
        if (drawable == null || drawable instanceof RoundedDrawable) {
            return drawable;
        }
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layers = (LayerDrawable) drawable;
            for (int i = 0; i < layers.getNumberOfLayers(); i++) {
                Drawable layer = layers.getDrawable(i);
                // Each layer is replaced in place, and the same LayerDrawable is returned; nested
                // LayerDrawables recurse.
                layers.setDrawable(i, create(layer, cornerRadius, borderWidth,
                        borderColor, coverBorderWidth, coverBorderColor));
            }
            return layers;
        }
        Bitmap bm = drawableToBitmap(drawable);
        // A drawable with no intrinsic size, such as a ColorDrawable, cannot be rasterised and is
        // returned unwrapped.
        if (bm == null) {
            return drawable;
        }
        return new RoundedDrawable(bm, cornerRadius, borderWidth, borderColor, coverBorderWidth, coverBorderColor);
    }

    public static Drawable fromDrawable(Drawable drawable, float cornerRadius) {
        return create(drawable, cornerRadius, 0, 0, 0, 0);
    }

    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            // The drawable's own bitmap is used, not a copy.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);
        // This changes the bounds of the drawable that was passed in.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bm;
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        bounds.set(rect);
        // bounds must be stored before the rebuild, since every scale type reads it.
        updateShaderMatrix();
    }

    private void updateShaderMatrix() {
        // Insetting by half the width lets the centred stroke reach exactly the outer edge.
        float half = borderWidth / 2;
        borderRect.set(bounds);
        shaderMatrix.reset();
        switch (scaleType) {
            case CENTER:
                borderRect.set(bounds);
                borderRect.inset(half, half);
                // Only centred, never scaled, with the shift rounded to whole pixels: a 40x40
                // bitmap in 100x100 bounds with no border is shifted 30,30.
                shaderMatrix.setTranslate((int) ((borderRect.width() - bitmapWidth) * 0.5f + 0.5f),
                        (int) ((borderRect.height() - bitmapHeight) * 0.5f + 0.5f));
                break;
            case CENTER_CROP: {
                borderRect.inset(half, half);
                float scale;
                float dx = 0;
                float dy = 0;
                // Cross-multiplied aspect test, true when the bitmap is relatively wider, so
                // height sets the scale and the sides are cropped: 200x100 into 100x100 gives
                // 20000 > 10000, scale 1.0 and dx -50.
                if (bitmapWidth * borderRect.height() > borderRect.width() * bitmapHeight) {
                    scale = borderRect.height() / (float) bitmapHeight;
                    dx = (borderRect.width() - bitmapWidth * scale) * 0.5f;
                } else {
                    scale = borderRect.width() / (float) bitmapWidth;
                    dy = (borderRect.height() - bitmapHeight * scale) * 0.5f;
                }
                shaderMatrix.setScale(scale, scale);
                // Offsets are rounded to whole pixels, then moved by half the border, the amount
                // borderRect was inset.
                shaderMatrix.postTranslate((int) (dx + 0.5f) + half, (int) (dy + 0.5f) + half);
                break;
            }
            case CENTER_INSIDE: {
                // The factor is capped at 1, so nothing is enlarged: a 50x50 bitmap in 100x100
                // keeps scale 1 at offset 25,25, and a 400x200 one gets scale 0.25.
                float scale = Math.min(1.0f, Math.min(bounds.width() / bitmapWidth, bounds.height() / bitmapHeight));
                float dx = (int) ((bounds.width() - bitmapWidth * scale) * 0.5f + 0.5f);
                float dy = (int) ((bounds.height() - bitmapHeight * scale) * 0.5f + 0.5f);
                shaderMatrix.setScale(scale, scale);
                shaderMatrix.postTranslate(dx, dy);
                // The placed image rectangle, inset by half the border, becomes borderRect, and
                // the matrix is rebuilt to fill exactly that smaller rectangle.
                borderRect.set(bitmapRect);
                shaderMatrix.mapRect(borderRect);
                borderRect.inset(half, half);
                shaderMatrix.setRectToRect(bitmapRect, borderRect, Matrix.ScaleToFit.FILL);
                break;
            }
            case FIT_START:
            case FIT_END:
            case FIT_CENTER:
            default: {
                // Picks the Matrix fit matching the scale type; a type that reaches default, such
                // as MATRIX, is centred.
                Matrix.ScaleToFit fit = scaleType == ScaleType.FIT_START ? Matrix.ScaleToFit.START
                        : scaleType == ScaleType.FIT_END ? Matrix.ScaleToFit.END : Matrix.ScaleToFit.CENTER;
                borderRect.set(bitmapRect);
                shaderMatrix.setRectToRect(bitmapRect, bounds, fit);
                shaderMatrix.mapRect(borderRect);
                borderRect.inset(half, half);
                // Refilling the inset rectangle squeezes a bordered image slightly: 200x100 in
                // 100x100 with a 4px border sits at 0,25-100,75, insets to 2,27-98,73, and scales
                // 0.48 across by 0.46 down.
                shaderMatrix.setRectToRect(bitmapRect, borderRect, Matrix.ScaleToFit.FILL);
                break;
            }
            case FIT_XY:
                borderRect.set(bounds);
                borderRect.inset(half, half);
                // Stretches the bitmap to the inset bounds on both axes, ignoring its aspect
                // ratio.
                shaderMatrix.setRectToRect(bitmapRect, borderRect, Matrix.ScaleToFit.FILL);
                break;
        }
        drawableRect.set(borderRect);
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        // The shader maps the bitmap onto this shape, so the corners are cut by the round rect
        // rather than by clipping.
        canvas.drawRoundRect(drawableRect, cornerRadius, cornerRadius, bitmapPaint);
        if (coverBorderWidth > 0) {
            RectF cover = new RectF(drawableRect);
            // The cover stroke is inset by half its width to lie wholly inside the image edge, and
            // its radius shrinks by the same amount, not below zero, to stay concentric.
            cover.inset(coverBorderWidth / 2, coverBorderWidth / 2);
            float radius = Math.max(0, cornerRadius - coverBorderWidth / 2);
            canvas.drawRoundRect(cover, radius, radius, coverBorderPaint);
        }
        if (borderWidth > 0) {
            // Drawn last, over both the image and the cover border.
            canvas.drawRoundRect(borderRect, cornerRadius, cornerRadius, borderPaint);
        }
    }

    @Override
    public int getOpacity() {
        // Rounded corners always leave transparent pixels.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Only the image fades; both border paints keep their own alpha, and setColorFilter below
        // likewise tints only the image.
        bitmapPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        bitmapPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // Reports the source bitmap's pixel size, whatever the bounds.
        return bitmapWidth;
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmapHeight;
    }

    public Bitmap getSourceBitmap() {
        return bitmap;
    }

    public ScaleType getScaleType() {
        return scaleType;
    }

    public void setScaleType(ScaleType scaleType) {
        // null falls back to FIT_CENTER; setting the current type again does nothing.
        if (scaleType == null) {
            scaleType = ScaleType.FIT_CENTER;
        }
        if (this.scaleType != scaleType) {
            this.scaleType = scaleType;
            updateShaderMatrix();
            invalidateSelf();
        }
    }

    public void setCornerRadius(float radius) {
        // Only draw reads the radius, so the matrix is not rebuilt.
        cornerRadius = radius;
        invalidateSelf();
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        borderPaint.setStrokeWidth(width);
        // The width sets how far borderRect is inset, so the matrix must be rebuilt.
        updateShaderMatrix();
        invalidateSelf();
    }

    public void setBorderColor(int color) {
        borderColor = color;
        borderPaint.setColor(color);
        invalidateSelf();
    }

    public void setCoverBorderWidth(float width) {
        coverBorderWidth = width;
        // Cover width affects only drawing, not placement, so no rebuild is needed.
        coverBorderPaint.setStrokeWidth(width);
        invalidateSelf();
    }

    public void setCoverBorderColor(int color) {
        coverBorderColor = color;
        coverBorderPaint.setColor(color);
        invalidateSelf();
    }
}
