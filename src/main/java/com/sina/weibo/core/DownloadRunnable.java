/*
 * Runs one download on whichever thread executes it. It builds a request carrying only the URL
 * through RequestParamImpl.Builder, then passes it with the save directory, file name and callback
 * to NetworkManager.download.
 */
package com.sina.weibo.core;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.sina.weibo.core.net.NetworkManager;
import com.sina.weibo.core.net.RequestParamImpl;
import com.sina.weibo.core.utils.LogUtil;

public class DownloadRunnable implements Runnable {

    public static ChangeQuickRedirect quickRedirect;
    private static final String TAG = "DownloadRunnable";
    private String url;
    private String saveDir;
    private String fileName;
    private NetworkManager networkManager;
    private DownloadCallback callback;

    /**
     * Arguments are stored as given. A null networkManager only shows up in run, as a
     * NullPointerException that is caught there.
     */
    public DownloadRunnable(String url, String saveDir, String fileName, NetworkManager networkManager, DownloadCallback callback) {
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.callback = callback;
        this.networkManager = networkManager;
    }

    @Override
    public void run() {
        if (PatchProxy.isSupport(new Object[0], this, quickRedirect, false, 87, new Class[0], Void.TYPE)) {
            PatchProxy.accessDispatch(new Object[0], this, quickRedirect, false, 87, new Class[0], Void.TYPE);
            return;
        }
        // Any Throwable, including errors, is caught and logged as a string. This catch does not
        // call the callback, so the exception only reaches the log.
        try {
            RequestParamImpl paramImpl = new RequestParamImpl.Builder()
                    .setUrl(url)
                    .build();
            networkManager.download(paramImpl, saveDir, fileName, callback);
        } catch (Throwable t) {
            LogUtil.e(TAG, t.toString());
        }
    }
}
