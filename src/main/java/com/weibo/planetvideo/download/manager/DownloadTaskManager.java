/*
 * Runs the per-user video download queue. Tasks are persisted through DownloadRecordStore, sorted
 * into four lists by state, and driven through the player CacheManager, which reports results back
 * through onDownloadFinish. startTask refuses a new start while pendingTasks is occupied, and
 * scheduleNext starts the head of waitingTasks whenever that slot frees. Every state change goes
 * through updateTaskState, which moves the task between lists, writes its record, closes its
 * statistics and posts listener callbacks to the main thread. checkNetworkAndUpdate pauses, parks
 * or requeues tasks according to connectivity and each task's locked flag.
 */
package com.weibo.planetvideo.download.manager;

import android.text.TextUtils;

import com.sina.weibo.player.cache.CacheManager;
import com.sina.weibo.player.expire.ExpireChecker;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.download.DownloadPaths;
import com.weibo.planetvideo.download.model.VideoDownloadRecord;
import com.weibo.planetvideo.framework.account.AccountManager;
import com.weibo.planetvideo.framework.account.model.User;
import com.weibo.planetvideo.framework.base.AppCore;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.framework.utils.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import tv.danmaku.ijk.media.player.cache.WBCacheTaskInfo;

class DownloadTaskManager {

    // <editor-fold desc="常量">

    public static final int[] errorCodes = {
            110
            , 111
            , 100
            , 101
            , 102
            , 103
            , 104
            , 51100103
    };


    static {
        // Sorted once at class load because onDownloadFinish looks codes up with
        // Arrays.binarySearch, which needs ascending order.
        Arrays.sort(errorCodes);
    }
    // </editor-fold>

    // <editor-fold desc="成员变量">

    private final int[] poolLock = new int[0];
    /**
     * poolLock guards the four task lists and state changes, and taskLock guards the listener
     * list; wherever both are held, poolLock is taken first.
     */
    private final int[] taskLock = new int[0];
    /**
     * Holds tasks in state 1, the running slot that startTask and scheduleNext check before
     * starting anything.
     */
    private List<DownloadTask> pendingTasks = new LinkedList<>();
    /**
     * Holds state 4. downloadingTasks holds paused (3), waiting-for-wifi (5), failed (10),
     * waiting-for-network (11) and any unlisted state, and finishedTasks holds state 2.
     */
    private List<DownloadTask> waitingTasks = new LinkedList<>();
    private List<DownloadTask> downloadingTasks = new LinkedList<>();
    private List<DownloadTask> finishedTasks = new LinkedList<>();

    private CacheManager playerCache = CacheManager.getInstance();
    private List<DownloadListener2> listeners = new LinkedList<>();

    /**
     * Empty when no user is active; records are both written and queried with this id.
     */
    public final String userId;
    private TaskStatsRegistry logger;
    // </editor-fold>


    // <editor-fold desc="public">

    DownloadTaskManager() {
        logger = new TaskStatsRegistry();
        User user = AppCore.getInstance().getService(AccountManager.class)
                .getActiveUser();
        userId = user == null ? "" : user.getUid();
        DownloadRecordStore.setUserId(userId);

        // 加载本地的相关任务
        List<VideoDownloadRecord> records = DownloadRecordStore.queryRecords();
        List<String> validKeys = new ArrayList<>();
        for (VideoDownloadRecord record : records) {
            DownloadTask task = new DownloadTask();
            // Records that fail bindInfo are skipped and stay in the database untouched.
            if (task.bindInfo(record)) {
                task.updateDownloadSize();
                // A restored task goes straight into the list for its saved state, bypassing
                // updateTaskState, so loading writes nothing and notifies no listener.
                getQueueForState(task.getState()).add(task);
                if (!TextUtils.isEmpty(record.downloadKey)) {
                    validKeys.add(record.downloadKey);
                }
            }
        }

        File cacheDir = DownloadPaths.getCacheDir();
        for (String key : validKeys) {
            // Re-registers the download directory for each restored cache key, just as doStartTask
            // does for new keys.
            CacheManager.getInstance().setCacheDirectory(key, cacheDir.getAbsolutePath());
        }

        // 检测网络并开启任务
        synchronized (poolLock) {
            // Restored tasks saved in state 1 are restarted; they pass startTask's pool check
            // because their state is already 1.
            for (DownloadTask task : pendingTasks) {
                startTask(task);
            }
        }
    }

    public void addListener(DownloadListener2 l) {
        synchronized (taskLock) {
            // Duplicates are ignored, so a listener added twice still receives each event once.
            if (!listeners.contains(l)) {
                listeners.add(l);
            }
        }
    }

    public void removeListener(DownloadListener2 l) {
        synchronized (taskLock) {
            if (listeners.contains(l)) {
                listeners.remove(l);
            }
        }
    }

    public boolean createTask(DownloadRequest request) {
        if (request == null || !request.isValid()) {
            return false;
        }
        // 填充数据到数据库
        VideoDownloadRecord record = new VideoDownloadRecord();
        record.userId = userId;
        record.mediaId = request.getMediaIdString();
        record.createTime = System.currentTimeMillis();
        // Stays empty until doStartTask stores the real cache key, so findTaskByCacheKey cannot
        // match the task before then.
        record.downloadKey = "";
        record.state = 4; // 添加到队列中时即为等待
        record.allowMobile = request.isSelected();
        record.quality = DownloadUtils.toJson(request.getQuality());
        record.videoInfo = DownloadUtils.toJson(request.getVideoInfo());
        // The record is inserted before binding so that it carries its database id; if bindInfo
        // then fails, the row is deleted again and the call returns false.
        DownloadRecordStore.insertRecord(record);
        // 创建管理对象
        DownloadTask task = new DownloadTask();
        if (!task.bindInfo(record)) {
            DownloadRecordStore.deleteRecord(record);
            return false;
        }

        synchronized (poolLock) {
            waitingTasks.add(task);
        }

        DownloadUtils.logDebug("createTask - " + task.toString());

        // 直接调度
        scheduleNext();

        // 通知创建
        synchronized (taskLock) {
            for (DownloadListener2 l : listeners) {
                // Callbacks are posted to the main thread, so they run after this method returns
                // and outside both locks.
                DownloadUtils.postMainTask(() -> notifyListenerStart(l));
            }
        }
        return true;
    }

    private static void notifyListenerStart(DownloadListener2 l) {
        l.onRefresh();
    }

    // 启动指定任务
    public void startTask(DownloadTask task) {
        synchronized (poolLock) {
            // A task already in state 1, such as a restored one, passes this check; any other task
            // is refused while the slot is taken and stays in its current list.
            if (pendingTasks.size() >= 1 && task.getState() != 1) {
                DownloadUtils.logDebug("startTask fail, over pool size");
                return;
            }

            // 判断网络
            BaseApp app = BaseApp.getApp();
            if (!NetUtils.isConnected(app)) {
                // Without a connection the task moves to state 11 and no download is started.
                updateTaskState(task, 11);
                return;
            }
            // On mobile data only locked tasks proceed and the others move to state 5. resumeTask
            // locks a task before starting it, so a manual resume downloads over mobile data.
            if (NetUtils.isMobile(app)) {
                // 当前网络为3/4/5代网络
                if (!task.isLocked()) {
                    updateTaskState(task, 5);
                    return;
                }
            }

            updateTaskState(task, 1);
            // State 1 is set before the work is posted, so the slot is taken at once and
            // scheduleNext cannot start a second task while doStartTask is still queued.
            DownloadUtils.postNetTask(() -> doStartTask(task));
        }
    }

    private void doStartTask(DownloadTask task) {
        DownloadUtils.logDebug("startTask - " + task.toString());
        // A task without a usable track URL is marked failed (10), and the slot is passed on
        // because nothing can be downloaded.
        if (task.getQuality() == null || task.getQuality().track == null || TextUtils.isEmpty(task.getQuality().track.videoUrl)) {
            // 当前任务没有码率信息
            updateTaskState(task, 10);
            scheduleNext();
            return;
        }

        DownloadUtils.logDebug("startTask - 防盗链检查");
        // 检查防盗链
        String oldUrl = task.getQuality().track.videoUrl;
        // An expired URL is replaced in memory with a re-signed one from ExpireChecker before the
        // cache task is built.
        String newUrl = resolveVideoUrl(oldUrl);
        if (!TextUtils.equals(oldUrl, newUrl)) {
            task.getQuality().track.videoUrl = newUrl;
        }

        DownloadUtils.logDebug("startTask - 创建底层任务");
        WBCacheTaskInfo cache = DownloadUtils.buildCacheTask(userId, task.createVideoSource(), task.getQuality());
        DownloadUtils.logDebug("cache key:" + cache.key);
        // Statistics bracket the cache-task creation: start bytes are captured before it and the
        // start time after it.
        logger.beforeTaskStart(task);
        long start = System.currentTimeMillis();
        File path = DownloadPaths.getCacheDir();
        // The directory is registered for the key before the task is created, so the task's data
        // goes into the download cache directory.
        playerCache.setCacheDirectory(cache.key, path.getAbsolutePath());
        playerCache.createCacheTask(cache);
        DownloadUtils.logDebug("createNewCacheTasks spent:" + (System.currentTimeMillis() - start));
        logger.onTaskStarted(task);

        DownloadUtils.logDebug("startTask - 更新本地缓存");
        // 更新本地缓存
        task.getInfo().downloadKey = cache.key;
        // Persisting the cache key lets onDownloadFinish map the cache callback back to this task,
        // and lets the constructor re-register the directory on the next launch.
        DownloadRecordStore.updateRecord(task.getInfo());
    }

    private void destroyTask(DownloadTask task) {
        long start = System.currentTimeMillis();
        // Uses the key stored by doStartTask; a task that was never started still has an empty
        // key.
        playerCache.destroyCacheTaskByKey(task.getInfo().downloadKey, 3);
        DownloadUtils.logDebug("destroyTask spent:" + (System.currentTimeMillis() - start));
    }

    private void destroyTasks(List<DownloadTask> tasks) {
        for (DownloadTask task : tasks) {
            destroyTask(task);
        }
    }

    public void pauseTask(DownloadTask task) {
        synchronized (poolLock) {
            // The cache task is destroyed, the task moves to paused (3), and scheduleNext then
            // starts the first waiting task.
            destroyTask(task);
            updateTaskState(task, 3);
            scheduleNext();
        }
    }

    public void destroyAll() {
        // Only tears down the cache tasks of state-1 tasks; their states and records stay
        // unchanged, so the constructor restarts them on the next launch.
        for (DownloadTask task : pendingTasks) {
            destroyTask(task);
        }
    }

    public void deleteTasks(final List<DownloadTask> tasks) {
        synchronized (poolLock) {
            // 销毁任务
            List<VideoDownloadRecord> records = new ArrayList<>(tasks.size());
            // All cache tasks are destroyed before any task is removed from its list or has its
            // cache reset.
            destroyTasks(tasks);
            for (DownloadTask task : tasks) {
                records.add(task.getInfo());
                // 删除缓存和数据
                getQueueForState(task.getState()).remove(task);
                CacheManager.getInstance().resetCache(task.getInfo().downloadKey);
            }

            // Deletes every record of the given tasks from the database.
            DownloadRecordStore.saveRecords(records);
            // A deleted running task frees the slot for the first waiting task.
            scheduleNext();

            // 通知
            synchronized (taskLock) {
                for (DownloadListener2 l : listeners) {
                    DownloadUtils.postMainTask(() -> notifyListenerDelete(l));
                }
            }
        }
    }

    private static void notifyListenerDelete(DownloadListener2 l) {
        l.onRefresh();
    }


    public boolean hasTask(String cacheName) {
        return findTaskById(cacheName) != null;
    }


    /**
     * Code 0 completes the task (2). A code whose absolute value is in errorCodes moves it to
     * waiting for network (11); for example, -110 becomes 110, which is found. Any other code is
     * set on the task's statistics and marks it failed (10). scheduleNext runs even when no task
     * matches the key.
     */
    public void onDownloadFinish(String cacheKey, int errorCode) {
        synchronized (poolLock) {
            DownloadUtils.logDebug("onDownloadFinish - key:" + cacheKey + ", code:" + errorCode);
            DownloadTask task = findTaskByCacheKey(cacheKey);
            if (task != null) {
                if (errorCode == 0) {
                    // 下载完成
                    updateTaskState(task, 2);
                } else {
                    if (Arrays.binarySearch(errorCodes, Math.abs(errorCode)) >= 0) {
                        // 本地异常
                        updateTaskState(task, 11);
                    } else {
                        // The error is set before the state change because leaving state 1
                        // triggers recordEnd, which reads it.
                        logger.onTaskError(task, errorCode, null);
                        updateTaskState(task, 10);
                    }
                }
            }

            scheduleNext();
        }
    }

    public List<DownloadTask> getAllTasks() {
        synchronized (poolLock) {
            // Returns a new list, so callers may iterate it while task states change.
            return collectAllTasks();
        }
    }
    // </editor-fold>


    // <editor-fold desc="逻辑处理">
    DownloadTask findTaskById(String cacheName) {
        synchronized (poolLock) {
            List<DownloadTask> tasks = collectAllTasks();
            for (DownloadTask task : tasks) {
                // Returns the first match in the order pending, waiting, downloading, finished.
                if (TextUtils.equals(task.getCacheName(), cacheName)) {
                    return task;
                }
            }
            return null;
        }
    }

    public DownloadTask findTaskByCacheKey(String key) {
        synchronized (poolLock) {
            List<DownloadTask> tasks = collectAllTasks();
            for (DownloadTask task : tasks) {
                if (TextUtils.equals(task.getInfo().downloadKey, key)) {
                    return task;
                }
            }
            return null;
        }
    }

    private List<DownloadTask> collectAllTasks() {
        synchronized (poolLock) {
            // Sized to the total of all four lists and filled in the order pending, waiting,
            // downloading, finished.
            List<DownloadTask> tasks = new ArrayList<>(pendingTasks.size()
                    + waitingTasks.size() + downloadingTasks.size() + finishedTasks.size());
            tasks.addAll(pendingTasks);
            tasks.addAll(waitingTasks);
            tasks.addAll(downloadingTasks);
            tasks.addAll(finishedTasks);
            return tasks;
        }
    }

    // 开启下一个任务
    private void scheduleNext() {
        synchronized (poolLock) {
            // Nothing starts while the slot is taken or the waiting list is empty, and only the
            // head of waitingTasks is ever considered.
            if (pendingTasks.size() >= 1) {
                return;
            }
            if (waitingTasks.size() == 0) {
                return;
            }

            // 取出第一个任务
            DownloadTask task = waitingTasks.get(0);
            if (task.getState() == 1) {
                return;
            }
            startTask(task);
        }
    }

    // 任务状态: 1 下载中, 2 完成, 3 暂停, 4 等待, 5 等待wifi, 10 出错, 11 等待网络
    private List<DownloadTask> getQueueForState(int state) {
        // State 10 and any unlisted state share downloadingTasks with paused and network-blocked
        // tasks.
        switch (state) {
            case 3:
            case 5:
            case 10:
            case 11:
                return downloadingTasks;
            case 2:
                return finishedTasks;
            case 1:
                return pendingTasks;
            case 4:
                return waitingTasks;
        }

        return downloadingTasks;
    }

    private void updateTaskState(DownloadTask task, int state) {
        synchronized (poolLock) {
            DownloadUtils.logDebug("updateTaskState - new_state:" + state + " task:" + task);
            int oldState = task.getState();
            // Setting the same state does nothing: no database write, statistics or notification.
            if (state == oldState) {
                return;
            }
            // Removal uses the old state before setState because the list lookup depends on the
            // current state; reversing the two would leave the task in its old list.
            getQueueForState(task.getState()).remove(task);
            task.setState(state);
            // 写入数据库
            DownloadRecordStore.updateRecord(task.getInfo());
            // Leaving state 1 ends the run's statistics; the reporter reads the already-updated
            // state to derive its result code.
            if (oldState == 1) {
                logger.onTaskFinished(task);
            }
            getQueueForState(task.getState()).add(task);

            // 通知状态变化
            synchronized (taskLock) {
                for (DownloadListener2 l : listeners) {
                    // Each listener receives the task and its previous state on the main thread.
                    DownloadUtils.postMainTask(() -> notifyListenerUpdate(l, task, oldState));
                }
            }
        }
    }

    private static void notifyListenerUpdate(DownloadListener2 l, DownloadTask task, int oldState) {
        l.onStateChanged(task, oldState);
    }

    // 检测视频链接是否过期
    private String resolveVideoUrl(String videoUrl) {
        // An empty URL is returned unchanged without an expiry check.
        if (!TextUtils.isEmpty(videoUrl) && ExpireChecker.isExpired(videoUrl)) {
            videoUrl = ExpireChecker.getSsigUrl(videoUrl);
        }

        return videoUrl;
    }

    public void resumeTask(DownloadTask task) {
        synchronized (poolLock) {
            // Paused, waiting, waiting-for-wifi and failed tasks resume, and a running task (1) is
            // paused instead, so the call toggles. Waiting-for-network (11) resumes only when
            // connected and otherwise shows a toast. Finished and unlisted states do nothing.
            switch (task.getState()) {
                case 3:
                case 4:
                case 5:
                case 10:
                    break;
                case 1:
                    pauseTask(task);
                    return;
                case 11:
                    if (!NetUtils.isConnected(BaseApp.getApp())) {
                        ToastUtils.showShort(BaseApp.getApp().getString(R.string.video_error_tips_no_network));
                        return;
                    }
                    break;
                default:
                    return;
            }
            // A running task is preempted: its cache task is destroyed and it goes back to the end
            // of waitingTasks (4), freeing the slot for the resumed task.
            if (pendingTasks.size() > 0) {
                DownloadTask current = pendingTasks.get(0);
                destroyTask(current);
                updateTaskState(current, 4);
            }
            // 加入任务队列并执行
            if (!task.isLocked()) {
                // Locking lets the resumed task run on mobile data in startTask, and makes
                // checkNetworkAndUpdate move it to waiting rather than waiting-for-wifi.
                task.setLocked(true);
            }

            startTask(task);
        }
    }

    public void checkNetworkAndUpdate() {
        synchronized (poolLock) {
            DownloadUtils.logDebug("isNetConnected:" + NetUtils.isConnected(BaseApp.getApp()));
            DownloadUtils.logDebug("isMobile:" + NetUtils.isMobile(BaseApp.getApp()));
            DownloadUtils.logDebug("isNetConnected:" + NetUtils.isWifiConnected(BaseApp.getApp()));
            if (!NetUtils.isConnected(BaseApp.getApp())) {
                // With no connection, every running task is torn down and every waiting task is
                // parked, both in state 11.
                TaskListUtil.forEachUntilTrue(pendingTasks, this::onNetworkLost);
                TaskListUtil.forEachUntilTrue(waitingTasks, this::onNetworkLostWaiting);
            } else {
                // 有网络
                if (NetUtils.isMobile(BaseApp.getApp())) {
                    // 移动网络, 暂停未锁定的下载任务
                    TaskListUtil.forEachUntilTrue(pendingTasks, this::onMobileNetwork);
                    // 手动恢复等待中的任务等待移动网络,等待中的任务恢复等待wifi网络
                    TaskListUtil.forEachUntilTrue(downloadingTasks, this::onMobileWaiting);
                    // Runs after the visitors so that a task just moved back to waiting (4) can
                    // take the slot freed by unlocked running tasks.
                    scheduleNext();
                } else if (NetUtils.isWifiConnected(BaseApp.getApp())) {
                    // 可用的wifi网络, 恢复等待wifi的任务
                    TaskListUtil.forEachUntilTrue(downloadingTasks, this::onWifiRestored);
                    // On wifi, each task in state 5 or 11 returns to waiting before the head of
                    // the queue is started here.
                    scheduleNext();
                }
            }
        }

    }

    private boolean onNetworkLost(DownloadTask task) {
        destroyTask(task);
        updateTaskState(task, 11);
        // Each visitor returns false, so forEachUntilTrue visits every task in the list.
        return false;
    }

    private boolean onNetworkLostWaiting(DownloadTask task) {
        updateTaskState(task, 11);
        return false;
    }

    private boolean onMobileNetwork(DownloadTask task) {
        // Locked tasks keep downloading on mobile data.
        if (task.isLocked()) {
            return false;
        }
        destroyTask(task);
        updateTaskState(task, 5);
        return false;
    }

    private boolean onMobileWaiting(DownloadTask task) {
        int state = task.getState();
        // Only network-blocked tasks are touched; paused (3) and failed (10) tasks in the same
        // list stay as they are.
        if (state == 5
                || state == 11) {
            // 网络不满足要求, 根据后台锁定情况判断是否需要等待
            if (task.isLocked()) {
                updateTaskState(task, 4);
            } else {
                updateTaskState(task, 5);
            }
        }

        return false;
    }

    private boolean onWifiRestored(DownloadTask task) {
        if (task.getState() == 5
                || task.getState() == 11) {
            updateTaskState(task, 4);
        }

        return false;
    }
    // </editor-fold>


    private static class TaskListUtil {

        // 遍历副本, 直到 visitor 返回 true
        static void forEachUntilTrue(List<DownloadTask> sources, TaskVisitor visitor) {
            if (sources == null || sources.isEmpty()) {
                return;
            }
            // Visitors call updateTaskState, which removes tasks from the source list, so
            // iterating a copy avoids ConcurrentModificationException.
            List<DownloadTask> tasks = new LinkedList<>();
            tasks.addAll(sources);
            Iterator<DownloadTask> iterator = tasks.iterator();
            while (iterator.hasNext()) {
                if (visitor.onNext(iterator.next())) {
                    break;
                }
            }
        }

        interface TaskVisitor {
            boolean onNext(DownloadTask task);
        }

    }
}
