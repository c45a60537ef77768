/*
 * A Glide bitmap transformation that hands the real work to TransformationUtils.circleCrop, which
 * draws into a bitmap of the requested output size taken from the pool. Caching rests on the
 * constant ID: every instance is equal, has the same hash code and writes the same bytes to the
 * disk cache key.
 */
package com.weibo.imageloader.transform;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Cuts the centred square of the source into a circle of the target size.
 */
public class CircleTransform extends BitmapTransformation {
    private static final String ID = "com.weibo.imageloader.transform.CircleTransform";

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Only the ID is hashed, so any added parameter would also have to be written here, or
        // differently configured instances would share cached results.
        messageDigest.update(ID.getBytes(CHARSET));
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleTransform;
    }

    @Override
    public int hashCode() {
        return ID.hashCode();
    }
}
