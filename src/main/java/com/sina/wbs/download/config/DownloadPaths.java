/*
 * Holder for the APK directory, the current and temporary APK files, and the lists of downloaded
 * and older APK files, exposed through getters only.
 */
package com.sina.wbs.download.config;

import java.io.File;
import java.util.List;

public class DownloadPaths {
    private File apkDir;// APK 所在的目录
    private File apkFile;// 当前可用的APK文件
    private File tempFile;// 当前临时可用的APK文件
    private List<File> apkFiles;// 下载的APK文件列表
    private List<File> oldFiles;// 历史的APK 文件列表

    public File getApkDir() {
        return apkDir;
    }

    public File getApkFile() {
        return apkFile;
    }

    public File getTempFile() {
        return tempFile;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<File> getApkFiles() {
        return apkFiles;
    }

    public List<File> getOldFiles() {
        return oldFiles;
    }
}
