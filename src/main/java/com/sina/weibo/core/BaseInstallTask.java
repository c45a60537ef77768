/*
 * Abstract install lifecycle bound to one DownloadItem. Subclasses decide whether to install, fill
 * the prepare and complete hooks, and install from a file path.
 */
package com.sina.weibo.core;

import com.meituan.robust.ChangeQuickRedirect;

public abstract class BaseInstallTask {
    public static ChangeQuickRedirect changeQuickRedirect;


    protected DownloadItem config;


    public BaseInstallTask(DownloadItem configData) {
        this.config = configData;
    }

    /**
     * 是否进行apk的安装
     */
    public abstract boolean shouldInstall();

    /**
     * 准备阶段
     */
    public abstract void onPrepare();

    /**
     * 安装结束阶段
     */
    public abstract void onComplete();

    /**
     * apk安装
     */
    public abstract void installApk(String path);
}
