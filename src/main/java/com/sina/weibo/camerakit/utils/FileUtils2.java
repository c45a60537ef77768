/*
 * Deletes or renames files by path, turning a missing source or an already-used target into a
 * quiet no-op instead of an error.
 */
package com.sina.weibo.camerakit.utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileUtils2 {

    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd-HH-mm-ss", Locale.US);

    /*
     * 删除文件
     */
    public static boolean deleteFile(String filePath) {
        // True only for a non-null path to an existing file that File.delete removes; every other
        // case returns false.
        if (null != filePath) {
            File f = new File(filePath);
            if (f.exists()) {
                if (f.delete()) {
                    return true;
                }
            }
        }

        return false;
    }

    //public 方法，修改文件名

    /**
     * @param oldpath: 原来文件路径、文件名.
     * @param newpath: 新文件路径，文件名.
     */
    public static void renameFile(String oldpath, String newpath) {

        if (!oldpath.equals(newpath)) {

            File oldfile = new File(oldpath);

            File newfile = new File(newpath);

            if (!oldfile.exists()) {
                return;//重命名文件不存在

            }

            // An existing target is never overwritten, and the result of renameTo is dropped, so
            // the caller is not told whether the rename happened.
            if (!newfile.exists())//若在该目录下已经有一个文件和新文件名相同，则不允许重命名

            {

                oldfile.renameTo(newfile);

            }

        } else {

            System.out.println("新文件名和旧文件名相同...");

        }

    }

}
