/*
 * Keeps one DownloadStatsReporter per running task, keyed by the task's cache name, and forwards
 * DownloadTaskManager's lifecycle events to it. beforeTaskStart creates the reporter,
 * onTaskStarted and onTaskError update it, and onTaskFinished closes and removes it. The next
 * start of the same task therefore begins with a fresh reporter. Events with no matching reporter
 * are only logged.
 */
package com.weibo.planetvideo.download.manager;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

class TaskStatsRegistry {

    private Map<String, DownloadStatsReporter> reporters = new HashMap<>();

    public void beforeTaskStart(DownloadTask task) {
        if (task == null) {
            return;
        }

        DownloadStatsReporter reporter = reporters.get(task.getCacheName());
        if (reporter == null) {
            reporter = new DownloadStatsReporter(task);
            reporter.recordStartBytes();
            // Start bytes are captured here, before the cache task is created; the start time
            // follows later in onTaskStarted, once creation returns.
            reporters.put(task.getCacheName(), reporter);
        } else {
            DownloadUtils.logDebug("VideoDownloadLogger beforeTaskStart warn: should be null");
        }
    }

    public void onTaskStarted(DownloadTask task) {
        if (task == null) {
            return;
        }
        DownloadStatsReporter reporter = reporters.get(task.getCacheName());
        if (reporter == null) {
            DownloadUtils.logDebug("VideoDownloadLogger beforeTaskStart warn: should not be null");
        } else {
            reporter.recordStartTime();
        }
    }


    public void onTaskError(DownloadTask task, int code, String msg) {
        if (task == null) {
            return;
        }
        DownloadStatsReporter reporter = reporters.get(task.getCacheName());
        if (reporter == null) {
            DownloadUtils.logDebug("VideoDownloadLogger onError warn: should not be null");
        } else {
            reporter.setError(code, msg);
        }
    }


    public void onTaskFinished(DownloadTask task) {
        if (task == null) {
            return;
        }
        String cacheName = task.getCacheName();
        // An empty cache name returns early and leaves any reporter stored under that key in the
        // map.
        if (TextUtils.isEmpty(cacheName)) {
            return;
        }
        DownloadStatsReporter reporter = reporters.get(cacheName);
        if (reporter == null) {
            DownloadUtils.logDebug("VideoDownloadLogger beforeTaskStart warn: should not be null");
        } else {
            reporter.recordEnd();
            reporters.remove(cacheName);
        }
    }

}
