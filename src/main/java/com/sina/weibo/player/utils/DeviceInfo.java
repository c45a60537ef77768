/*
 * Reports device identity and screen metrics. The hardware string is read once from /proc/cpuinfo,
 * falls back to Build.HARDWARE, and is kept in a static cache. The screen size is taken from the
 * default display on first use and then reused. The screen and dip lookups go through
 * PlayerManager's context, so that context must already be set.
 */
package com.sina.weibo.player.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.WindowManager;

import com.sina.weibo.player.PlayerManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class DeviceInfo {

    /**
     * Null until the first getHardware call. Only null triggers a re-read, so any assigned value,
     * even an empty one, is reused afterwards.
     */
    private static String cachedHardware;

    private static volatile Point screenSize;

    public static String getDeviceName() {

        return Build.MANUFACTURER + "-" + Build.MODEL;
    }

    public static String getHardware() {

        if (cachedHardware != null) {
            return cachedHardware;
        }


        cachedHardware = readCpuHardware();

        // A null or empty cpuinfo result falls back to the platform's Build.HARDWARE value.
        if (TextUtils.isEmpty(cachedHardware)) {
            cachedHardware = Build.HARDWARE;
        }

        return cachedHardware;
    }

    private static String readCpuHardware() {

        String longString = null;
        BufferedReader bufferedReader = null;
        FileReader fileReader = null;

        try {
            fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader);

            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Takes the first line containing "Hardware" and a colon, and returns the text
                // between the first and second colon, trimmed. For example, "Hardware\t: abc123"
                // gives "abc123".
                if (line.contains("Hardware") && line.contains(":")) {
                    String[] content = line.split(":");
                    if (content.length > 1 && content[1] != null) {
                        return content[1].trim();
                    }
                }
            }

        } catch (IOException e) {
            Logger.logError(DeviceInfo.class.getSimpleName(), e);
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
            if (fileReader != null) {
                try {
                    fileReader.close();
                } catch (IOException ignored) {
                }
            }
        }
        // Still null here when no matching line exists or reading failed, which getHardware treats
        // as empty.
        return longString;
    }


    public static int getScreenWidth() {
        initScreenSize();
        return screenSize.x;
    }

    public static int getScreenHeight() {
        initScreenSize();
        return screenSize.y;
    }


    private static void initScreenSize() {

        // Computed once and never refreshed, so a later rotation or display change does not alter
        // the stored size. The volatile field publishes the Point only after getSize has filled
        // it.
        if (screenSize == null) {
            Point size = new Point();
            WindowManager windowManager = (WindowManager) PlayerManager.getInstance().getContext().
                    getSystemService(Context.WINDOW_SERVICE);
            windowManager.getDefaultDisplay().getSize(size);
            screenSize = size;
        }
    }

    /**
     * Uses the current display density and truncates the result: 10dp at density 2.75 is 27.5 and
     * returns 27.
     */
    public static int dipToPx(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                PlayerManager.getInstance().getContext().getResources().getDisplayMetrics()
        );
    }


}
