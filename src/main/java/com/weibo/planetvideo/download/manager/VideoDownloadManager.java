/*
 * Process-wide entry point for video downloads. The singleton is created lazily and, on first use,
 * queues a refresh on the database pool and registers a broadcast receiver. The refresh builds a
 * DownloadTaskManager for the active user and rebuilds it when the user changes. The manager also
 * relays that object's callbacks to registered listeners. Most public calls return a default or do
 * nothing until the first refresh has created it. Progress bundles are kept in a map that
 * DownloadTask reads while a download is running.
 */
package com.weibo.planetvideo.download.manager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.FileUtils2;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.utils.AppConstants;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class VideoDownloadManager {

    private static int instanceCount = 0;

    private static VideoDownloadManager instance;

    /**
     * Refresh sets state 1 while it runs and 2 when done.
     */
    private int state = 0;// 0:初始状态，1:加载中，2:空闲

    /**
     * Reads and changes happen under this manager's monitor.
     */
    private List<DownloadListener2> listeners = new java.util.LinkedList<>();

    private DownloadTaskManager cache;

    /**
     * Asks the task manager to re-check the network. A connectivity broadcast posts it, either
     * right away or delayed.
     */
    private Runnable cacheRefresher = new Runnable() {

        @Override
        public void run() {
            if (cache != null) {
                cache.checkNetworkAndUpdate();
            }
        }
    };

    /**
     * Default is 100 MiB (104,857,600 bytes). A broadcast extra can change it.
     */
    public static long spaceLimit = 100 * 1024 * 1024;

    private VideoDownloadManager() {
    }

    /**
     * Double-checked creation with registration inside the lock, so receivers and the first
     * refresh are set up once.
     */
    public static VideoDownloadManager getInstance() {
        if (instance == null) {
            synchronized (VideoDownloadManager.class) {
                if (instance == null) {
                    instance = new VideoDownloadManager();
                    instance.registerReceivers();
                }
            }
        }
        return instance;
    }

    /**
     * Every state change, both the start and the end of a refresh, posts onIdle to each listener
     * on the main thread.
     */
    private void setState(int state) {
        this.state = state;
        synchronized (this) {
            for (DownloadListener2 listener : listeners) {
                DownloadUtils.postMainTask(new Runnable() {
                    @Override
                    public void run() {
                        listener.onIdle();
                    }
                });
            }
        }
    }

    public int getState() {
        return state;
    }

    public void addListener(DownloadListener2 listener) {
        synchronized (this) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(DownloadListener2 listener) {
        synchronized (this) {
            if (listeners.contains(listener)) {
                listeners.remove(listener);
            }
        }
    }

    /**
     * Runs on the database pool. On the first run it creates the task manager. Later it compares
     * the active user's uid (empty when nobody is logged in) with the task manager's userId. On a
     * mismatch it detaches the relay listener and destroys the old tasks before building a new
     * one, so events from the old user's tasks are not relayed.
     */
    private class RefreshTask implements Runnable {
        @Override
        public void run() {
            setState(1);
            if (cache == null) {
                cache = new DownloadTaskManager();
                cache.addListener(cacheListener);
            } else {
                User user = AppCore.getInstance().getService(AccountManager.class).getActiveUser();
                String newUid = user == null ? "" : user.getUid();
                String oldUid = cache.userId;
                if (!TextUtils.equals(oldUid, newUid)) {
                    if (cache != null) {
                        cache.removeListener(cacheListener);
                        cache.destroyAll();
                    }
                    cache = new DownloadTaskManager();
                    cache.addListener(cacheListener);
                }
            }
            setState(2);
        }
    }

    private void registerReceivers() {
        DownloadUtils.postDbTask(new RefreshTask());
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConstants.actionUserLogin);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BaseApp.getApp().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (AppConstants.actionUserLogin.equals(action)) {
                    DownloadUtils.postDbTask(new RefreshTask());
                } else if ("action.weibo.video.download.test".equals(action)) {
                    spaceLimit = intent.getLongExtra("download_space_limit", spaceLimit);
                    ToastUtils.showShort("视频下载剩余空间限制已修改：" + spaceLimit);
                } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    // Cancelling first merges bursts of connectivity broadcasts into one pending
                    // check. When offline the check waits 3000 ms.
                    DownloadUtils.cancelMainTask(cacheRefresher);
                    if (NetUtils.isConnected(context)) {
                        DownloadUtils.postMainTask(cacheRefresher);
                    } else {
                        DownloadUtils.postMainTaskDelayed(cacheRefresher, 3000);
                    }
                }
            }
        }, filter);
    }

    public boolean isCached(String cacheKey) {
        if (cache == null) {
            return false;
        }
        return cache.hasTask(cacheKey);
    }

    // 返回 0:已添加，1:已存在，2:失败
    public int startDownload(Activity activity, DownloadRequest request) {
        if (cache == null) {
            return 2;
        }
        if (request == null || !request.isValid()) {
            return 2;
        } else {
            if (isCached(request.getMediaIdString())) {
                return 1;
            } else if (cache.createTask(request)) {
                cacheCover(request);
                return 0;
            } else {
                return 2;
            }
        }
    }

    /**
     * Returns a new empty list before the first refresh instead of null.
     */
    public List<DownloadTask> getTasks() {
        if (cache == null) {
            return new LinkedList<>();
        }
        return cache.getAllTasks();
    }

    public void addTask(DownloadTask task) {
        if (cache == null) {
            return;
        }
        cache.resumeTask(task);
    }

    /**
     * Cover files are deleted after the tasks. Each path is rebuilt from the task's record user id
     * and cache name.
     */
    public void removeTasks(List<DownloadTask> tasks) {
        if (cache == null) {
            return;
        }
        cache.deleteTasks(tasks);
        for (DownloadTask task : tasks) {
            File file = DownloadUtils.getCoverFile(task.getRecord().userId, task.getCacheName());
            if (file != null && file.exists()) {
                file.delete();
            }
        }
    }

    public void removeTask(DownloadTask task) {
        List<DownloadTask> list = new ArrayList<>(1);
        list.add(task);
        removeTasks(list);
    }

    private void cacheCover(DownloadRequest request) {
        String coverUrl = request.getCoverUrl();
        String cacheName = request.getMediaIdString();
        downloadCover(coverUrl, cacheName);
    }

    /**
     * The target path uses the current task manager's user id. The image loader delivers the file
     * later, and it is then copied there. A copy failure is only printed.
     */
    public void downloadCover(String coverUrl, final String cacheName) {
        if (cache == null) {
            return;
        }
        final File coverFile = DownloadUtils.getCoverFile(cache.userId, cacheName);
        ImageLoader.with(BaseApp.getApp()).asFile().load(coverUrl)
                .into(new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, Transition<? super File> transition) {
                        try {
                            FileUtils2.copyFile(resource, coverFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    public DownloadTask getTask(String id) {
        if (cache == null) {
            return null;
        }
        return cache.findTaskById(id);
    }

    /**
     * Relays the task manager's events to every listener on the calling thread while holding the
     * manager's lock. onIdle is ignored because setState sends its own.
     */
    private DownloadListener2 cacheListener = new DownloadListener2() {
        @Override
        public void onRefresh() {
            synchronized (VideoDownloadManager.this) {
                for (DownloadListener2 listener : listeners) {
                    listener.onRefresh();
                }
            }
        }

        @Override
        public void onStateChanged(DownloadTask task, int image) {
            synchronized (VideoDownloadManager.this) {
                for (DownloadListener2 listener : listeners) {
                    listener.onStateChanged(task, image);
                }
            }
        }

        @Override
        public void onIdle() {
        }
    };

    /**
     * Bundles without a cache key are dropped. The result is applied on the main thread.
     */
    public void onDownloadResult(Bundle data) {
        if (data == null) {
            return;
        }
        final String cacheKey = data.getString("cachekey");
        if (TextUtils.isEmpty(cacheKey)) {
            return;
        }
        final int retcode = data.getInt("retcode");
        DownloadUtils.postMainTask(() -> {
            setRetCode(cacheKey, retcode);
        });
    }

    private void setRetCode(String cacheKey, int code) {
        if (cache == null) {
            return;
        }
        cache.onDownloadFinish(cacheKey, code);
    }

    /**
     * Maps cache key to an array of downloaded bytes and file size, filled by saveDownloadSize.
     */
    private Map<String, long[]> sizeByKey = new HashMap<>();

    /**
     * Reuses the array already stored for a key, so arrays handed out by getDownloadSize see later
     * updates. Missing values become 0.
     */
    public void saveDownloadSize(Bundle data) {
        String key = data.getString("cachekey");
        long[] temp = sizeByKey.get(key);
        if (temp == null) {
            temp = new long[2];
            sizeByKey.put(key, temp);
        }
        temp[0] = data.getLong("download_size", 0);
        temp[1] = data.getLong("file_size", 0);
    }

    long[] getDownloadSize(String key) {
        return sizeByKey.get(key);
    }
}
