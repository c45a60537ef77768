/*
 * Static helpers on java.io.File. Path checks treat a null or empty path as false. The class also
 * creates directories, deletes single files or whole trees, totals sizes recursively and formats
 * them, copies files through streams and checks external storage state. closeQuietly is shared
 * with the other helpers in this package, which call it in finally blocks to release streams.
 */
package com.weibo.planetvideo.framework.utils;

import android.os.Environment;
import android.text.TextUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;

/**
 * File helpers: existence checks, sizes, copy and delete.
 */
public class FileUtils2 {

    /**
     * IOException from close is swallowed, so this can run in a finally block without replacing an
     * exception already thrown. Null is a no-op, which covers a stream that never opened.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException ignored) {
        }
    }

    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }

    public static boolean isValidFile(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    public static boolean isValidDir(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isDirectory();
    }

    public static boolean makeDirs(File dir) {
        // isDirectory is checked first so that an existing directory counts as success, because
        // File.mkdirs returns false when the directory is already there.
        return dir.isDirectory() || dir.mkdirs();
    }

    public static boolean delete(String path) {
        return !TextUtils.isEmpty(path) && new File(path).delete();
    }

    public static void deleteRecursive(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // Children go before their parent because File.delete fails on a non-empty directory.
        // listFiles returns null for a plain file, which ends the recursion there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursive(child);
            }
        }
        file.delete();
    }

    public static long getDirSize(String path) {
        return TextUtils.isEmpty(path) ? 0 : getDirSize(new File(path));
    }

    public static long getDirSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // Only file lengths are summed; directories add nothing themselves. A directory whose
        // listFiles returns null counts as 0.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += getDirSize(child);
            }
        }
        return size;
    }

    /**
     * For example 1572864 gives "1.50M".
     */
    public static String formatSize(double size) {
        // Thresholds step by 1024. 1536 gives "1.50K". 1023.9 gives "1023B" because the cast
        // truncates.
        if (size < 1024) {
            return (long) size + "B";
        } else if (size < 1024 * 1024) {
            return String.format(Locale.US, "%.2fK", size / 1024f);
        } else if (size < 1024d * 1024 * 1024) {
            return String.format(Locale.US, "%.2fM", size / (1024f * 1024));
        }
        return String.format(Locale.US, "%.2fG", size / (1024f * 1024 * 1024));
    }

    public static void copyFile(File src, File dest) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            // Copies in 8 KB chunks. FileOutputStream creates or truncates dest. An IOException
            // from reading or writing reaches the caller after both streams are closed.
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isSdCardAvailable() {
        // Being mounted is not enough: the external storage root must also be writable by this
        // process.
        return isSdCardMounted() && Environment.getExternalStorageDirectory().canWrite();
    }
}
