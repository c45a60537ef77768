/*
 * Runs danmaku list requests one at a time on a single background thread. requestSegment starts a
 * task at once when idle, otherwise queues it unless an equal task is running or queued. Each task
 * fetches the list, counts failures per key and calls back on the worker thread, then posts to the
 * main thread to clear the running task and start the next queued one. Keys that failed twice are
 * not submitted again until clearFailures removes them.
 */
package com.weibo.planetvideo.danmaku.data.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.danmaku.DanmakuLogger;
import com.weibo.planetvideo.danmaku.model.DanmakuResponse;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DanmakuRequestHelper {
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Non-null from submission until the finish message runs on the main thread; while set, new
     * requests are queued.
     */
    private RequestTask currentTask;
    private List<RequestTask> pendingTasks = new LinkedList<>();
    private Gson gson = new Gson();
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Failure count per task key, written on the worker thread and read when tasks are submitted.
     */
    private Map<String, Integer> failureCounts = new HashMap<>();

    private int getFailedCount(String key) {
        Integer count = failureCounts.get(key);
        return (count == null) ? 0 : count;
    }

    public void requestSegment(String videoKey, long startTime, boolean withTime, ResponseCallback callback) {
        if (DanmakuLogger.debugEnabled) {
            log("requestPermissionState  videoKey:" + videoKey + ", starTime:" + startTime);
            dumpTasks();
        }
        RequestTask task = new RequestTask(this);
        task.videoKey = videoKey;
        task.startTime = startTime;
        task.callback = callback;
        task.keyedByTime = withTime;
        if (currentTask != null) {
            // Equal requests are dropped rather than queued, so the callback passed with them is
            // never called.
            if (currentTask.isSameRequest(task)) {
                if (DanmakuLogger.debugEnabled) {
                    log("same with requesting");
                }
                return;
            }
            for (RequestTask backgroundTask : pendingTasks) {
                if (task.isSameRequest(backgroundTask)) {
                    log("same with cache requestPermissionState");
                    return;
                }
            }

            if (DanmakuLogger.debugEnabled) {
                log("same with cache requestPermissionState");
            }
            pendingTasks.add(task);
        } else {
            submitTask(task);
        }
    }

    private void dumpTasks() {
        log("requesting task:" + currentTask);
        log("cache tasks:");
        for (RequestTask task : pendingTasks) {
            log("" + task);
        }
    }

    /**
     * Removes every key starting with videoKey, covering both untimed keys and those with a start
     * time appended, plus any empty keys. Iterates over a copy so removal does not disturb the
     * live key set.
     */
    public void clearFailures(String videoKey) {
        if (TextUtils.isEmpty(videoKey)) {
            return;
        }

        Set<String> keys = failureCounts.keySet();
        if (keys.size() == 0) {
            return;
        }

        for (String key : new HashSet<>(keys)) {
            if (TextUtils.isEmpty(key)) {
                failureCounts.remove(key);
                continue;
            }
            if (key.startsWith(videoKey)) {
                failureCounts.remove(key);
            }
        }
    }

    private void submitTask(RequestTask task) {
        if (DanmakuLogger.debugEnabled) {
            log("submitTask:" + task);
        }
        if (task == null) {
            return;
        }

        // Example: two null responses for key abc60000 bring its count to 2, and the task is
        // discarded here without becoming current.
        int failedCount = getFailedCount(task.getKey());
        if (DanmakuLogger.debugEnabled) {
            log("failedCount:" + failedCount);
        }
        if (failedCount >= 2) {
            return;
        }

        currentTask = task;
        executor.submit(task);
    }

    /**
     * Runs on the main thread. Loops because submitTask may discard a task over its failure limit
     * without setting currentTask, in which case the next queued task is tried.
     */
    private void onTaskFinished(RequestTask task) {
        if (DanmakuLogger.debugEnabled) {
            log("onTaskFinished");
        }
        currentTask = null;
        while (currentTask == null && pendingTasks.size() > 0) {
            RequestTask newTask = pendingTasks.remove(0);
            if (DanmakuLogger.debugEnabled) {
                log("pick new task:" + newTask);
            }
            submitTask(newTask);
        }
    }

    private void log(String msg) {
        DanmakuLogger.log("DanmakuRequestHelper", msg);
    }

    public interface ResponseCallback {
        void onResponse(String videoKey, DanmakuResponse response);
    }

    private static class RequestTask implements Runnable {
        private WeakReference<DanmakuRequestHelper> helperRef;
        private String videoKey;
        private long startTime;
        ResponseCallback callback;
        /**
         * True when the request names a start time; untimed requests share one failure key per
         * video.
         */
        boolean keyedByTime = true;

        public RequestTask(DanmakuRequestHelper helper) {
            helperRef = new WeakReference<>(helper);
        }

        /**
         * Equal when video and start time match, or when neither request is keyed by time,
         * whatever their videos.
         */
        boolean isSameRequest(RequestTask task) {
            return (TextUtils.equals(videoKey, task.videoKey) && startTime == task.startTime) ||
                    (!keyedByTime && !task.keyedByTime);
        }

        // failure counts are tracked per segment only when requests are keyed by time
        private String getKey() {
            return keyedByTime ? (videoKey + startTime) : videoKey;
        }

        @Override
        public void run() {
            // The helper is held weakly; once it is collected the task does nothing and no
            // callback runs.
            DanmakuRequestHelper helper = helperRef.get();
            if (helper == null) {
                return;
            }

            if (DanmakuLogger.debugEnabled) {
                helper.log("Task run:" + toString());
            }
            DanmakuResponse response = null;
            DanmakuResponse originResp = null;
            try {
                originResp = ApiRequests.getDanmakuList(startTime, videoKey);

                // A response with a non-zero error code is treated as a failure and response stays
                // null; a null result from the API also stays null.
                if (originResp == null || originResp.getError_code() == 0) {
                    response = originResp;
                } else if (DanmakuLogger.debugEnabled) {
                    helper.log("response error:" + originResp.getError_code());
                }

            } catch (Exception e) {
                e.printStackTrace();
                response = originResp;
            }

            // Each null response, whether from an error code, a null result or an exception, adds
            // one failure for this key.
            if (response == null) {
                int count = helper.getFailedCount(getKey());
                count++;
                helper.failureCounts.put(getKey(), count);
            }
            if (DanmakuLogger.debugEnabled) {
                helper.log("Task response:");
            }
            // The callback runs on the worker thread before the finish is posted, so the next
            // queued request starts only after it returns.
            callback.onResponse(videoKey, response);
            helper.mainHandler.post(() -> notifyFinished(helper));
        }

        private void notifyFinished(DanmakuRequestHelper helper) {
            helper.onTaskFinished(this);
        }

        @Override
        public String toString() {
            return videoKey + "," + startTime;
        }
    }
}
