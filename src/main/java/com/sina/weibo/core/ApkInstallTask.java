/*
 * Install step for an ApkInfo config. shouldInstall decides whether installation should go ahead.
 * installApk hands the work to ConcurrentManager, whose job copies the downloaded file into the
 * app cache, checks the copy against the signature from the config, and asks the system to open
 * it. onPrepare and onComplete do nothing in this class.
 */
package com.sina.weibo.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.weibo.camerakit.utils.ThreadUtils;
import com.sina.weibo.core.task.ConcurrentManager;
import com.sina.weibo.core.utils.NetUtils;
import com.sina.weibo.core.utils.SignatureVerify;
import com.sina.weibo.core.utils.Utils;

import java.io.File;

public class ApkInstallTask extends BaseInstallTask {
    public static ChangeQuickRedirect changeQuickRedirect;


    Context context;
    ApkInfo apkInfo;
    Handler mainHandler = new Handler(Looper.getMainLooper());


    public ApkInstallTask(Context context, DownloadItem configData) {
        super(configData);
        // Any other DownloadItem type leaves apkInfo null. Then shouldInstall returns false and
        // the background job in installApk does nothing.
        if (configData instanceof ApkInfo) {
            apkInfo = (ApkInfo) config;
        }
        this.context = context;
    }

    @Override
    public boolean shouldInstall() {
        if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 109, new Class[0], boolean.class)) {
            return (boolean) PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 109, new Class[0], boolean.class);
        } else {
            // The checks run in order: missing data, then a Wi-Fi-only package while the device is
            // not on Wi-Fi, then a package that is already installed. Any one of them blocks the
            // install.
            if (apkInfo == null || context == null) {
                return false;
            }
            if (apkInfo.isWifiOnly() && !NetUtils.isWifi(context)) {
                return false;
            }
            if (Utils.isAppInstalled(context, apkInfo.getPackageName())) {
                return false;
            }
            return true;
        }

    }

    @Override
    public void onPrepare() {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void installApk(final String apkPath) {
        if (PatchProxy.isSupport(new Object[]{apkPath}, this, changeQuickRedirect, false, 110, new Class[]{String.class}, Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[]{apkPath}, this, changeQuickRedirect, false, 110, new Class[]{String.class}, Void.TYPE);
            return;
        }
        // installApk returns at once, and the copy, the check and the installer call happen later
        // on the executor.
        ConcurrentManager.getInstance().execute(new Runnable() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void run() {
                if (PatchProxy.isSupport(new Object[0], this, changeQuickRedirect, false, 89, new Class[0], Void.TYPE)) {
                    PatchProxy.accessDispatch(new Object[0], this, changeQuickRedirect, false, 89, new Class[0], Void.TYPE);
                } else if (apkInfo != null) {
                    // Other apps can replace the file in the shared folder, so it is copied into the
                    // private cache (readable by the installer) and that copy is handed to the system
                    // only when it matches the signature from the config. Otherwise it is dropped
                    // without notice.
                    File copy = new File(context.getCacheDir(), new File(apkPath).getName());
                    // The copy keeps the source file name, so two APKs with the same name map to
                    // the same path in the cache.
                    ThreadUtils.copyFile(apkPath, copy.getPath());
                    // Passing false as the second argument drops the owner-only restriction, so
                    // every user can read the copy, not just this app.
                    copy.setReadable(true, false);
                    if (SignatureVerify.verify(copy.getPath(), apkInfo.getSignature())) {
                        Utils.openAPKFileByOS(context, copy.getPath());
                    }
                }
            }
        });
    }


}
