package com.weibo.planetvideo.gallery.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;

import com.davemorrissey.labs.subscaleview.decoder.SkiaImageDecoder;
import com.davemorrissey.labs.subscaleview.decoder.SkiaImageRegionDecoder;
import com.weibo.imageloader.ImageLoader;

/**
 * The photo page hands the image view the picture's http URL: the file is fetched through
 * ImageLoader first (on the view's loading thread), then decoded from disk.
 */
public class UrlImageDecoder extends SkiaImageDecoder {

    static Uri fetch(Context context, Uri uri) throws Exception {
        if (!"http".equals(uri.getScheme()) && !"https".equals(uri.getScheme())) {
            return uri;
        }
        return Uri.fromFile(ImageLoader.with(context).asFile().load(uri.toString()).submit().get());
    }

    @Override
    public Bitmap decode(Context context, Uri uri) throws Exception {
        return super.decode(context, fetch(context, uri));
    }

    /** Tiles of a large picture, read from the fetched file. */
    public static class Region extends SkiaImageRegionDecoder {
        @Override
        public Point init(Context context, Uri uri) throws Exception {
            return super.init(context, fetch(context, uri));
        }
    }
}
