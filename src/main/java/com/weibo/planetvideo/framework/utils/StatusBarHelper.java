package com.weibo.planetvideo.framework.utils;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarHelper {

    private static StatusBarHelper instance;

    /**
     * Lazily created singleton.
     */
    public synchronized static StatusBarHelper getInstance() {
        if (instance == null) {
            instance = new StatusBarHelper();
        }
        return instance;
    }

    public void applyStatusBarStyle(Activity activity, Window window) {
        try {
            // Runs before the version check, so the MIUI flag is attempted on every device and
            // version.
            applyDarkMode(activity, window);

            // Status bar color is set only on API 21–22 and on devices whose manufacturer is not
            // Xiaomi.
            if (!isLollipopVersion() || isXiaomi()) {
                return;
            }

            //透明状态栏
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //添加Flag把状态栏设为可绘制模式
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            //设置状态栏颜色
            window.setStatusBarColor(0xFF000000);

        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    private void applyDarkMode(Activity activity, Window window) {
        // Listed activities get the flag cleared; all others get it set.
        if (isSpecialActivity(activity)) {
            setMiuiDarkMode(false, window);
        } else {
            setMiuiDarkMode(true, window);
        }
    }

    private void setMiuiDarkMode(boolean isDarkMode, Window window) {
        Class<? extends Window> clazz = window.getClass();

        try {
            // This class exists only on MIUI; elsewhere the lookup throws, and the exception is
            // logged and ignored.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            if (isDarkMode) {
                // setExtraFlags(value, mask): passing the flag as value sets it, and passing 0
                // clears it.
                extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//黑色字体
            } else {
                extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
            }
        } catch (Exception e) {
            LogUtils.printStackTrace(e);
        }
    }

    public boolean isLollipopVersion() {
        // True only for API 21 and 22.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Walks the superclass chain, so subclasses of className also match; interfaces are not
     * checked.
     */
    public boolean isSubclassNamed(Object object, String className) {
        if (null == object || TextUtils.isEmpty(className)) {
            return false;
        }

        Class<?> objectClass = object.getClass();
        while (null != objectClass) {
            if (objectClass.getName().equals(className)) {
                return true;
            }

            objectClass = objectClass.getSuperclass();
        }

        return false;
    }

    public boolean isSpecialActivity(Activity activity) {
        return isSubclassNamed(activity, "com.sina.xxx.VideoListActivity")
                || isSubclassNamed(activity, "com.sina.weibo.xx.ViewPagerActivity");
    }

    public boolean isXiaomi() {
        // Matches any manufacturer string containing "xiaomi", ignoring case.
        return Build.MANUFACTURER.toLowerCase().contains("xiaomi");
    }

}
