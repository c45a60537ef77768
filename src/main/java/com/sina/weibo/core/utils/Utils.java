/*
 * Provides Android helpers for closing streams quietly, launching the system installer on an APK
 * file, and checking whether a package is installed or the running app is in the foreground. Each
 * method first offers its arguments to PatchProxy with the shared changeQuickRedirect field, and
 * returns early when a redirect handles the call. No method keeps state between calls.
 */
package com.sina.weibo.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 *     描述 : 工具类
 */

public class Utils {
    /**
     * Static hook passed to PatchProxy at the start of each method; when it reports no redirect,
     * the method's own body runs.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * 关闭某个实现了Closeable接口的对象
     */
    public static void close(Closeable closeable) {
        if (PatchProxy.isSupport(new Object[]{closeable},null,changeQuickRedirect,true,165,
                new Class[]{Closeable.class}, void.class)){
            PatchProxy.accessDispatch(new Object[]{closeable},null,changeQuickRedirect,true,165,
                    new Class[]{Closeable.class}, void.class);
            return;
        }
        // A null argument is ignored, so callers can pass a stream that may never have been
        // opened.
        if (closeable != null) {
            try {
                // An IOException from close is printed and not rethrown.
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 根据路径打开APK安装文件
     *
     * @param path    APK路径
     */
    public static void openAPKFileByOS(Context context, String path) {
        if (PatchProxy.isSupport(new Object[]{context,path},null,changeQuickRedirect,true,166,
                new Class[]{Context.class, String.class}, void.class)){
            PatchProxy.accessDispatch(new Object[]{context,path},null,changeQuickRedirect,true,166,
                    new Class[]{Context.class, String.class}, void.class);
            return;
        }
        // A missing context or empty path, or a path with no file on disk, ends the call silently
        // with no intent sent.
        if (TextUtils.isEmpty(path) || context == null) {
            return;
        }

        File apkfile = new File(path);
        if (!apkfile.exists()) {
            return;
        }
        // ACTION_VIEW with the APK MIME type asks the system package installer to open the file.
        Intent i = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //provider authorities
            Uri contentUri = FileProvider.getUriForFile(context,"com.sina.weibo.fileprovider", apkfile);
            //Granting Temporary Permissions to a URI
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            i.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            // NEW_TASK is required because the context passed in need not be an Activity.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
        }
        try {
            // Any failure to start the installer, such as no activity handling the intent, is
            // swallowed.
            context.startActivity(i);
        } catch (Exception providerException) {
        }
    }

    /**
     * 检查是否安装某app
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (PatchProxy.isSupport(new Object[]{context,packageName},null,changeQuickRedirect,true,167,
                new Class[]{Context.class, String.class}, boolean.class)){
            return (boolean) PatchProxy.accessDispatch(new Object[]{context,packageName},null,changeQuickRedirect,true,167,
                    new Class[]{Context.class, String.class}, boolean.class);
        }
        try {
            // Existence alone decides the answer, and the flag only selects which details come
            // back. A missing package throws NameNotFoundException and ends as false.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_CONFIGURATIONS);
            return packageInfo != null;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * 判断app是否运行在前台
     */
    public static boolean isAppInForeground(Context context) {
        if (PatchProxy.isSupport(new Object[]{context},null,changeQuickRedirect,true,168,
                new Class[]{Context.class}, boolean.class)){
            return (boolean) PatchProxy.accessDispatch(new Object[]{context},null,changeQuickRedirect,true,168,
                    new Class[]{Context.class}, boolean.class);
        }
        if (context == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        //当前App包名
        String packageName = context.getApplicationContext().getPackageName();
        android.content.pm.PackageManager pm = context.getApplicationContext()
                .getPackageManager();
        ApplicationInfo ai = null;
        try {
            // The app's uid comes from its ApplicationInfo; if this lookup fails, ai stays null
            // and the top-task check below is used instead.
            ai = pm.getApplicationInfo(packageName, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<ActivityManager.RunningAppProcessInfo> procList = am.getRunningAppProcesses();
        if (procList == null || ai == null) {

            // 回退：检查栈顶Activity所属包名
            List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
            // getRunningTasks(1) returns at most the front task, and its top activity's package is
            // compared with this app's.
            ActivityManager.RunningTaskInfo pti = taskList.get(0);
            if (pti.topActivity.getPackageName().equals(packageName)) {
                return true;
            }
            return false;
        } else {
            for (ActivityManager.RunningAppProcessInfo procInfo : procList) {
                // Matching on uid counts any process of this app, not only the current one. Only
                // IMPORTANCE_FOREGROUND counts; a merely visible importance does not.
                if (procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && procInfo.uid == ai.uid) {
                    return true;
                }
            }
        }
        // No foreground process with this app's uid was found.
        return false;
    }

}
