/*
 * Replaces the host of a player HTTP request with an HTTP DNS address, either synchronously by
 * rewriting the URL and Host header in an FFmpeg callback info (resolveForRequest, resolveRequest,
 * resolveHost), or asynchronously by handing addresses to an FFmpeg DNS callback and then invoking
 * its completion (fetchIpByDomain). Unless strategy 67 sends resolveRequest straight to
 * HttpDnsResolver, lookups go through the HostResolver singleton. It runs each lookup as a
 * FutureTask on a shared executor and keeps unfinished tasks per domain in order, so a later task
 * can reuse its predecessor's answer. Both queued paths skip queuing when the running task has
 * outlived the timeout.
 */
package com.sina.weibo.player.dns;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.logger2.RecorderRegistry;
import com.sina.weibo.player.logger2.model.HttpDnsInfo;
import com.sina.weibo.player.net.NetException;
import com.sina.weibo.player.strategy.HeaderUtils;
import com.sina.weibo.player.utils.Logger;
import com.sina.weibo.player.utils.ThreadPools;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallbackCompletion;
import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallbackInfo;
import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpDnsCallbackInfo;

public class HttpDnsHook {
    /**
     * Gates the debug Logger calls here and in HostResolver; it is private and never reassigned,
     * so it stays false.
     */
    private static boolean debugEnabled = false;

    /**
     * Entry point for a synchronous request rewrite: the HttpDnsInfo filled by either resolver is
     * recorded against mediaId whether the rewrite succeeded or not, and the boolean is passed
     * back unchanged.
     */
    public static boolean resolveForRequest(String mediaId, String spanId, FFMPEGHttpCallbackInfo callbackInfo) {
        HttpDnsInfo httpDnsInfo = new HttpDnsInfo();
        boolean result;
        // With strategy 32 the active DnsProvider handles the request and receives spanId;
        // otherwise the local resolveRequest runs, which never sees spanId.
        if (StrategyRegistry.isEnabled(32)) {
            result = HttpDnsResolver.getResolver().resolveRequest(callbackInfo, mediaId, spanId, httpDnsInfo);
        } else {
            result = HttpDnsHook.resolveRequest(callbackInfo, mediaId, httpDnsInfo);
        }
        RecorderRegistry.recordHttpDnsInfo(mediaId, httpDnsInfo);
        if (PlayerManager.getInstance().getDebug()) {
            Logger.logVerbose("VideoPlay", "VideoHttpDNS: " + httpDnsInfo.toString());
        }
        return result;
    }

    /**
     * Returns true only when the URL was rewritten to an IP, and only then writes to callbackInfo,
     * so every false return leaves the request untouched while failedReason in httpDnsInfo says
     * why. A null httpDnsInfo is swapped for a local one, so the checks still run but the caller
     * sees none of the details.
     */
    public static boolean resolveRequest(FFMPEGHttpCallbackInfo callbackInfo, String mediaId, HttpDnsInfo httpDnsInfo) {
        if (httpDnsInfo == null) {
            httpDnsInfo = new HttpDnsInfo();
        }

        if (callbackInfo == null) {
            httpDnsInfo.failedReason = "FFMPEGHttpCallbackInfo object is null";
            return false;
        }

        URL url = null;
        // A URL or header already replaced by an earlier hook is preferred, so repeated rewrites
        // build on the latest values.
        String requestUrl = callbackInfo.getNewRequestUrl();
        if (requestUrl == null) {
            requestUrl = callbackInfo.getRequestUrl();
        }
        String requestHeader = callbackInfo.getNewRequestHeader();
        if (requestHeader == null) {
            requestHeader = callbackInfo.getRequestHeader();
        }
        httpDnsInfo.inputUrl = requestUrl;
        // proxyUrl receives the raw request header string, not a URL.
        httpDnsInfo.proxyUrl = requestHeader;

        try {
            url = new URL (requestUrl);
        } catch (MalformedURLException e) {
            httpDnsInfo.failedReason = "illegal url :" + requestUrl;
            e.printStackTrace();
            return false;
        }

        String protocol = url.getProtocol();
        if (protocol == null) {
            httpDnsInfo.failedReason = "protocol is null";
            return false;
        }

        // Strategy 85 widens the accepted schemes from http alone to http and https; any other
        // scheme is refused before a lookup is spent on it.
        if (StrategyRegistry.isEnabled(85)) {
            if (!TextUtils.equals("http", protocol) && !TextUtils.equals("https", protocol)) {
                httpDnsInfo.failedReason = "protocol is not http or https : " + protocol;
                return false;
            }
        } else {
            if (!TextUtils.equals("http", protocol)) {
                httpDnsInfo.failedReason = "protocol is not http : " + protocol;
                return false;
            }
        }


        String host = url.getHost();
        if (host == null) {
            httpDnsInfo.failedReason = "host is null";
            return false;
        }
        httpDnsInfo.host = host;

        String[] ips;
        try {
            long startTime = System.currentTimeMillis();
            // Strategy 67 calls the provider directly on this thread with no timeout or queue;
            // otherwise resolveHost goes through HostResolver and may return null after writing
            // its own failedType.
            if (StrategyRegistry.isEnabled(67)) {
                ips = HttpDnsResolver.resolveIps(host);
            } else {
                ips = resolveHost(host, mediaId, httpDnsInfo);
            }
            // time is the wall-clock duration of the lookup in milliseconds, recorded only when no
            // exception escaped.
            httpDnsInfo.time = System.currentTimeMillis() - startTime;
        } catch (Exception e) {
            httpDnsInfo.failedReason = "get httpDNS error! " + e.getMessage();
            httpDnsInfo.failedType = NetException.translateErrorCode(e);
            return false;
        }
        httpDnsInfo.ips = ips;
        // A null from resolveHost lands here: failedReason is overwritten with the empty message
        // while the failedType 2 or 3 set by resolveHost stays.
        if (ips == null || ips.length <= 0) {
            httpDnsInfo.failedReason = "get httpDNS return empty";
            return false;
        }

        // Only the first address is used; the full list is kept in httpDnsInfo.ips for the record.
        String ip = ips[0];
        httpDnsInfo.ip = ip;
        URL replacedUrl = null;

        // When the host is already the literal address returned, there is nothing to substitute,
        // so the request is left alone with failedType 1.
        if (host.equalsIgnoreCase(ip)) {
            httpDnsInfo.failedReason = "ip replaced already";
            httpDnsInfo.failedType = 1;
            return false;
        }
        try {
            replacedUrl = new URL(url.getProtocol(), ip, url.getPort(), url.getFile());
        } catch (MalformedURLException e) {
            httpDnsInfo.failedReason = "construct new url error";
            e.printStackTrace();
            return false;
        }

        String replacedUrlString = replacedUrl.toString();
        if (replacedUrlString == null) {
            httpDnsInfo.failedReason = "new url is null";
            return false;
        }

        // This check comes after the URL is built, but nothing has been written to callbackInfo
        // yet, so failing here still leaves the request as it was.
        if (requestHeader == null) {
            httpDnsInfo.failedReason = "request header is null";
            return false;
        }

        Map<String, String> headers = HeaderUtils.parseHeaders(requestHeader);
        if (headers == null) {
            httpDnsInfo.failedReason = "parse request header error! " + requestHeader;
            return false;
        }

        String headerHost = null;
        for (String key : headers.keySet()) {
            if (key != null && key.equalsIgnoreCase("Host")) {
                headerHost = headers.get(key);
                break;
            }
        }

        // Once the URL points at an IP, the server can only learn the original name from the Host
        // header, so Host is set when missing or different; a header already carrying this host is
        // kept and headerHostReplaced stays false.
        if (!host.equalsIgnoreCase(headerHost)) {
            headers.put("Host", host);
            String replacedHeader = HeaderUtils.buildHeaders(headers);
            if (replacedHeader == null) {
                httpDnsInfo.failedReason = "deparse request header error! " + replacedHeader;
                return false;
            }

            callbackInfo.setNewRequetsHeader(replacedHeader);
            // dnsSource receives the rewritten header string as read back from callbackInfo.
            httpDnsInfo.dnsSource = callbackInfo.getNewRequestHeader();
            httpDnsInfo.headerHostReplaced = true;
        }

        // The URL is written last, after the header, so any failure above returns with
        // callbackInfo untouched.
        callbackInfo.setNewRequestUrl(replacedUrlString);
        httpDnsInfo.outputUrl = replacedUrlString;
        httpDnsInfo.urlReplaced = true;
        return true;
    }

    /**
     * Blocking lookup for resolveRequest: returns the addresses, or null when the host is empty,
     * the worker is busy or the wait ran out, setting failedType 2 for busy and 3 for timeout.
     */
    private static String[] resolveHost(String host, String mediaId, HttpDnsInfo httpDnsInfo) {
        HostResolver resolver = HostResolver.getInstance();

        final long timeout = getTimeoutMillis();
        if (debugEnabled) {
            Logger.logDebug(resolver, "getIpsByDomain", "timeout", String.valueOf(timeout), host);
        }

        if (TextUtils.isEmpty(host)) {
            return null;
        }


        RecorderRegistry.recordHttpDnsRequest(mediaId);
        // If the task currently running has lasted longer than timeout, the lookup is skipped at
        // once rather than queued, and counted as a timeout.
        if (resolver.isTimeout(timeout)) {
            httpDnsInfo.failedType = 2;
            httpDnsInfo.failedReason = "worker too busy";
            RecorderRegistry.recordHttpDnsTimeout(mediaId);
            return null;
        }

        // Blocks the calling thread for at most timeout milliseconds; a timed-out lookup keeps
        // running and its result is dropped for this call.
        HostResolver.Result result = resolver.resolve(host, timeout);

        String[] ips = result.ips;
        boolean timeOut = result.timedOut;

        if (timeOut) {
            httpDnsInfo.failedType = 3;
            httpDnsInfo.failedReason = "http dns timeout";
            RecorderRegistry.recordHttpDnsTimeout(mediaId);
        }

        if (debugEnabled) {
            Logger.logDebug(resolver, "getIpsByDomain", "timeout", String.valueOf(timeOut), host, result.toString());
        }

        return ips;
    }


    /**
     * Asynchronous lookup for an FFmpeg DNS callback: completion.invoke(null) tells the caller the
     * lookup is over, resolved addresses are stored on dnsCallbackInfo before it, and every path
     * except the empty-host one also broadcasts the outcome.
     */
    public static void fetchIpByDomain(FFMPEGHttpDnsCallbackInfo dnsCallbackInfo, FFMPEGHttpCallbackCompletion completion, String mediaId) {
        final String host = dnsCallbackInfo.getHostname();
        if (TextUtils.isEmpty(host)) {
            // Nothing to resolve: the caller is released at once, with no recording or broadcast.
            completion.invoke(null);
        } else {
            HostResolver resolver = HostResolver.getInstance();

            final long timeout = getTimeoutMillis();
            if (debugEnabled) {
                Logger.logDebug(resolver, "fetchIpByDomain", "timeout", String.valueOf(timeout), host);
            }

            RecorderRegistry.recordHttpDnsRequest(mediaId);
            // Same busy check as resolveHost: the caller is released without addresses and the
            // null result is broadcast.
            if (resolver.isTimeout(timeout)) {
                RecorderRegistry.recordHttpDnsTimeout(mediaId);
                completion.invoke(null);
                broadcastResolved(dnsCallbackInfo.getKey(), host, null);
                return;
            }

            // onResult runs at most once, on the main thread when the timeout fires or on the
            // executor thread when the lookup finishes, and in both cases with HostResolver's lock
            // held, so completion and the broadcast run under that lock.
            resolver.enqueue(host, timeout, new HostResolver.ResultCallback() {
                @Override
                public void onResult(HostResolver.Result result) {
                    boolean timeOut = result.timedOut;
                    if (debugEnabled) {
                        Logger.logDebug(resolver, "onFinished", "timeout", String.valueOf(timeOut), host, result.toString());
                    }

                    final String[] ips = result.ips;
                    // Addresses are stored only when present; on timeout or an empty result
                    // dnsCallbackInfo keeps whatever it already held.
                    if (ips != null && ips.length > 0) {
                        dnsCallbackInfo.setResolvedAddresses(ips);
                    }
                    completion.invoke(null);
                    broadcastResolved(dnsCallbackInfo.getKey(), host, ips);

                    if (timeOut) {
                        RecorderRegistry.recordHttpDnsTimeout(mediaId);
                    }
                }
            });
        }
    }

    /**
     * Sends a local broadcast only under strategy 76; the url argument travels as the cache key
     * extra, and ips may be null.
     */
    public static void broadcastResolved(String url, String host, String[] ips) {
        if (StrategyRegistry.isEnabled(76)) {
            Intent intent = new Intent("VIDEO_ACTION_host_resolution");
            intent.putExtra("VIDEO_EXTRA_cache_key", url);
            intent.putExtra("VIDEO_EXTRA_host", host);
            intent.putExtra("VIDEO_EXTRA_ips", ips);
            LocalBroadcastManager.getInstance(PlayerManager.getInstance().getContext()).sendBroadcast(intent);
        }
    }

    //region helper methods
    private static long getTimeoutMillis() {
        final long threshold = 10L;
        long ms = StrategyRegistry.getIntValue(86);
        // A configured value must exceed 10 ms to be used, else 1000 ms applies: 0 or 10 gives
        // 1000, 11 gives 11, 3000 gives 3000.
        return ms > threshold ? ms : 1000L;
    }
    //endregion

    private static class HostResolver {

        /**
         * Double-checked singleton; volatile so a thread that sees a non-null instance sees it
         * fully constructed.
         */
        private static volatile HostResolver instance;

        private ThreadPoolExecutor executor;

        /**
         * Task that most recently entered callResolve, read by isTimeout to spot a long-running
         * lookup; onTaskDone resets it to null. Guarded by this.
         */
        private ResolveTask currentTask;

        /**
         * key：域名
         * value: PENDING、STARTED、DONE状态未完成的Task任务。同时维护二者前后依赖关系。注意这里必须是List，需要保持相同域名的Task先后关系。
         */
        private final Map<String, List<ResolveTask>> tasksByDomain = new LinkedHashMap<>();

        /**
         * Posts the timeout runnables, so callback timeouts fire on the main thread.
         */
        private final Handler mainHandler;

        // --------------------------------------------------------------------------------
        // 静态单例

        static HostResolver getInstance() {
            if (instance == null) {
                synchronized (HostResolver.class) {
                    if (instance == null) {
                        instance = new HostResolver();
                    }
                }
            }
            return instance;
        }

        private HostResolver() {
            executor = (ThreadPoolExecutor) ThreadPools.createExecutor("VideoHttpDns");
            executor.setKeepAliveTime(20L, TimeUnit.SECONDS);
            mainHandler = new Handler(Looper.getMainLooper());
        }

        // --------------------------------------------------------------------------------
        // 解析域名

        /**
         * 当前正在执行的任务是否已运行超过给定时长
         */
        final boolean isTimeout(long timeout) {
            boolean isTimeout = false;
            long runningDuration = 0;

            synchronized (this) {
                // True only when a started task has not reached DONE and has run longer than
                // timeout: started 1200 ms ago with timeout 1000 gives true, 800 ms ago gives
                // false, and no current task gives false.
                if (currentTask != null && currentTask.state != 3) {
                    runningDuration = System.currentTimeMillis() - currentTask.startTime;
                    isTimeout = runningDuration > timeout;
                }

                if (isTimeout) {
                    if (debugEnabled) {
                        Logger.logVerbose(this, currentTask.toString(), "isTimeout", "runningDuration:", String.valueOf(runningDuration), currentTask.domain);
                    }
                }
            }

            return isTimeout;
        }

        /**
         * 创建新任务并加入队列，添加超时回调
         */
        final void enqueue(String domain, long timeout, ResultCallback callback) {
            // Doing every step under one lock means onTaskDone, which needs the same lock, cannot
            // handle this task until its callback and timeout runnable are in place.
            synchronized (this) {
                ResolveTask task = createTask(domain);
                task.callback = callback;

                // Linking before queuing makes the predecessor the previous last task for the
                // domain rather than this task itself.
                linkPreTask(task);
                enqueueTask(task);

                scheduleTimeout(task, timeout);
                submitTask(task);
            }
        }

        /**
         * 创建新任务并阻塞直到完成或超时，返回结果
         */
        final Result resolve(String domain, long timeout) {
            ResolveTask task = null;

            // Unlike enqueue, no callback or timeout runnable is attached; the blocking wait
            // enforces the deadline instead.
            synchronized (this) {
                task = createTask(domain);
                linkPreTask(task);
                enqueueTask(task);

                submitTask(task);
            }

            // Waits outside the lock because callResolve must take it to mark the task started;
            // waiting inside would stall the task until the deadline.
            return awaitResult(task, timeout);
        }

        /**
         * Builds the Result for the blocking path: a TimeoutException from the wait marks
         * timedOut, any other failure is kept only as error, and ips stays null in both cases. The
         * task is not cancelled, so it still finishes and leaves the queue through onTaskDone.
         */
        private Result awaitResult(ResolveTask task, long timeout) {
            String[] ips = null;
            Exception error = null;

            // 阻塞等待 Future 获取结果
            try {
                Future<String[]> future = task.future;
                ips = future.get(timeout, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                error = e;
                Logger.logError(this, error);
            } catch (Exception e) {
                error = e;
                Logger.logError(this, error);
            }

            synchronized (this) {
                final boolean isTimeout = error instanceof TimeoutException;

                Result result = new Result(task);
                result.timedOut = isTimeout;
                result.endTime = System.currentTimeMillis();
                result.error = error;
                result.ips = ips;

                return result;
            }
        }

        /**
         * 处理任务完成事件
         */
        private void onTaskDone(ResolveTask task) {
            // Called from FutureTask.done after the future completed, so get returns at once with
            // the value or the wrapped failure.
            String[] ips = null;
            Exception error = null;
            try {
                ips = task.future.get();
            } catch (Exception e) {
                Logger.logError(this, e);
                error = e;
            }

            synchronized (this) {
                task.ips = ips;
                task.error = error;
                task.endTime = System.currentTimeMillis();
                // DONE is set in the same locked block that removes the task from tasksByDomain,
                // so a listed task is never DONE when linkPreTask picks it.
                task.state = 3;

                if (task.error != null) {
                    if (debugEnabled) {
                        Logger.logWarn(this, task.toString(), "done", "error", "Task Time", String.valueOf(task.endTime - task.startTime),
                                "Total Time", String.valueOf(task.endTime - task.enqueueTime), task.domain, task.error.toString());
                    }
                } else {
                    if (debugEnabled) {
                        Logger.logVerbose(this, task.toString(), "done", "success", "Task Time", String.valueOf(task.endTime - task.startTime),
                                "Total Time", String.valueOf(task.endTime - task.enqueueTime), task.domain, Arrays.toString(task.ips));
                    }
                }

                currentTask = null;

                dequeueTask(task);

                cancelTimeout(task);

                // Runs last so the callback sees state DONE and gets the real result; if the
                // timeout already fired, callback is null and nothing is delivered.
                notifyCallback(task);
            }
        }

        /**
         * Delivers at most once: callback is cleared before use and both callers hold the lock. A
         * DONE task yields its real result; any earlier state yields timedOut with a fresh
         * TimeoutException and no addresses.
         */
        private void notifyCallback(ResolveTask task) {
            ResultCallback callback = task.callback;
            if (callback != null) {
                task.callback = null;

                Result result = new Result(task);
                if (task.state == 3) {
                    result.endTime = task.endTime;
                    result.timedOut = false;
                    result.error = task.error;
                    result.ips = task.ips;
                    callback.onResult(result);
                } else {    // 对应超时、状态还在PENDING、STARTED
                    result.endTime = System.currentTimeMillis();
                    result.timedOut = true;
                    result.error = new TimeoutException();
                    result.ips = null;
                    callback.onResult(result);
                }
            }
        }

        // --------------------------------------------------------------------------------
        // 辅助函数：超时调度

        /**
         * 为任务添加超时回调
         */
        private void scheduleTimeout(ResolveTask task, long timeout) {
            // The runnable takes the resolver lock, so it cannot interleave with onTaskDone;
            // whichever runs first delivers and the other finds callback null.
            Runnable timeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    synchronized (HostResolver.this) {
                        // 调动用户的回调，通知失败
                        notifyCallback(task);
                    }
                }
            };
            task.timeoutRunnable = timeoutRunnable;
            // Fires timeout ms after enqueue on the main thread, unless cancelTimeout removes it
            // first.
            mainHandler.postDelayed(timeoutRunnable, timeout);
        }

        /**
         * 移除已完成任务的超时回调
         */
        private void cancelTimeout(ResolveTask task) {

            Runnable runnable = task.timeoutRunnable;

            if (runnable != null) {
                task.timeoutRunnable = null;

                mainHandler.removeCallbacks(runnable);
            }
        }

        // --------------------------------------------------------------------------------
        // 辅助函数：配置队列

        /**
         * 创建新任务
         */
        private ResolveTask createTask(String domain) {
            ResolveTask task = new ResolveTask();
            task.domain = domain;
            task.state = 0;
            if (debugEnabled) {
                Logger.logVerbose(this, task.toString(), "newTask", task.domain);
            }
            return task;
        }

        /**
         * 链接前序任务（Task未启动或者未完成）
         */
        private void linkPreTask(ResolveTask task) {
            // The newest unfinished task for the same domain becomes the predecessor, whose answer
            // callResolve may reuse.
            String domain = task.domain;

            List<ResolveTask> list = tasksByDomain.get(domain);
            if (list != null && !list.isEmpty()) {
                ResolveTask preTask = list.get(list.size() - 1);
                if (preTask != null) {
                    task.preTask = preTask;
                    if (debugEnabled) {
                        Logger.logVerbose(this, task.toString(), "addPreTask", preTask.toString(), stateName(preTask.state), task.domain);
                    }
                }
            }
        }

        /**
         * 将任务入队
         */
        private void enqueueTask(ResolveTask task) {
            String domain = task.domain;

            List<ResolveTask> list = tasksByDomain.get(domain);
            if (list == null) {
                list = new ArrayList<ResolveTask>();
                tasksByDomain.put(domain, list);
            }
            list.add(task);

            if (debugEnabled) {
                Logger.logVerbose(this, task.toString(), "enqueueTask", "size", String.valueOf(list.size()), task.domain);
            }
        }

        /**
         * 将任务从队列中删除
         */
        private void dequeueTask(ResolveTask task) {
            String domain = task.domain;

            List<ResolveTask> list = tasksByDomain.get(domain);
            if (list != null) {
                // ResolveTask does not override equals, so remove matches this exact task.
                boolean removed = list.remove(task);
                if (removed) {
                    if (debugEnabled) {
                        Logger.logVerbose(this, task.toString(), "dequeueTask", "size", String.valueOf(list.size()), task.domain);
                    }
                }
            }
        }

        /**
         * 提交任务到执行器
         */
        private void submitTask(ResolveTask task) {
            ResolveTask tmpTask = task;

            final ResolveTask task2 = tmpTask;

            // done() runs after call returns or throws, routing every completion through
            // onTaskDone.
            FutureTask<String[]> future = new FutureTask<String[]>(new Callable<String[]>() {
                @Override
                public String[] call() {
                    return resolveHosts();
                }

                public String[] resolveHosts() {
                    return callResolve(task2);
                }
            }) {
                @Override
                protected void done() {
                    onTaskDone(task2);
                }
            };

            // future is set before execute, so onTaskDone and any successor waiting on it in
            // callResolve can reach it.
            task2.future = future;
            task2.state = 1;
            task2.enqueueTime = System.currentTimeMillis();
            executor.execute(future);
        }

        /**
         * 实际执行解析域名
         */
        private String[] callResolve(ResolveTask task) {
            if (debugEnabled) {
                Logger.logVerbose(this, task.toString(), "call", task.domain);
            }

            synchronized (this) {
                task.state = 2;
                task.startTime = System.currentTimeMillis();

                currentTask = task;
            }

            ResolveTask preTask = task.preTask;
            if (preTask != null) {
                String[] ips = null;

                Future<String[]> future = preTask.future;
                try {
                    // Waits at most 100 ms for the predecessor; a timeout or failure there is
                    // ignored and the task does its own lookup.
                    ips = future.get(100, TimeUnit.MILLISECONDS);
                } catch (Exception e) {
                }

                // A non-empty predecessor answer is returned as this task's result, so two queued
                // lookups for one domain can share a single query.
                if (ips != null && ips.length > 0) {
                    if (debugEnabled) {
                        Logger.logVerbose(this, task.toString(), "call", "By PreTask", preTask.toString(), task.domain, Arrays.toString(ips));
                    }
                    return ips;
                }
            }

            // Runs the provider lookup on the worker thread; an exception here becomes the
            // future's failure seen by onTaskDone and awaitResult.
            String[] ips = HttpDnsResolver.resolveIps(task.domain);

            if (debugEnabled) {
                Logger.logVerbose(this, task.toString(), "call", "By Me", task.domain, Arrays.toString(ips));
            }

            return ips;
        }

        // --------------------------------------------------------------------------------
        // 辅助函数：调试信息

        private static String stateName(int state) {
            switch (state) {
                case 0:
                    return "IDLE(0)";
                case 1:
                    return "PENDING(1)";
                case 2:
                    return "STARTED(2)";
                case 3:
                    return "DONE(3)";
                default:
                    return null;
            }
        }

        // --------------------------------------------------------------------------------
        // 内部类

        private interface ResultCallback {
            /**
             * Invoked with the resolver lock held, from either the main thread or a worker thread.
             */
            void onResult(Result result);
        }

        /**
         * 请求结果
         */
        public static class Result {
            public final String taskId;
            public final String domain;
            public final long enqueueTime;
            public final long runningTime;
            public long endTime;
            public boolean timedOut;
            public Exception error;
            public String[] ips;

            private Result(ResolveTask task) {
                taskId = task.taskId;
                domain = task.domain;

                enqueueTime = task.enqueueTime;
                // runningTime holds the task's start timestamp, not a duration, and is 0 if the
                // task never started.
                runningTime = task.startTime;
                endTime = task.endTime;
            }

            @Override
            public String toString() {
                return "Result{" +
                        "taskId='" + taskId + '\'' +
                        ", domain='" + domain + '\'' +
                        ", enqueueTime=" + enqueueTime +
                        ", runningTime=" + runningTime +
                        ", endTime=" + endTime +
                        ", isTimeout=" + timedOut +
                        ", error=" + error +
                        ", ips=" + Arrays.toString(ips) +
                        '}';
            }
        }

        /**
         * 请求任务
         */
        private static class ResolveTask {

            private final String taskId;

            private String domain;

            /**
             * Volatile because successor tasks read it from other worker threads without the lock.
             */
            private volatile Future<String[]> future;

            private int state;      // 0-IDLE、1-PENDING、2-STARTED、3-DONE

            private long enqueueTime;
            private long startTime;
            private long endTime;

            private Runnable timeoutRunnable;

            private ResultCallback callback;

            private volatile ResolveTask preTask;

            private String[] ips;
            private Exception error;

            private ResolveTask() {
                this.taskId = UUID.randomUUID().toString();
            }

            @Override
            public String toString() {
                StringBuilder sb = new StringBuilder();
                sb.append(this.getClass().getSimpleName());
                sb.append("@").append(Integer.toHexString(this.hashCode()));
                return sb.toString();
            }
        }
    }
}
