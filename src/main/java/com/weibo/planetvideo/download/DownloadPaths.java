/*
 * Builds the poster and video cache directories under the app cache path and creates them on every
 * lookup.
 */
package com.weibo.planetvideo.download;

import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.FileUtils2;

import java.io.File;

public class DownloadPaths {

    /**
     * The two names below are fixed when the class loads, so changing rootDir afterwards does not
     * move them.
     */
    public static String rootDir = "/planet/";

    public static final String posterDirName = rootDir + ".video_download_poster";

    public static final String cacheDirName = rootDir + ".weibo_video_cache";

    public static File getPosterDir() {
        File dir = new File(AppHelper.getCachePath(), posterDirName);
        FileUtils2.makeDirs(dir);
        return dir;
    }

    public static File getCacheDir() {
        File dir = new File(AppHelper.getCachePath(), cacheDirName);
        FileUtils2.makeDirs(dir);
        return dir;
    }
}
