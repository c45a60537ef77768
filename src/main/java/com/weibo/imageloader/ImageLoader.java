/*
 * Wraps a Glide RequestManager and opens typed ImageRequests on it. Each with or getInstance call
 * builds a new wrapper around the manager Glide returns for that context or view, so requests
 * follow the lifecycle Glide ties to it. load gives a Drawable request, and the as methods pick
 * Bitmap, GIF or File output.
 */
package com.weibo.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;

import java.io.File;

/**
 * The app's image loader over Glide: with(...) starts a request, getLoader(...) hands out Glide's
 * own RequestManager.
 */
public class ImageLoader {
    private final RequestManager manager;

    private ImageLoader(RequestManager manager) {
        this.manager = manager;
    }

    public static ImageLoader with(Context context) {
        // No instance is cached here; each call wraps the manager fresh.
        return new ImageLoader(Glide.with(context));
    }

    public static ImageLoader with(View view) {
        return new ImageLoader(Glide.with(view));
    }

    public static ImageLoader getInstance(Context context) {
        return with(context);
    }

    public static RequestManager getLoader(Context context) {
        return Glide.with(context);
    }

    /**
     * A fresh request on the same manager.
     */
    public ImageLoader newRequest() {
        return this;
    }

    public ImageRequest<Drawable> load(Object model) {
        // Drawable output is the default, and the model is set at once.
        return new ImageRequest<>(manager, manager.asDrawable()).load(model);
    }

    public ImageRequest<Bitmap> asBitmap() {
        return new ImageRequest<>(manager, manager.asBitmap());
    }

    public ImageRequest<GifDrawable> asGif() {
        return new ImageRequest<>(manager, manager.asGif());
    }

    public ImageRequest<File> asFile() {
        return new ImageRequest<>(manager, manager.asFile());
    }

    public void pause() {
        // Pauses every request of this manager, not only those made through this wrapper; resume
        // restarts them.
        manager.pauseRequests();
    }

    public void resume() {
        manager.resumeRequests();
    }
}
