package com.weibo.planetvideo.download.ui;

import android.os.Handler;
import android.text.TextUtils;

import com.sina.weibo.threadpool.ThreadPoolManager;
import com.weibo.planetvideo.base.LifeCycleListener;
import com.weibo.planetvideo.download.model.DownloadNode;
import com.weibo.planetvideo.download.manager.DownloadListener2;
import com.weibo.planetvideo.download.manager.DownloadTask;
import com.weibo.planetvideo.download.manager.DownloadUtils;
import com.weibo.planetvideo.download.manager.VideoDownloadManager;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.widget.pulltorefresh.PullToRefreshRecyclerView;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.DefaultAdapterManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Feeds the download list from VideoDownloadManager. Calling onPause reloads everything, while the
 * listener pushes per-task updates between reloads. bindListener must run before any reload or
 * update, because adapterManager is null until then.
 */
public class DownloadListPresenter implements LifeCycleListener {

    private DefaultAdapterManager adapterManager;
    private Handler handler = new Handler();
    private PullToRefreshRecyclerView recyclerView;
    private CopyOnWriteArrayList<DownloadTask> downloadingTasks = new CopyOnWriteArrayList<>();
    private StatisticsContext host;
    private DownloadPage.PeriodicTimer refreshTimer;
    private DownloadPage storageCallback;
    private boolean flatList;

    public DownloadListPresenter(PullToRefreshRecyclerView recyclerView, StatisticsContext host, DownloadPage storageCallback, boolean flatList) {
        this.recyclerView = recyclerView;
        this.host = host;
        this.storageCallback = storageCallback;
        this.flatList = flatList;
        // Every 1000 ms the timer refreshes the sizes of tasks in downloadingTasks and repaints
        // only their rows.
        refreshTimer = new DownloadPage.PeriodicTimer(1000L, () -> updateDownloadingTasks());
    }

    private void updateDownloadingTasks() {
        // Works on a snapshot and skips tasks that onStateChanged removed meanwhile.
        for (DownloadTask task : new ArrayList<>(downloadingTasks)) {
            if (downloadingTasks.contains(task)) {
                task.updateDownloadSize();
                updateItem(task, true);
            }
        }
    }

    private void refreshItem(DownloadTask task) {
        updateItem(task, false);
    }

    /**
     * Matches rows by cache name, not by identity, and swaps in the new task instance. The
     * non-null payload makes the adapter take its partial path, which repaints only progress, size
     * and state. No payload means a full rebind.
     */
    private void updateItem(DownloadTask task, boolean onlyUpdateView) {
        for (int i = 0; i < adapterManager.getEditor().getItems().size(); i++) {
            Object data = adapterManager.getEditor().getItems().get(i);
            if (data instanceof DownloadNode) {
                DownloadNode node = (DownloadNode) data;
                if (TextUtils.equals(node.task.getCacheName(), task.getCacheName())) {
                    node.task = task;
                    if (onlyUpdateView) {
                        adapterManager.getEditor().notifyItemChangedWithPayload(i, "");
                    } else {
                        adapterManager.getEditor().notifyItemChanged(i);
                    }
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Any pause reloads the whole list; the listener below also uses this as its reload call.
        scheduleRefresh();
    }

    @Override
    public void onResume() {
    }

    @Override
    public void bindListener(DefaultAdapterManager adapterManager) {
        this.adapterManager = adapterManager;
    }

    private void scheduleRefresh() {
        ThreadPoolManager.getInstance().execute2(this::loadTasks);
    }

    /**
     * Static, so only the first load in the whole process gets the retry, not the first load of
     * each presenter.
     */
    private static boolean firstLoad = true;
    private void loadTasks() {
        List<DownloadTask> tasks = VideoDownloadManager.getInstance().getTasks();
        // on the first load an empty result is retried once after a short delay
        if(tasks.isEmpty() && firstLoad){
            firstLoad = false;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            tasks = VideoDownloadManager.getInstance().getTasks();
        }
        List<DownloadTask> finalTasks = tasks;

        List<DownloadNode> nodes = new ArrayList<>();
        // Refilled from scratch on every load so that it holds exactly the state 1 tasks of this
        // snapshot.
        downloadingTasks.clear();
        long spaceUsed = 0;
        // The flat list drops state 2 tasks and never sums spaceUsed, which stays 0.
        if (flatList) {
            for (DownloadTask task : finalTasks) {
                if (task.getState() != 2) {
                    nodes.add(new DownloadNode(task));
                    if (task.getState() == 1) {
                        downloadingTasks.add(task);
                    }
                }
            }
            Collections.sort(nodes, (o1, o2) -> compareByCreateTime(o1, o2));
        } else {
            List<DownloadNode> downloaded = new ArrayList<>();
            DownloadNode defaultFolder = null;
            for (DownloadTask task : finalTasks) {
                // Counts every task, whatever its state.
                spaceUsed += task.getDownloadedSize();
                DownloadUtils.logDebug("spaceUsed:"+spaceUsed+", itemUsed:"+ task.getDownloadedSize());
                if (task.getState() == 2) {
                    if (task.getTotalSize() == 0) {
                        task.updateDownloadSize();
                    }
                    nodes.add(new DownloadNode(task));
                } else {
                    DownloadNode node = new DownloadNode(task);
                    if (node.task.getState() == 1) {
                        downloadingTasks.add(task);
                    }
                    downloaded.add(node);
                    // The folder row is the first state 1 task in manager order, picked before
                    // sorting.
                    if (defaultFolder == null && task.getState() == 1) {
                        defaultFolder = node;
                    }
                }
            }

            Collections.sort(nodes, (o1, o2) -> compareBySizeDesc(o1, o2));
            Collections.sort(downloaded, (o1, o2) -> compareByStartTime(o1, o2));

            if (defaultFolder == null && downloaded.size() > 0) {
                // With no state 1 task, the earliest created task, after sorting, becomes the
                // folder row.
                defaultFolder = downloaded.get(0);
            }
            if (defaultFolder != null) {
                // The folder row is itself one of its own children and always sits at index 0,
                // above the state 2 rows.
                defaultFolder.setChildren(downloaded);
                nodes.add(0, defaultFolder);
            }
        }
        // The timer is only started here, never stopped, even when nothing is in state 1.
        if (downloadingTasks.size() > 0) {
            refreshTimer.start();
        }
        long finalSpaceUsed = spaceUsed;
        // The list is applied on the handler's thread, which is the looper of the thread that
        // built the presenter.
        handler.post(() -> applyList(nodes, finalTasks, finalSpaceUsed));
    }

    private static int compareByCreateTime(DownloadNode o1, DownloadNode o2) {
        // The result is clamped to -1, 0 or 1 rather than cast. A 3,000,000,000 ms gap cast to int
        // would be -1,294,967,296 and flip the order.
        long diff = o1.task.getCreateTime() - o2.task.getCreateTime();
        int result = 0;
        if (diff > 0) {//call(x, y) > 0，那么x会被交换到y之后
            result = 1;
        } else if (diff < 0) {
            result = -1;
        }
        return result;
    }

    private static int compareBySizeDesc(DownloadNode o1, DownloadNode o2) {
        // Orders by finish time, newest first, despite the method name.
        long diff = o2.task.getFinishTime() - o1.task.getFinishTime();
        int result = 0;
        if (diff > 0) {//call(x, y) > 0，那么x会被交换到y之后
            result = 1;
        } else if (diff < 0) {
            result = -1;
        }
        return result;
    }

    private static int compareByStartTime(DownloadNode o1, DownloadNode o2) {
        // Ascending by create time, the same ordering as compareByCreateTime.
        long diff = o1.task.getCreateTime() - o2.task.getCreateTime();
        int result = 0;
        if (diff > 0) {//call(x, y) > 0，那么x会被交换到y之后
            result = 1;
        } else if (diff < 0) {
            result = -1;
        }
        return result;
    }

    private void applyList(List<DownloadNode> nodes, List<DownloadTask> tasks, long used) {
        if (nodes.isEmpty()) {
            recyclerView.setEmpty();
        } else {
            recyclerView.setNormal();
            recyclerView.stopRefreshing();
            recyclerView.resetLoadMore();
        }
        if (!flatList) {
            // The first argument is true whenever the manager has any task at all.
            storageCallback.updateStorageText(tasks.size() > 0, used);
        }

        // Replaces all rows, which drops any selection held only by the old rows.
        adapterManager.getEditor().clear().addAll(nodes).notifyDataSetChanged();
    }

    public void startTimer(){
        if(!downloadingTasks.isEmpty()) {
            refreshTimer.start();
        }
    }

    public void stopTimer(){
        refreshTimer.stop();
    }

    public DownloadListener2 getTaskListener() {
        return taskListener;
    }

    private DownloadListener2 taskListener = new DownloadListener2() {
        @Override
        public void onStateChanged(final DownloadTask task, int stateOld) {
            DownloadUtils.logDebug("onTaskStateChanged - stateOld:" + stateOld + ", task:" + task);
            // If the task moved into or out of state 2 it changes sections, so the whole list is
            // rebuilt.
            boolean downloadTab = task.getState() == 2;
            boolean downloadingTab = stateOld == 2;
            if(downloadTab != downloadingTab) {
                onPause();
                return;
            }
            // in the grouped list a task leaving state 1 reloads the whole list
            if(!flatList && stateOld == 1) {
                onPause();
                return;
            }
            for(DownloadTask downloadingTask : new ArrayList<>(downloadingTasks)){
                if(downloadingTask != null && TextUtils.equals(downloadingTask.getCacheName(), task.getCacheName())){
                    downloadingTasks.remove(downloadingTask);
                    break;
                }
            }
            // Repaints the folder row at index 0.
            if(!flatList && !adapterManager.getEditor().getItems().isEmpty()) {
                adapterManager.getEditor().notifyItemChanged(0);
            }
            if(task.getState() == 1){
                downloadingTasks.add(task);
                refreshTimer.start();
            }
            refreshItem(task);
        }

        @Override
        public void onRefresh() {
            scheduleRefresh();
        }

        @Override
        public void onIdle() {
            // Reloads once the manager itself reports state 2.
            if (VideoDownloadManager.getInstance().getState() == 2) {
                onPause();
            }
        }
    };
}
