/*
 * Reads Android system properties by running the getprop command, and uses one of them to detect
 * MIUI.
 */
package com.weibo.planetvideo.framework.utils;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class RomUtils {

    /**
     * Returns the first line of getprop's output, or null on IOException; the process is destroyed
     * and the reader closed in every case.
     */
    public static String getSystemProperty(String property) {
        String result = null;
        Process p = null;
        BufferedReader br = null;

        try {
            p = Runtime.getRuntime().exec("getprop " + property);

            br = new BufferedReader(new InputStreamReader(p.getInputStream()),
                    1024);
            result = br.readLine();
            br.close();
        } catch (IOException e) {
            LogUtils.e("RomUtils", "Unable to read sysprop " + property, e);
        } finally {
            FileUtils2.closeQuietly(br);
            if (p != null) {
                p.destroy();
            }
        }
        return result;
    }

    public static boolean isMiui() {
        // True only when the property is non-null and non-empty.
        String miuiName = getSystemProperty("ro.miui.ui.version.name");
        return !TextUtils.isEmpty(miuiName);
    }

}
