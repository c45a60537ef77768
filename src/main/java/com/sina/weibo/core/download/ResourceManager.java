package com.sina.weibo.core.download;

import android.content.Context;
import android.text.TextUtils;

import com.sina.weibo.core.ApkInfo;
import com.sina.weibo.core.ApkInstallTask;
import com.sina.weibo.core.BaseInstallTask;
import com.sina.weibo.core.ConfigParseException;
import com.sina.weibo.core.DownloadCallback;
import com.sina.weibo.core.DownloadItem;
import com.sina.weibo.core.DownloadRunnable;
import com.sina.weibo.core.PatchConfig;
import com.sina.weibo.core.PatchDownloadHandler;
import com.sina.weibo.core.PatchList;
import com.sina.weibo.core.PatchModel;
import com.sina.weibo.core.net.NetworkManagerImpl;
import com.sina.weibo.core.task.ConcurrentManager;
import com.sina.weibo.core.utils.LogUtil;

/**
 * Acts on the union config: each patch named in patch_info goes to a PatchDownloadHandler and the
 * app update in apkInfo to an ApkInstallTask. An entry its task accepts is downloaded in the
 * background; the downloaded file goes to the task's installApk, and a failed download to its
 * onComplete.
 */
public class ResourceManager {
    private static final String TAG = "ResourceManager";
    private final Context context;

    public ResourceManager(Context context) {
        this.context = context;
    }

    /** Applies the union config text; null or unparseable text does nothing. */
    public void applyConfig(String configJson) {
        if (TextUtils.isEmpty(configJson)) {
            return;
        }
        try {
            PatchConfig config = new PatchConfig(configJson);
            PatchList patchList = config.getPatchInfo();
            if (patchList != null && patchList.getPatches() != null) {
                for (PatchModel patch : patchList.getPatches()) {
                    install(patch, new PatchDownloadHandler(context, patch));
                }
            }
            ApkInfo apkInfo = config.getApkInfo();
            if (apkInfo != null && !TextUtils.isEmpty(apkInfo.getApkUrl())) {
                install(apkInfo, new ApkInstallTask(context, apkInfo));
            }
        } catch (ConfigParseException e) {
            LogUtil.e(TAG, e.toString());
        }
    }

    private void install(DownloadItem item, final BaseInstallTask task) {
        if (!task.shouldInstall()) {
            return;
        }
        task.onPrepare();
        DownloadInfo info = item.createDownloadInfo();
        DownloadCallback callback = new DownloadCallback() {
            @Override
            public void onProgress(String url, float percent) {
            }

            @Override
            public void onSuccess(String url, String filePath) {
                task.installApk(filePath);
            }

            @Override
            public void onFailure(String url, Exception e) {
                task.onComplete();
            }

            @Override
            public void onCancelled(String url) {
            }
        };
        ConcurrentManager.getInstance().execute(new DownloadRunnable(info.getUrl(), info.getSaveDir(),
                info.getFileName(), new NetworkManagerImpl(), callback));
    }
}
