/*
 * Makes the status bar transparent and lets content draw under it. On Android 6.0 and later it
 * also switches status bar icons between dark and light. Two manufacturer-specific paths use
 * reflection to do the same on devices whose manufacturer string matches, and all reflection
 * failures are ignored.
 */
package com.weibo.planetvideo.utils;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtils {

    /**
     * A true darkmode requests dark icons through the light-status-bar flag. Below Android 6.0
     * only the fullscreen layout flag is applied.
     */
    public static void setStatusBarDarkMode(Window window, boolean darkmode) {
        int flag;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //android6.0及以上实现状态栏图标深色浅色切换
            if (darkmode) {
                flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            } else {
                flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            }
            //适配小米
            setMiuiDarkMode(darkmode, window);
        } else {
            flag = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        }

        applyStatusBarFlags(window, flag);
    }

    private static void applyStatusBarFlags(Window window, int flag) {
        try {
            // This replaces the whole system UI visibility value, so any flags set elsewhere are
            // dropped.
            window.getDecorView().setSystemUiVisibility(flag);
            // Clearing translucency and enabling system bar backgrounds lets the color set below
            // take effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Below 6.0 the icons cannot turn dark, so a semi-transparent black keeps them
                // readable. From 6.0 the bar is fully transparent.
                window.setStatusBarColor(0x99000000);
            } else {
                window.setStatusBarColor(0x00000000);
            }
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void setMiuiDarkMode(boolean darkmode, Window window) {
        // A failed match falls through to the second manufacturer check.
        if (getManufacturer().contains("xiaomi")) {//只适用于小米
            Class<? extends Window> clazz = window.getClass();
            try {
                int darkModeFlag;
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                // The flag is passed as the mask, with the flag or 0 as the value, so it is set or
                // cleared.
                extraFlagField.invoke(window, darkmode ? darkModeFlag : 0, darkModeFlag);
            } catch (Exception e) {

            }
        } else {
            setMeizuDarkMode(darkmode, window);
        }
    }

    private static void setMeizuDarkMode(boolean darkmode, Window window) {
        if (getManufacturer().contains("meizu")) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (darkmode) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                // Toggles the single bit in a private field, then calls setAttributes to apply the
                // change.
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Lowercased so the contains checks ignore case. Returns an empty string when the manufacturer
     * is missing, so no check matches.
     */
    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (TextUtils.isEmpty(manufacturer)) return "";
        return manufacturer.toLowerCase();
    }

}
