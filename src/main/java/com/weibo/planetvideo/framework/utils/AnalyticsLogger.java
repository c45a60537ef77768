package com.weibo.planetvideo.framework.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Debug trail of analytics: log() to logcat, record() also appended to a file under
 * files/analytics.
 */
public class AnalyticsLogger {

    public static void log(String tag, String params, String extra) {
        LogUtils.debug(tag, params + " " + extra);
    }

    public static void record(String tag, String content, String fileName) {
        log(tag, content, fileName);
        Context context = AppHelper.getAppContext();
        if (context == null) {
            return;
        }
        File dir = new File(context.getFilesDir(), "analytics");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        FileWriter writer = null;
        try {
            writer = new FileWriter(new File(dir, fileName), true);
            writer.write(System.currentTimeMillis() + " " + tag + " " + content + "\n");
        } catch (IOException e) {
            LogUtils.logException(e);
        } finally {
            FileUtils2.closeQuietly(writer);
        }
    }
}
