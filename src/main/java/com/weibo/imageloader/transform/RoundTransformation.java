/*
 * Glide bitmap transformation that redraws a source image at its original size with rounded
 * corners. The radius is converted once from dp to pixels using the system density. That radius
 * feeds the drawing, the disk cache key, equals and hashCode, so instances with different radii
 * are cached separately and instances with equal radii are interchangeable. transform hands the
 * pooled drawing work to roundCorners.
 */
package com.weibo.imageloader.transform;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

public class RoundTransformation extends BitmapTransformation {

    /**
     * Corner radius in px for this instance.
     */
    private final float radius;

    public RoundTransformation(int dp) {
        // For example, 8 dp at density 2.75 gives 22 px.
        radius = Resources.getSystem().getDisplayMetrics().density * dp;
    }

    /***
     * set round corners
     * @param pool 位图池
     * @param source 原图
     * @return 输出图
     */
    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) return null;
        // The output is ARGB_8888 whatever the source config, so the cut-off corners can be
        // transparent.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);

        if (result == null) {
            result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Paint paint = new Paint();
        Canvas canvas = new Canvas(result);
        // The shader paints the source at its own coordinates, so a rounded rectangle covering the
        // full bounds shows the image unscaled and trims only the corners.
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rect = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);

        return result;

    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update("com.sina.weibo.imageloader.transform.GlideRoundTransform1".getBytes(CHARSET));
        // The four bytes of the float radius make keys differ for different radii, matching what
        // equals compares.
        messageDigest.update(ByteBuffer.allocate(4).putFloat(radius).array());

    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RoundTransformation) {
            // Float.compare treats NaN as equal to itself and tells 0.0 apart from -0.0, which
            // agrees with the floatToIntBits value used in hashCode.
            return Float.compare(((RoundTransformation) o).radius, radius) == 0;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The hash comes from the same string as the disk cache key, combined with the radius.
        return "com.sina.weibo.imageloader.transform.GlideRoundTransform1".hashCode() * 31
                + Float.floatToIntBits(radius);
    }

    @Override
    public String toString() {
        return "GrayscaleTransformation()";
    }
}
