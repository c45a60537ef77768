/*
 * Glide bitmap transformation that cuts the centre square out of a source image, paints it as an
 * anti-aliased disc and strokes a coloured ring over its edge. The constructor converts the border
 * width from dp to pixels once, using the system display density, and builds the stroke paint that
 * every transform call reuses. transform hands the work to cropToCircle, which draws into a bitmap
 * taken from Glide's pool when one is available. The disk cache key and hashCode depend only on a
 * fixed string, not on the border width or colour.
 */
package com.weibo.imageloader.transform;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class CircleBorderTransformation extends BitmapTransformation {

    private float borderWidth;
    private Paint borderPaint;

    /**
     * width is in dp; for example, 2 dp at density 3.0 gives a 6 px stroke.
     */
    public CircleBorderTransformation(int width, int color) {
        final DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        borderWidth = metrics.density * width;

        borderPaint = new Paint();
        borderPaint.setDither(true);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(color);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return cropToCircle(pool, toTransform);
    }

    private Bitmap cropToCircle(BitmapPool pool, Bitmap source) {
        if (source == null) return null;

        // The square side is the shorter edge less half the stroke width, truncated to int. For
        // example, a 200x300 source with a 6 px border gives size 197, x 1 and y 51, so the cut is
        // centred.
        final int size = (int) (Math.min(source.getWidth(), source.getHeight())
                - (borderWidth / 2));
        final int x = (source.getWidth() - size) / 2;
        final int y = (source.getHeight() - size) / 2;

        final Bitmap squared = Bitmap.createBitmap(source, x, y, size, size);

        // ARGB_8888 keeps an alpha channel, so the area outside the disc can stay transparent in
        // the square output.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, BitmapShader.TileMode.CLAMP,
                BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The shader maps the square from the canvas origin, so a circle of radius size/2 centred
        // at (r, r) shows exactly the inscribed disc of the cropped image.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);

        if (borderPaint != null) {
            // A stroke is centred on its path, so pulling the radius in by half the width keeps
            // the whole ring inside the bitmap. With size 197 and width 6, r is 98.5 and the ring
            // is drawn at radius 95.5.
            final float borderRadius = r - borderWidth / 2;
            canvas.drawCircle(r, r, borderRadius, borderPaint);
        }
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update("com.sina.weibo.imageloader.transform.GlideCircleTransformWithBorder1".getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RoundTransformation) {
            return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        return "com.sina.weibo.imageloader.transform.GlideCircleTransformWithBorder1".hashCode();
    }

    @Override
    public String toString() {
        return "GrayscaleTransformation()";
    }
}
