/*
 * Returns the application's manifest meta-data, trying ApplicationInfo first and then a
 * PackageManager lookup with GET_META_DATA.
 */
package com.sina.wbs.utils;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

public final class MetaDataUtils {

    /**
     * 获取Application下的mMetaData数据
     *
     * @param application - 当前的Application
     * @return - 当前的Bundle数据
     */
    public static Bundle getMetaData(Application application) {
        // A null application, a failed lookup or empty meta-data all yield a new empty Bundle,
        // never null.
        if (application == null) {
            return new Bundle();
        }
        // 从Application的ApplicationInfo中查找
        Bundle result = application.getApplicationInfo().metaData;
        // An empty Bundle is treated like a missing one and falls through to the PackageManager
        // query.
        if (result != null && result.size() > 0) {
            return result;
        }
        // 从PackageManager中获取
        try {
            result = application
                    .getPackageManager()
                    .getApplicationInfo(application.getPackageName(),
                            PackageManager.GET_META_DATA)
                    .metaData;
            if (result != null && result.size() > 0) {
                return result;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        }
        return new Bundle();
    }
}
