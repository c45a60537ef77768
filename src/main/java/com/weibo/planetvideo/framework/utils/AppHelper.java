/*
 * Static helpers for an Android app, grouped around one stored application context. `init` must
 * run before `getAppContext` or `getCachePath`, because both read that context. The storage checks
 * build on `getCachePath`, so they depend on `init` as well. Other helpers format view counts in
 * 万/亿 units, debounce clicks through a shared timestamp, detect root with a cached result, and
 * derive request tokens. `getVideoHeight` sizes a video view from the screen's shorter side and a
 * clamped aspect ratio.
 */
package com.weibo.planetvideo.framework.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.StatFs;
import android.text.TextUtils;

import com.sina.weibo.security.UtilitySo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.List;

public final class AppHelper {

    /**
     * Throwing here blocks instances even through reflection, so every member is used statically.
     */
    private AppHelper() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Written only by `init`. `getAppContext` and `getCachePath` both depend on it being set
     * first.
     */
    private static Context appContext;

    public static void init(Context context) {
        // Keeping the application context, rather than the one passed in, avoids holding an
        // Activity alive after it finishes.
        appContext = context.getApplicationContext();
    }

    public static Context getAppContext() {
        if (appContext == null) {
            throw new NullPointerException("u should init first");
        }
        return appContext;
    }

    /**
     * Maps a count to display text. Zero and negatives give "0", values below 10000 stay as
     * digits, values up to a million show one decimal of 万, values below 10^8 show whole 万, and
     * larger values show up to two decimals of 亿.
     */
    public static String formatCount(long count) {
        if (count <= 0) {
            return "0";
        }
        String finalCount;
        if (count > 0 && count < 10000) {
            finalCount = String.valueOf(count);
        } else if (count >= 10000 && count < 1000000) {
            // DecimalFormat rounds half-even by default: 12345 becomes 1.2345 and prints as
            // "1.2万", and 15000 prints as "1.5万".
            finalCount = new DecimalFormat("##.#").format(new BigDecimal(count / 10000.0)) + "万";
        } else if (count >= 1000000 && count < 100000000) {
            // 1234567 becomes 123.4567, which the "####" pattern prints as "123万".
            finalCount = new DecimalFormat("####").format(new BigDecimal(count / 10000.0)) + "万";
        } else if (100000000 <= count) {
            // 123456789 becomes 1.23456789, printed as "1.23亿".
            finalCount = new DecimalFormat("####.##").format(new BigDecimal(count / 100000000.0)) + "亿";
        } else {
            finalCount = "";
        }
        return finalCount;
    }

    /**
     * Same steps as `formatCount`, except plain digits run up to 99999. 99999 prints as "99999"
     * and 100000 prints as "10万".
     */
    public static String formatCountShort(long count) {
        if (count <= 0) {
            return "0";
        }
        String finalCount;
        if (count > 0 && count < 100000) {
            finalCount = String.valueOf(count);
        } else if (count >= 100000 && count < 1000000) {
            finalCount = new DecimalFormat("##.#").format(new BigDecimal(count / 10000.0)) + "万";
        } else if (count >= 1000000 && count < 100000000) {
            finalCount = new DecimalFormat("####").format(new BigDecimal(count / 10000.0)) + "万";
        } else if (100000000 <= count) {
            finalCount = new DecimalFormat("####.##").format(new BigDecimal(count / 100000000.0)) + "亿";
        } else {
            finalCount = "";
        }
        return finalCount;
    }

    /**
     * Joins parts with " · " without a leading separator. Null or empty parts are skipped, so no
     * doubled separators appear.
     */
    public static void appendSeparated(StringBuilder builder, String string) {
        if (TextUtils.isEmpty(string)) {
            return;
        }
        if (builder.length() > 0) {
            builder.append(" · ");
        }
        builder.append(string);
    }

    /**
     * Like `formatCount`, but truncates instead of rounding, so a count is never shown larger than
     * it is.
     */
    public static String formatCountFloor(long count) {
        String finalCount;
        if (count <= 0) {
            finalCount = "0";
        } else if (count < 10000) {
            finalCount = String.valueOf(count);
        } else if (count < 1000000) {
            DecimalFormat format = new DecimalFormat("#.#");
            // FLOOR makes 15999 (1.5999) print as "1.5万" instead of rounding up to "1.6万".
            format.setRoundingMode(RoundingMode.FLOOR);
            String numStr = format.format(count / 10000.0);
            // Guarantees whole values print without a decimal, so 20000 gives "2万".
            if (!TextUtils.isEmpty(numStr) && numStr.endsWith(".0")) {
                numStr = numStr.substring(0, numStr.length() - 2);
            }
            finalCount = numStr + "万";
        } else if (count < 100000000) {
            // Integer division truncates: 1999999 becomes 199, giving "199万".
            finalCount = (int) (count / 10000) + "万";
        } else {
            DecimalFormat format = new DecimalFormat("#.#");
            format.setRoundingMode(RoundingMode.FLOOR);
            String numStr = format.format(count / 100000000.0);
            if (!TextUtils.isEmpty(numStr) && numStr.endsWith(".0")) {
                numStr = numStr.substring(0, numStr.length() - 2);
            }
            finalCount = numStr + "亿";
        }
        return finalCount;
    }

    /**
     * Any exception from the lookup, such as the one thrown for a package that is not installed,
     * leaves the result false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        boolean isInstalled = false;
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(
                            packageName,
                            PackageManager.GET_CONFIGURATIONS);
            if (info != null) {
                isInstalled = true;
            }
        } catch (Exception e) {
        }
        return isInstalled;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * One timestamp shared by every caller of `isDoubleClick`. It records the last accepted click.
     */
    private static long lastClickTime;

    public static boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        long clickInterval = time - lastClickTime;
        // The timestamp is not updated for rejected clicks. With an accepted click at 1000 ms, a
        // click at 1300 returns true, and one at 1600 (600 ms later) returns false and becomes the
        // new reference.
        if (0 < clickInterval && clickInterval < 500L) {
            return true;
        }
        lastClickTime = time;
        return false;
    }

    public static boolean contains(String[] array, String aModel) {
        if (array == null) {
            return false;
        }
        for (String value : array) {
            if (TextUtils.equals(value, aModel)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Starts the launcher activity with CLEAR_TOP, then kills the current process. The start must
     * come before the kill, or nothing relaunches.
     */
    public static void restartApp(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public static float dp2px(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The 0.5 lets a caller's int cast round to nearest: 10 dp at density 2.0 gives 20.5,
        // which casts to 21.
        return dp * scale + 0.5f;
    }

    public static void sendPackageBroadcast(Context context, Intent intent) {
        if (context == null) {
            return;
        }
        // Setting the package limits delivery to receivers in this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    public static boolean isListEmpty(List list) {
        return (list == null || list.isEmpty());
    }

    /**
     * 剩余空间至少需要10M
     */
    public static boolean isStorageEnough() {
        if (!FileUtils2.isSdCardAvailable()) {
            return false;
        } else {
            long blockSize = 0;
            long availableBlocks = 0;
            try {
                StatFs stat = new StatFs(getCachePath());
                // The long-returning StatFs methods need API 18. Older devices use the int
                // versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = stat.getBlockSizeLong();
                    availableBlocks = stat.getAvailableBlocksLong();
                } else {
                    blockSize = stat.getBlockSize();
                    availableBlocks = stat.getAvailableBlocks();
                }
            } catch (IllegalArgumentException e) {
                LogUtils.printStackTrace(e);
                return false;
            }
            // The threshold is 10 * 1024 * 1024 = 10,485,760 bytes.
            if (blockSize * availableBlocks >= 10 * 1024 * 1024) {
                return true;
            } else {
                return false;
            }
        }
    }

    public static long getAvailableStorageSize() {
        if (!FileUtils2.isSdCardAvailable()) {
            return 0L;
        } else {
            long blockSize = 0;
            long availableBlocks = 0;
            try {
                StatFs stat = new StatFs(getCachePath());
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();
            } catch (IllegalArgumentException e) {
                LogUtils.printStackTrace(e);
                return 0L;
            }
            // Free space in bytes, as block size times available blocks. Returns 0 when the card
            // is missing or StatFs rejects the path.
            return blockSize * availableBlocks;
        }
    }

    private static String cachePath;

    /**
     * Caches the external files directory path after the first non-empty lookup. An empty result
     * is not cached, so it is retried on the next call.
     */
    public static String getCachePath() {
        if (!FileUtils2.isSdCardAvailable()) {
            return "";
        }
        if (TextUtils.isEmpty(cachePath)) {
            // Reads `appContext` directly, so `init` must have run.
            File file = appContext.getExternalFilesDir("");
            cachePath = file != null ? file.toString() : "";
        }
        return cachePath;
    }

    private static int rootState = -1;

    /**
     * Checks whether the device is rooted.
     *
     * @return <code>true</code> if the device is rooted, <code>false</code> otherwise.
     */
    public static boolean isDeviceRooted() {
        // `rootState` becomes 1 once `su` is found. After that, later calls return true without
        // touching the file system.
        if (rootState == -1) {
            // Check for su in common paths
            String[] possibleSuPlaces = new String[]{"/system/bin/", "/system/xbin/",
                    "/system/sbin/", "/sbin/", "/vendor/bin/"};
            for (String where : possibleSuPlaces) {
                if (new File(where, "su").exists()) {
                    rootState = 1;
                    return true;
                }
            }
        } else {
            return rootState == 1;
        }
        return false;
    }

    /**
     * Returns the MD5 of url + "/" + token + a fixed suffix. A null url counts as empty.
     */
    public static String generateToken(String url, String token) {
        if (url == null) {
            url = "";
        }
        String s = new StringBuilder().append(url).append("/").append(token).append("/obiew").toString();
        String retValue = Md5Utils.md5OfString(s);
        UtilitySo utilitySo = UtilitySo.getInstance();
        if (utilitySo != null) {
            // The native check token is only compared and logged. The MD5 value is what gets
            // returned.
            String _token = utilitySo.generateCheckToken(BaseApp.getApp(), url, token);
            LogUtils.debug(AppHelper.class.getSimpleName(),
                    "Token isSame[" + retValue.equals(_token) + "]");
        }
        return retValue;
    }

    /**
     * Aspect ratios (width/height) that `getClampedRatio` clamps between.
     */
    private static float defaultVideoRatio = 16f / 9f;
    private static float minVideoRatio = 3f / 4f;

    public static int getVideoHeight(Activity activity, VideoInfo videoInfo) {
        int deviceWidth = DeviceUtils.getScreenWidth(activity);
        int deviceHeight = DeviceUtils.getScreenHeight(activity);
        // Using the shorter side gives the same height in portrait and landscape.
        int basicSize = (deviceWidth > deviceHeight) ? deviceHeight : deviceWidth;
        // On a 1080×2340 screen with a 16:9 ratio, 1080 / 1.777… = 607.5, which rounds to 608. At
        // the 3:4 floor the result is 1440.
        return Math.round(basicSize / getClampedRatio(videoInfo));
    }

    /**
     * A null video or a non-positive ratio gives 16/9. Otherwise the ratio is clamped into [3/4,
     * 16/9].
     */
    private static float getClampedRatio(VideoInfo videoInfo) {
        float ratio;
        if (videoInfo == null) {
            ratio = defaultVideoRatio;
        } else if (videoInfo.getVideoRatio() <= 0) {
            ratio = defaultVideoRatio;
        } else if (videoInfo.getVideoRatio() > defaultVideoRatio) {
            ratio = defaultVideoRatio;
        } else if (videoInfo.getVideoRatio() < minVideoRatio) {
            ratio = minVideoRatio;
        } else {
            ratio = videoInfo.getVideoRatio();
        }
        return ratio;
    }
}
