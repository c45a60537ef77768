/*
 * Glide bitmap transformation that draws a band of the source into a bitmap of the requested
 * output size. The band spans the full source width and has the output's aspect ratio, and
 * getCropOffset places it vertically by the crop type. The output bitmap comes from the bitmap
 * pool when possible and is returned wrapped with that pool.
 */
package com.weibo.planetvideo.framework.widget.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

//按比例裁剪
public class CropTransformation implements Transformation<Bitmap> {

    /**
     * Chooses which part of the source's height is kept when the band is shorter than the source.
     */
    public enum CropType {
        TOP,
        CENTER,
        BOTTOM
    }

    /**
     * Always replaced by the constructor argument, since both constructors set it.
     */
    private CropType cropType = CropType.CENTER;
    private BitmapPool bitmapPool;
    private int targetWidth;
    private int targetHeight;

    /**
     * Uses the bitmap pool of the app-wide Glide instance for the given context.
     */
    public CropTransformation(Context context, int targetWidth, int targetHeight, CropType cropType) {
        this(Glide.get(context).getBitmapPool(), targetWidth, targetHeight, cropType);
    }

    public CropTransformation(BitmapPool bitmapPool, int targetWidth, int targetHeight, CropType cropType) {
        this.bitmapPool = bitmapPool;
        this.targetWidth = targetWidth;
        this.targetHeight = targetHeight;
        this.cropType = cropType;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {

    }

    @NonNull
    @Override
    public Resource<Bitmap> transform(@NonNull Context context, @NonNull Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        // A zero target falls back to the source's own size, and the field keeps the replaced
        // value for later calls.
        targetWidth = targetWidth == 0 ? source.getWidth() : targetWidth;
        targetHeight = targetHeight == 0 ? source.getHeight() : targetHeight;

        // getConfig can return null, so ARGB_8888 is used in that case.
        Bitmap.Config config = source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        // A pooled bitmap of the exact output size is reused, and one is created if the pool gives
        // none.
        Bitmap result = bitmapPool.get(outWidth, outHeight, config);
        if (result == null) {
            result = Bitmap.createBitmap(outWidth, outHeight, config);
        }

        int scaledWidth = source.getWidth();
        // The band height keeps the output's aspect ratio at full source width: source 400x400
        // with output 200x150 gives 400*150/200 = 300. Multiplying before dividing keeps integer
        // precision, and outWidth must not be zero.
        int scaledHeight = scaledWidth * outHeight / outWidth;

        int cropOffset = getCropOffset(scaledHeight, source.getHeight());
        Rect srcRect = new Rect(0, cropOffset, source.getWidth(), scaledHeight + cropOffset);
        RectF destRect = new RectF(0f, 0f, outWidth, outHeight);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, srcRect, destRect, null);
        // Ties the result to the pool so it can be recycled when Glide releases it.
        return BitmapResource.obtain(result, bitmapPool);
    }

    /**
     * Top edge of the crop window in source pixels. With sourceHeight 400 and scaledHeight 300,
     * CENTER gives 50 and BOTTOM gives 100.
     */
    private int getCropOffset(int scaledHeight, int sourceHeight) {
        switch (cropType) {
            case TOP:
                return 0;
            case CENTER:
                return (sourceHeight - scaledHeight) / 2;
            case BOTTOM:
                return sourceHeight - scaledHeight;
            default:
                return 0;
        }
    }
}
