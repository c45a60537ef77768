/*
 * Glide transformation that fills a bitmap of the requested output size with a horizontal band of
 * the source. The band keeps the source's full width, and its height is chosen so that it matches
 * the output aspect ratio. The crop type decides whether the band comes from the top, centre or
 * bottom of the source. The pool comes either from the caller or from Glide's shared pool, and the
 * result bitmap is taken from that pool and returned wrapped in a resource tied to it.
 */
package com.weibo.imageloader.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

import java.security.MessageDigest;

public class CropTransformation implements Transformation<Bitmap> {
    private BitmapPool bitmapPool;
    private int width;
    private int height;

    private CropType cropType = CropType.CENTER;

    public CropTransformation(BitmapPool bitmapPool, int width, int height, CropType cropType) {
        this.bitmapPool = bitmapPool;
        this.width = width;
        this.height = height;
        this.cropType = cropType;
    }

    public CropTransformation(Context context, int width, int height, CropType cropType) {
        this(Glide.get(context).getBitmapPool(), width, height, cropType);
    }

    @Override
    public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();

        width = width == 0 ? source.getWidth() : width;
        height = height == 0 ? source.getHeight() : height;
        // Some bitmaps report a null config, so ARGB_8888 is the fallback for both the pooled and
        // the newly created output.
        Bitmap.Config config =
                source.getConfig() != null ? source.getConfig() : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = bitmapPool.get(outWidth, outHeight, config);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(outWidth, outHeight, config);
        }

        // This is the band height in source pixels for the output aspect ratio. For example, a
        // 1000x1500 source drawn into 500x400 gives 1000*400/500 = 800. outWidth must be nonzero,
        // or the integer division throws ArithmeticException.
        int scaleHeight = source.getWidth() * outHeight / outWidth;
        // With that 1500-high source and an 800 band, CENTER gives offset 350, BOTTOM gives 700
        // and TOP gives 0.
        int offsetY = getOffset(scaleHeight, source.getHeight());

        Rect srcRect = new Rect(0, offsetY, source.getWidth(), offsetY + scaleHeight);
        RectF dstRect = new RectF(0f, 0f, outWidth, outHeight);


        Canvas canvas = new Canvas(bitmap);
        // The band is scaled into the full output rectangle, and because both share the same
        // aspect ratio the image is not stretched.
        canvas.drawBitmap(source, srcRect, dstRect, null);

        return BitmapResource.obtain(bitmap, bitmapPool);
    }

    /**
     * Measured against the source height. For example, source height 1000 and scaleHeight 600
     * give a CENTER offset of 200. Any other cropType value yields 0, like TOP.
     */
    private int getOffset(int scaleHeight, int sourceHeight) {
        switch (cropType) {
            case TOP:
                return 0;
            case CENTER:
                return (sourceHeight - scaleHeight) / 2;
            case BOTTOM:
                return sourceHeight - scaleHeight;
        }
        return 0;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
    }

    /**
     * Vertical position within the source from which the cropped band is taken.
     */
    public enum CropType {
        TOP,
        CENTER,
        BOTTOM
    }
}
