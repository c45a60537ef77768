/*
 * Reads screen, status bar and navigation bar sizes, and switches an activity's window between
 * full-screen and normal modes. Sizes come from the default display's DisplayMetrics and from
 * dimen resources of the android package, looked up by name. Screen width and navigation bar
 * height are cached in static fields. hasNavigationBar decides which route setFullScreen takes:
 * system UI flags applied through the activity when a bar is found, plain window flags otherwise.
 * saveAndHideSystemUi has to run before a restore, because the restore reapplies the visibility it
 * saved.
 */
package com.weibo.planetvideo.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.weibo.planetvideo.framework.base.StatisticsActivity;

import java.lang.reflect.Method;

public class DisplayUtils {

    /**
     * Holds the first positive navigation bar size in pixels that getNavigationBarHeight resolves.
     * It is -1 until such a value is found, and hasNavigationBar treats any value above 0 as a bar
     * being present.
     */
    public static int screenHeightPixels = -1;

    /**
     * System UI visibility flags saved by saveAndHideSystemUi and reapplied when setFullScreen
     * leaves full screen. The value is -1 until the first save, and that -1 is what gets applied
     * if a restore comes first.
     */
    private static int savedSystemUiVisibility = -1;

    /**
     * Height of the default display in pixels. When Build declares a hasSmartBar method, the
     * dimension from getActionBarHeight is subtracted, and that dimension is 0 whenever its
     * reflective lookup fails.
     */
    public static int getScreenHeight(Context context){
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        if(hasSmartBar()){
            return dm.heightPixels - getActionBarHeight(context);
        }
        return dm.heightPixels;
    }

    /**
     * Uses the platform status_bar_height dimen, falling back to 24dp when the resource is missing
     * or not positive. For example, at density 3 the fallback is 72 px.
     */
    public static int getStatusBarHeight(Context context){
        int defaultHeight = KeyboardUtils.dipToPx(context, 24);
        int statusBarHeight = 0;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if(resourceId > 0)
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight == defaultHeight || statusBarHeight <= 0 ? defaultHeight : statusBarHeight;
    }

    /**
     * True only if android.os.Build declares a public method named hasSmartBar. The method is
     * looked up and never invoked, and any reflection failure yields false.
     */
    public static boolean hasSmartBar(){
        boolean bool = false;
        try{
            Method localMethod = Build.class.getMethod("hasSmartBar");
            if(localMethod != null)
                bool = true;
        }catch(Exception localException){
            bool = false;
        }
        return bool;
    }

    /**
     * Reads an int field of the internal android R$dimen class by reflection and resolves it as a
     * pixel size. Any failure on the way, such as a missing class, field or resource, is swallowed
     * and 0 is returned.
     */
    public static int getActionBarHeight(Context context) {
        int actionBarHeight = 0;
        try{
            Class localClass = Class.forName("com.android.internal.R$dimen");
            Object localObject = localClass.newInstance();
            int i = Integer.parseInt(localClass.getField("mz_action_button_min_height").get(localObject).toString());
            actionBarHeight = context.getResources().getDimensionPixelSize(i);
        }catch(Exception localException){}
        return actionBarHeight;
    }

    /**
     * Last width read by getScreenWidth, where 0 means not read yet.
     */
    private static int cachedScreenWidth;

    /**
     * Reads the width from the display only when nothing is cached yet, and otherwise returns the
     * cached value.
     */
    public static int getCachedScreenWidth(Context context) {
        return getScreenWidth(context, false);
    }

    // 如果force为false，则会使用缓存的宽度
    public static int getScreenWidth(Context context, boolean force) {
        // Because the display is read only on first use or when forced, a rotation or resize after
        // caching stays unseen until some caller passes force true.
        if (cachedScreenWidth == 0 || force) {
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(dm);
            cachedScreenWidth = dm.widthPixels;
        }

        return cachedScreenWidth;
    }

    /**
     * 获取屏幕的DPI系数
     *
     * @param context
     * @return dpi
     */
    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    /****
     * 获取状态栏高度
     */
    public static int getStatusBarHeightCompat(Context context) {
        // status bar height
        int statusBarHeight = 0;
        // Same rule as getStatusBarHeight: the platform dimen when it resolves to a positive
        // value, otherwise 24dp converted to pixels.
        int defaultHeight = KeyboardUtils.dipToPx(context, 24);
        int resourceId = context.getResources().getIdentifier(
                "status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        }
        if (statusBarHeight == defaultHeight || statusBarHeight <= 0) {
            statusBarHeight = defaultHeight;
        }
        return statusBarHeight;
    }

    /**
     * 获取底部导航栏高度 navigation bar height
     */
    public static int getNavigationBarHeight(Context context) {
        int result = 0;
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        // 是否有返回键
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        // The bar size is looked up only when the device reports neither a permanent menu key nor
        // a back key. With either key present the method returns 0 without touching the cache.
        if (!hasMenuKey && !hasBackKey) {
            Resources resources = context.getResources();
            int orientation = resources.getConfiguration().orientation;
            int resourceId = 0;
            //如果是大屏幕手机。资源为 navigation_bar_height_landscape；否则为navigation_bar_width
            if (isLargeScreen(context)) {
                resourceId = resources.getIdentifier(orientation
                        == Configuration.ORIENTATION_PORTRAIT ? "navigation_bar_height"
                        : "navigation_bar_height_landscape", "dimen", "android");
            } else {
                // On screens below the large size class, landscape reads the navigation_bar_width
                // dimen instead of a height dimen.
                resourceId = resources
                        .getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT
                                ? "navigation_bar_height" : "navigation_bar_width", "dimen",
                                "android");
            }
            if (resourceId > 0) {
                result = resources.getDimensionPixelSize(resourceId);
                // Only the first positive lookup is stored, so later calls in the other
                // orientation return their own value but leave the cache as it was.
                if (screenHeightPixels == -1) {
                    screenHeightPixels = result;
                }
            }
        }
        return result;
    }

    /**
     * 判断是大屏幕手机还是普通屏幕手机
     *
     * @param context
     * @return true:大屏幕手机，false：普通屏幕手机
     */
    private static boolean isLargeScreen(Context context) {
        // Masks the size bits out of screenLayout, so both the LARGE and XLARGE size classes count
        // as large.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 设置全屏效果
     */
    public static void setFullScreen(Activity activity, boolean fullscreen) {
        if (fullscreen) {
            // With a navigation bar, full screen uses immersive system UI flags. Without one, the
            // window's FLAG_FULLSCREEN is set and the decor view is invalidated so it redraws.
            if (hasNavigationBar()) {
                saveAndHideSystemUi(activity);
            } else {
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().getDecorView().invalidate();
            }
        } else {
            // Leaving full screen mirrors the entry branch: either the saved system UI flags are
            // reapplied through the activity, which must then be a StatisticsActivity, or
            // FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS are cleared from the window.
            if (hasNavigationBar()) {
                ((StatisticsActivity)activity).setSystemUiFlags(savedSystemUiVisibility);
            } else {
                WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
                attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setAttributes(attrs);
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            }
        }
    }

    /**
     * Saves the decor view's current system UI visibility, then applies sticky immersive flags
     * that hide the status bar under a stable full-screen layout. The cast means the activity must
     * be a StatisticsActivity.
     */
    public static void saveAndHideSystemUi(Activity activity) {
        savedSystemUiVisibility = activity.getWindow().getDecorView().getSystemUiVisibility();
        ((StatisticsActivity)activity).setSystemUiFlags(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
    }

    public static boolean hasNavigationBar() {
        // Computes the navigation bar size on first use from the application context. If no bar
        // resource resolves, the field stays -1 and the lookup repeats on each call.
        if (DisplayUtils.screenHeightPixels == -1) {
            DisplayUtils.getNavigationBarHeight(AppHelper.getAppContext());
        }
        // One specific Build.BRAND value on exactly API 19 is always reported as having a bar.
        // Everywhere else a bar needs API 19 or later and a positive cached size.
        if (TextUtils.equals("smartisan", Build.BRAND) && Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            return true;
        } else {
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DisplayUtils.screenHeightPixels > 0;
        }
    }

    public static void setKeepScreenOn(Activity activity, boolean b) {
        // Does nothing for a null activity. Otherwise it adds or clears FLAG_KEEP_SCREEN_ON on the
        // activity's window.
        if(activity == null)
            return;
        if (b)
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
