/*
 * Saves image files where the system gallery can find them and maps MediaStore rows back to
 * PicInfo. copyFileToGallery copies through FileUtils2 into a chosen directory, then broadcasts a
 * media-scan request for the copy. saveImageToPictures instead inserts a MediaStore row under
 * Pictures and streams the file's bytes into the row's content URI. Both return false on failure
 * and log IO errors through LogUtils.
 */
package com.weibo.planetvideo.framework.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.weibo.planetvideo.framework.model.PicInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Puts images into the system gallery and reads them back from MediaStore.
 */
public class MediaUtils {

    /**
     * Copies the file into dirPath as name and tells the media scanner about it.
     */
    public static boolean copyFileToGallery(Context context, File file, String dirPath, String name) {
        File dir = new File(dirPath);
        // Stops early when the directory can't be created; an existing directory passes.
        if (!FileUtils2.makeDirs(dir)) {
            return false;
        }
        File dest = new File(dir, name);
        try {
            FileUtils2.copyFile(file, dest);
        } catch (IOException e) {
            LogUtils.logException(e);
            return false;
        }
        // The scan is requested only after the copy has finished. The broadcast's outcome isn't
        // checked, so true means only that the copy succeeded.
        insertImageToGallery(context, dest);
        return true;
    }

    /**
     * Tells the media scanner about a new image file.
     */
    public static void insertImageToGallery(Context context, File file) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * Writes the image into the shared Pictures collection through MediaStore.
     */
    public static boolean saveImageToPictures(File file, String name) {
        ContentResolver resolver = AppHelper.getAppContext().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
        // insert returns the new row's content URI, or null if the row can't be created, and then
        // the save ends with false.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) {
            return false;
        }
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = resolver.openOutputStream(uri);
            if (out == null) {
                // Returning here still runs the finally block, which closes the input stream.
                return false;
            }
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Both streams are closed in finally after true is chosen, and closeQuietly discards
            // any IOException from closing.
            return true;
        } catch (IOException e) {
            LogUtils.logException(e);
            return false;
        } finally {
            FileUtils2.closeQuietly(in);
            FileUtils2.closeQuietly(out);
        }
    }

    /**
     * The picture at the cursor's current row.
     */
    public static PicInfo cursorToPicInfo(Context context, Cursor cursor) {
        PicInfo info = new PicInfo();
        // The caller must already have moved the cursor to a valid row. getColumnIndex returns -1
        // for a column missing from the projection, so each field is set only when its column
        // exists and otherwise keeps PicInfo's default.
        int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
        int dataIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
        int sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
        if (idIndex >= 0) {
            info.localId = cursor.getLong(idIndex);
        }
        if (dataIndex >= 0) {
            info.originalPath = cursor.getString(dataIndex);
            // Both paths name the same file; no separate thumbnail is looked up.
            info.turmbPath = info.originalPath;
        }
        if (sizeIndex >= 0) {
            info.size = cursor.getLong(sizeIndex);
        }
        return info;
    }
}
