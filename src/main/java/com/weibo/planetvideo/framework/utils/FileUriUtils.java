/*
 * Makes file URIs shareable: on Android N and later, a file's path is turned into a content URI
 * through FileProvider's fixed authority, and earlier versions return the URI unchanged.
 */
package com.weibo.planetvideo.framework.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

public class FileUriUtils {
    public static Uri toShareUri(Context context, Uri uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Uses only the URI's path, so the input is expected to point at a local file.
            return getFileUri(context, new File(uri.getPath()));
        } else {
            return uri;
        }
    }

    public static Uri getFileUri(Context context, File file) {
        return FileProvider.getUriForFile(context, "com.weibo.planetvideo.fileprovider", file);
    }
}
