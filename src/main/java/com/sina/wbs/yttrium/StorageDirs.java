/*
 * Resolves the kernel's storage: a yttrium root from the SDK's StorageManager with ROOT_KEEP,
 * subdirectories under it created on demand, and files inside those subdirectories. Names that
 * resolve outside their parent are rejected, by exception in getSubDir and by null in getSubFile.
 */
package com.sina.wbs.yttrium;

import com.sina.wbs.SdkCore;
import com.sina.wbs.common.storage.StorageManager;
import com.sina.wbs.utils.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 本地文件存储文件夹 - 专属于Yttrium
 */
public class StorageDirs {
    // 获取根目录
    public static File getRootDir() {
        return SdkCore.getInstance().getCallbacks().
                getService(StorageManager.class).
                createFile(
                        "yttrium",
                        StorageManager.STRATEGY.ROOT_KEEP
                );
    }

    // 获取SubDir
    public static final File getSubDir(String name) {
        File rootDir = StorageDirs.getRootDir();
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        File subDir = new File(rootDir, name);
        if (!isInside(rootDir, subDir)) {
            throw new IllegalArgumentException("Invalid sub dir name: " + name);
        }
        if (!subDir.exists()) {
            subDir.mkdirs();
        }
        return subDir;
    }

    // 判断文件是否位于指定目录之内
    private static boolean isInside(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator keeps a sibling such as /data/yttrium2 from passing as inside
            // /data/yttrium; canonical paths resolve .. and symbolic links first.
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return filePath.equals(basePath) || filePath.startsWith(prefix);
        } catch (IOException e) {
            Logger.error(e);
            return false;
        }
    }

    // 获取 SubFile
    public static final File getSubFile(String dir, String fName) {
        // Any failure, including an escaping version name such as ../x, returns null; on success
        // the subdirectory has been created as a side effect.
        try {
            File subDir = getSubDir(dir);
            File subFile = new File(subDir, fName);
            if (!isInside(subDir, subFile)) {
                return null;
            }
            return subFile;
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }
}
