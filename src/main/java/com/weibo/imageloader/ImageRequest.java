package com.weibo.imageloader;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import java.io.File;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * One image request: its model, options and target, with the app's styles.
 */
public class ImageRequest<T> {
    private final RequestManager manager;
    private RequestBuilder<T> builder;
    private Object model;

    ImageRequest(RequestManager manager, RequestBuilder<T> builder) {
        this.manager = manager;
        this.builder = builder;
    }

    public ImageRequest<T> load(Object model) {
        this.model = model;
        builder = builder.load(model);
        return this;
    }

    public ImageRequest<Bitmap> asBitmap() {
        return new ImageRequest<>(manager, manager.asBitmap().apply(builder)).load(model);
    }

    public ImageRequest<T> placeholder(int resId) {
        builder = builder.placeholder(resId);
        return this;
    }

    public ImageRequest<T> placeholder(Drawable drawable) {
        builder = builder.placeholder(drawable);
        return this;
    }

    public ImageRequest<T> error(int resId) {
        builder = builder.error(resId);
        return this;
    }

    public ImageRequest<T> error(Drawable drawable) {
        builder = builder.error(drawable);
        return this;
    }

    public ImageRequest<T> centerCrop() {
        builder = builder.centerCrop();
        return this;
    }

    public ImageRequest<T> circleCrop() {
        builder = builder.circleCrop();
        return this;
    }

    public ImageRequest<T> asCircle() {
        return circleCrop();
    }

    public ImageRequest<T> dontAnimate() {
        builder = builder.dontAnimate();
        return this;
    }

    @SuppressWarnings("unchecked")
    public ImageRequest<T> transform(Transformation<Bitmap>... transformations) {
        builder = builder.transform(transformations);
        return this;
    }

    @SuppressWarnings("unchecked")
    public ImageRequest<T> transforms(Transformation<Bitmap>... transformations) {
        return transform(transformations);
    }

    public ImageRequest<T> override(int width, int height) {
        builder = builder.override(width, height);
        return this;
    }

    public ImageRequest<T> diskCacheStrategy(DiskCacheStrategy strategy) {
        builder = builder.diskCacheStrategy(strategy);
        return this;
    }

    /**
     * Neither the memory nor the disk cache is read or written.
     */
    public ImageRequest<T> skipCache() {
        builder = builder.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        return this;
    }

    public ImageRequest<T> applyDefaultOptions() {
        builder = builder.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).dontAnimate();
        return this;
    }

    public ImageRequest<T> defaultOptions() {
        return applyDefaultOptions();
    }

    public ImageRequest<T> applyDefaults() {
        return applyDefaultOptions();
    }

    /**
     * Video covers fill their frame.
     */
    public ImageRequest<T> applyCoverStyle() {
        builder = builder.centerCrop().dontAnimate();
        return this;
    }

    /**
     * Thumbnails fill their frame and show a small version first.
     */
    public ImageRequest<T> applyThumbnailStyle() {
        builder = builder.centerCrop().thumbnail(0.25f);
        return this;
    }

    public ImageRequest<T> build() {
        return this;
    }

    public ViewTarget<ImageView, T> into(ImageView view) {
        return builder.into(view);
    }

    public <Y extends Target<T>> Y into(Y target) {
        return builder.into(target);
    }

    public FutureTarget<T> submit() {
        return builder.submit();
    }

    public Target<T> preload() {
        return builder.preload();
    }

    /**
     * Downloads the source into the disk cache and waits for its file.
     */
    public File get(long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        return manager.asFile().apply(builder).load(model).submit().get(timeout, unit);
    }
}
