/*
 * Storage and asset helpers. Three checks (external storage mounted, storage-write permission
 * held, at least 10 MiB free) decide whether logs and patches go in a package-named folder on
 * external storage or in the internal files directory. A module's version is read from a JSON
 * asset named after the module. Each method first offers the call to PatchProxy with the redirect
 * in changeQuickRedirect, and runs its own body only when that is declined.
 */
package com.sina.weibo.core.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

    /**
     * Tag passed to LogUtil for every message written from this class.
     */
    private static final String TAG = "robust";
    /**
     * Hot-patch hook read by each method; PatchProxy.isSupport decides, per method index (183 to
     * 191 here), whether the redirect takes over the call.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    public static boolean isSDKMounted() {
        // Each method opens with this pair: if PatchProxy accepts the call for this index, the
        // redirect's boxed result is unboxed and returned, and the body below is skipped.
        if (PatchProxy.isSupport(new Object[0], null, changeQuickRedirect, true, 183, new Class[0], Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], null, changeQuickRedirect, true, 183, new Class[0], Boolean.TYPE)).booleanValue();
        }
        // "mounted" is the value of Environment.MEDIA_MOUNTED; calling equals on the literal means
        // a null state gives false rather than throwing.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    public static boolean hasSDCardMounted() {
        if (PatchProxy.isSupport(new Object[0], null, changeQuickRedirect, true, 184, new Class[0], Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], null, changeQuickRedirect, true, 184, new Class[0], Boolean.TYPE)).booleanValue();
        }
        // Same check as isSDKMounted; this one is used as the mounted test by haveFreeSpace,
        // getLogDir and getPatchDir.
        return "mounted".equals(Environment.getExternalStorageState());
    }

    public static int getModuleCodeVersion(Context context, String moduleName) {
        if (PatchProxy.isSupport(new Object[]{context, moduleName}, null, changeQuickRedirect, true, 185, new Class[]{Context.class, String.class}, Integer.TYPE)) {
            return ((Integer) PatchProxy.accessDispatch(new Object[]{context, moduleName}, null, changeQuickRedirect, true, 185, new Class[]{Context.class, String.class}, Integer.TYPE)).intValue();
        }
        // -1 stays the result when the asset is missing or unreadable, is not valid JSON, or lacks
        // a usable "version" key; an asset holding {"version": 3} yields 3.
        int versionCode = -1;
        String content = getModule(context, moduleName);
        if (content != null) {
            try {
                versionCode = new JSONObject(content).getInt("version");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LogUtil.d(TAG, "getModuleCodeVersion():" + versionCode);
        return versionCode;
    }

    public static String getModule(Context context, String moduleName) {
        if (PatchProxy.isSupport(new Object[]{context, moduleName}, null, changeQuickRedirect, true, 186, new Class[]{Context.class, String.class}, String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[]{context, moduleName}, null, changeQuickRedirect, true, 186, new Class[]{Context.class, String.class}, String.class);
        }
        // Remains null on any failure, so callers must check for null.
        String content = null;
        AssetManager assetManager = context.getAssets();
        InputStream inputStream = null;
        InputStreamReader inputStreamReader = null;
        try {
            // Opens "<moduleName>.json" at the asset root; a missing asset throws an IOException,
            // which the first catch handles.
            inputStream = assetManager.open(moduleName + ".json");
            // Reads in 1024-char chunks until read returns -1; a chunk may be shorter than the
            // buffer, so only readSize chars are appended.
            char[] buffer = new char[1024];
            StringBuilder stringBuilder = new StringBuilder();
            inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            while (true) {
                int readSize = inputStreamReader.read(buffer, 0, buffer.length);
                if (readSize < 0) {
                    break;
                }
                stringBuilder.append(buffer, 0, readSize);
            }
            content = stringBuilder.toString();
            LogUtil.d(TAG, "getModule():" + content);
            closeStream(inputStream);
            closeStream(inputStreamReader);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "getCurrentCodeVersion failed " + e.getMessage());
            closeStream(inputStream);
            closeStream(inputStreamReader);
        } catch (Throwable th) {
            closeStream(inputStream);
            closeStream(inputStreamReader);
            throw th;
        }
        return content;
    }

    public static boolean closeStream(Closeable targetStream) {
        if (PatchProxy.isSupport(new Object[]{targetStream}, null, changeQuickRedirect, true, 187, new Class[]{Closeable.class}, Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[]{targetStream}, null, changeQuickRedirect, true, 187, new Class[]{Closeable.class}, Boolean.TYPE)).booleanValue();
        }
        // Returns true only when a non-null stream closed without an IOException; a null stream
        // gives false.
        boolean suc = false;
        if (targetStream != null) {
            try {
                targetStream.close();
                suc = true;
            } catch (IOException e) {
                e.printStackTrace();
                suc = false;
            }
        }
        return suc;
    }

    public static boolean hasStoragePermission(Context context) {
        if (PatchProxy.isSupport(new Object[]{context}, null, changeQuickRedirect, true, 188, new Class[]{Context.class}, Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[]{context}, null, changeQuickRedirect, true, 188, new Class[]{Context.class}, Boolean.TYPE)).booleanValue();
        } else if (context == null) {
            return false;
        } else {
            PackageManager mPackageManager = context.getPackageManager();
            String packageName = context.getPackageName();
            // Starts true; only an explicit PERMISSION_DENIED from the package manager turns it
            // false.
            boolean hasPermission = true;
            try {
                // Asks the package manager about this app's own package name, using the same
                // permission string as PermissionHelper.STORAGE.
                if (mPackageManager.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", packageName) == PackageManager.PERMISSION_DENIED) {
                    hasPermission = false;
                }
                return hasPermission;
            } catch (Exception e) {
                // Any exception from the package manager query counts as no permission.
                return false;
            }
        }
    }

    public static boolean haveFreeSpace() {
        if (PatchProxy.isSupport(new Object[0], null, changeQuickRedirect, true, 189, new Class[0], Boolean.TYPE)) {
            return ((Boolean) PatchProxy.accessDispatch(new Object[0], null, changeQuickRedirect, true, 189, new Class[0], Boolean.TYPE)).booleanValue();
        }
        boolean free = false;
        // If storage is not mounted, the result is false and StatFs is never queried.
        if (hasSDCardMounted()) {
            StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            // Both factors are widened to long before multiplying so large volumes don't overflow
            // int; 4096-byte blocks × 3,000,000 blocks = 12,288,000,000, well past int's
            // 2,147,483,647.
            long availableSize = ((long) statFs.getBlockSize()) * ((long) statFs.getAvailableBlocks());
            // 10485760 = 10 × 1024 × 1024 bytes (10 MiB); exactly that amount counts as enough
            // free space.
            if (availableSize < 10485760) {
                free = false;
            } else {
                free = true;
            }
        }
        return free;
    }

    public static String getLogDir(Context context) {
        if (PatchProxy.isSupport(new Object[]{context}, null, changeQuickRedirect, true, 190, new Class[]{Context.class}, String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[]{context}, null, changeQuickRedirect, true, 190, new Class[]{Context.class}, String.class);
        }
        // Falls back to the internal files directory itself (no logs subfolder) if any check
        // fails; the checks short-circuit left to right, so the permission is tested first.
        if (!hasStoragePermission(context) || !hasSDCardMounted() || !haveFreeSpace()) {
            return context.getFilesDir().getAbsolutePath();
        }
        // Builds <external storage root>/<package name>/files/logs; mkdirs runs when the path is
        // missing or exists but is not a directory.
        File logDirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName() + "/files/logs");
        if (!logDirFile.exists() || !logDirFile.isDirectory()) {
            logDirFile.mkdirs();
        }
        return logDirFile.getAbsolutePath();
    }

    public static String getPatchDir(Context context) {
        if (PatchProxy.isSupport(new Object[]{context}, null, changeQuickRedirect, true, 191, new Class[]{Context.class}, String.class)) {
            return (String) PatchProxy.accessDispatch(new Object[]{context}, null, changeQuickRedirect, true, 191, new Class[]{Context.class}, String.class);
        }
        // Same fallback rule as getLogDir; only the final folder name, sdk_patch, differs.
        if (!hasStoragePermission(context) || !hasSDCardMounted() || !haveFreeSpace()) {
            return context.getFilesDir().getAbsolutePath();
        }
        File logDirFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + context.getPackageName() + "/files/sdk_patch");
        if (!logDirFile.exists() || !logDirFile.isDirectory()) {
            logDirFile.mkdirs();
        }
        return logDirFile.getAbsolutePath();
    }
}
