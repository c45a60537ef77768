/*
 * Bound and started service for downloads. A start runs the pending-download step unless the
 * checkState extra is true, and binding hands out one lazily created binder.
 */
package com.weibo.planetvideo.framework.common.download;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.weibo.planetvideo.framework.base.BaseService;

public class DownloadService extends BaseService {
    private DownloadBinder binder;

    /**
     * A null intent skips the pending-download step.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && !intent.getBooleanExtra("checkState", false)) {
            startPendingDownloads();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    private void startPendingDownloads() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder is created on the first bind and reused for later binds.
        if (binder == null) {
            binder = new DownloadBinder();
        }
        return binder;
    }

    @Override
    public Context getSourceContext() {
        return getBaseContext();
    }

    public class DownloadBinder extends Binder {

    }
}
