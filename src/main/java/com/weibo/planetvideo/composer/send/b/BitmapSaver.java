/*
 * Writes a bitmap to a file path, as JPEG unless another format is given. Null or recycled bitmaps
 * are skipped, and any failure is only logged, so callers get no signal when the file was not
 * written.
 */
package com.weibo.planetvideo.composer.send.b;

import android.graphics.Bitmap;

import com.sina.weibo.utils.AppLog;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapSaver {
    public static void saveBitmap(Bitmap bitmap, String filePath) {
        saveBitmap(bitmap, filePath, Bitmap.CompressFormat.JPEG);
    }

    public static void saveBitmap(Bitmap bitmap, String filePath, Bitmap.CompressFormat format) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        BufferedOutputStream bos = null;

        try {
            bos = new BufferedOutputStream(new FileOutputStream(filePath));
            // Quality 100 is the highest setting; lossless formats such as PNG ignore it.
            bitmap.compress(format, 100, bos);
            bos.flush();
        } catch (Throwable e) {
            AppLog.debug("TranscodeUtils", e.getMessage());
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException ignored) {
                }
            }

        }

    }
}
