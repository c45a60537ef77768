/*
 * Implements DownloadListener2 by reloading saved download records and relaying download events to
 * registered listeners. onUpdate starts LoadDownloadInfoTask on the HIGH_IO queue; its background
 * step reads all rows from the "apolloDownLoad" database and corrects each row's state and sizes
 * against the file on disk, and its post-execute step replaces downloadInfos with the result.
 * Separately, progressHandler fans out progress messages (what 1) and state messages (what 0) to
 * every live listener in the listeners map.
 */
package com.weibo.planetvideo.framework.common.module;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.weibo.exttask.AsyncTaskRunner;
import com.weibo.exttask.AsyncUtils;
import com.weibo.exttask.ExtendedAsyncTask;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.common.datebase.DatabaseFactory;
import com.weibo.planetvideo.framework.common.download.DownLoadState;
import com.weibo.planetvideo.framework.common.download.DownloadListener2;
import com.weibo.planetvideo.framework.common.download.DownloadStateListener;
import com.weibo.planetvideo.framework.common.download.database.ApolloDownLoadDataBase;
import com.weibo.planetvideo.framework.common.download.database.ApolloDownLoadInfo;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

class DownloadManagerImpl implements DownloadListener2 {

    /**
     * Listeners keyed by an integer and held through soft references; the handler skips any entry
     * whose reference is null or has been cleared.
     */
    private HashMap<Integer, SoftReference<DownloadStateListener>> listeners;
    /**
     * Records from the latest load; replaced rather than merged on each load, and an empty list
     * rather than null when the load returned null.
     */
    private ArrayList<ApolloDownLoadInfo> downloadInfos;
    private ArrayList<Object> pendingTasks = new ArrayList<>();

    /**
     * Bound to the main looper, so listener callbacks run on the main thread whichever thread
     * sends the message.
     */
    private Handler progressHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle data = msg.getData();
            switch (msg.what) {
                // progress update
                case 1:
                    // Progress message: the Bundle carries downloadId, downloadTitle and an int
                    // progress; a missing progress reads as 0.
                    if (listeners != null) {
                        String downloadId = data.getString("downloadId");
                        String downloadTitle = data.getString("downloadTitle");
                        int progress = data.getInt("progress");

                        Collection<SoftReference<DownloadStateListener>> all = listeners.values();
                        for (SoftReference<DownloadStateListener> item : all) {
                            DownloadStateListener listener = item != null ? item.get() : null;
                            if (listener != null) {
                                listener.onProgressChanged(progress, downloadId, downloadTitle);
                            }
                        }
                    }
                    break;
                // state change
                case 0:
                    // State message: the Bundle carries downloadId and an int state; with no
                    // listeners map nothing is notified.
                    if (listeners == null) {
                        return;
                    }
                    String downloadId = data.getString("downloadId");
                    int notifyStatus = data.getInt("state");

                    Collection<SoftReference<DownloadStateListener>> all = listeners.values();
                    for (SoftReference<DownloadStateListener> item : all) {
                        DownloadStateListener listener = item != null ? item.get() : null;
                        if (listener != null) {
                            listener.onStateChanged(notifyStatus, downloadId);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onUpdate() {
        LoadDownloadInfoTask task = new LoadDownloadInfoTask();
        // Each call starts a fresh load task, so whichever task finishes last sets downloadInfos.
        AsyncTaskRunner.getInstance().execute(task, AsyncUtils.Business.HIGH_IO);
    }

    private class LoadDownloadInfoTask extends ExtendedAsyncTask<Object, Void, ArrayList<ApolloDownLoadInfo>> {
        @Override
        protected ArrayList<ApolloDownLoadInfo> doInBackground(Object... params) {
            return loadInfos(params);
        }

        @Override
        protected void onPostExecute(ArrayList<ApolloDownLoadInfo> apolloDownLoadInfos) {
            applyLoadedInfos(apolloDownLoadInfos);
        }

        protected ArrayList<ApolloDownLoadInfo> loadInfos(Object... params) {
            ApolloDownLoadDataBase database = AppCore.getInstance().getService(DatabaseFactory.class)
                    .getDatabase(ApolloDownLoadDataBase.class, "apolloDownLoad");
            ArrayList<ApolloDownLoadInfo> infos = (ArrayList<ApolloDownLoadInfo>)
                    database.getDownloadDao().getAll();

            // Rows left in START, PENDING or CREATE are reset to STOP, so a reload never reports a
            // download as still active.
            for (ApolloDownLoadInfo info : infos) {
                if ((info.state == DownLoadState.START.getState())
                        || info.state == DownLoadState.PENDING.getState()
                        || info.state == DownLoadState.CREATE.getState()) {
                    info.state = DownLoadState.STOP.getState();
                }
                // The file on disk overrides the stored sizes: with totalSize 1000, a 1000-byte
                // file marks the row SUCCESS even after the STOP reset, while a 400-byte file
                // leaves it STOP with downloadSize and hasDownSize 400; a missing file keeps the
                // stored sizes.
                File file = new File(info.savePath);
                if (file.exists()) {
                    info.downloadSize = file.length();
                    info.hasDownSize = info.downloadSize;
                    if (info.downloadSize == info.totalSize) {
                        info.state = DownLoadState.SUCCESS.getState();
                    }
                }
            }

            return infos;
        }

        protected void applyLoadedInfos(ArrayList<ApolloDownLoadInfo> infos) {
            // Called from onPostExecute, so the base post-execute step runs here before the list
            // is stored.
            super.onPostExecute(infos);

            downloadInfos = new ArrayList<ApolloDownLoadInfo>();
            if (infos != null) {
                downloadInfos.addAll(infos);
            }
        }
    }
}
