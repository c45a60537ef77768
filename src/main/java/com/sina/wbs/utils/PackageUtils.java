package com.sina.wbs.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;

public class PackageUtils {

    /**
     * Reads the package info (with meta-data) of an APK file; null when it cannot be read.
     */
    public static PackageInfo getPackageInfo(Context context, File apkFile) {
        if (context == null || apkFile == null || !apkFile.exists()) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            Logger.error(e);
            return null;
        }
    }
}
