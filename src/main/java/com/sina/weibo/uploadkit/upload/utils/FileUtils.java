/*
 * File removal helper that deletes a directory tree depth-first.
 */
package com.sina.weibo.uploadkit.upload.utils;

import java.io.File;

public final class FileUtils {
    private FileUtils() {
    }

    /**
     * Deletes a file, or a directory with everything in it.
     */
    public static boolean delete(File file) {
        if (file == null || !file.exists()) {
            return false;
        }
        // listFiles can return null on an I/O error; the directory is then tried as it is, and
        // that delete fails if it still has entries.
        File[] children = file.isDirectory() ? file.listFiles() : null;
        if (children != null) {
            for (File child : children) {
                // Children go first because File.delete removes only empty directories; their
                // results are dropped, so the return value reflects only this file.
                delete(child);
            }
        }
        return file.delete();
    }
}
