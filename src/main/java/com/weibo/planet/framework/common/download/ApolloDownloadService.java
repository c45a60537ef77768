/*
 * Service for downloads that can be both started and bound. Each start checks download state
 * unless the caller flags it otherwise, and every bind returns the same lazily created
 * DownloadBinder.
 */
package com.weibo.planet.framework.common.download;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.weibo.planet.framework.base.BaseService;

public class ApolloDownloadService extends BaseService {

    public class DownloadBinder extends Binder {

    }

    private DownloadBinder binder;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The checkState extra defaults to false, so a start intent without it runs
        // checkDownloadState; only a true value skips it.
        boolean isFromUpgrade = intent.getBooleanExtra("checkState", false);
        if (!isFromUpgrade) {
            checkDownloadState();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public Context getSourceContext() {
        return getBaseContext();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Created on the first bind and reused for every later bind of this service instance.
        if (binder == null) {
            binder = new DownloadBinder();
        }
        return binder;
    }

    @Override
    public void handleGlobalThrowable(Throwable e) {

    }

    private void checkDownloadState() {
    }
}
