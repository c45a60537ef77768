/*
 * Hands out File objects under a fixed hidden folder in the app's external cache, named by the
 * current time in milliseconds. It creates the folder when missing but never the file itself.
 */
package com.weibo.planetvideo.composer.send.c;

import com.weibo.planetvideo.framework.base.BaseApp;

import java.io.File;

/**
 * 用于生成文件
 * 文件位于固定的缓存目录下，以当前时间命名
 */

public class FileCreator {
    /**
     * Resolved once, when the class loads, and shared by every instance.
     */
    private static final String cacheDir = BaseApp.getApp().getExternalCacheDir() + "/.createvideo/";

    /**
     * 生成jpg为后缀的文件
     * @return jpg文件（只创建所在目录，不创建文件本身）
     */
    public File createImageFile() {
        return createFile(cacheDir, ".jpg");
    }

    /**
     * 生成指定后缀的文件
     *
     * @param postfix 文件后缀
     * @param dirPath 文件所在文件夹
     * @return 目标文件（只创建所在目录，不创建文件本身）
     */
    private File createFile(String dirPath, String postfix) {
        long currentTime = System.currentTimeMillis();
        String dirName = dirPath;
        File parentFile = new File(dirName);
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // Two calls in the same millisecond return the same name, for example 1234.jpg twice.
        return new File(dirPath, currentTime + postfix);
    }
}
