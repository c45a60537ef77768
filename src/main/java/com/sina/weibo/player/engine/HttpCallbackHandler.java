/*
 * Implements the engine's HTTP callback interface. Each outgoing player request passes through a
 * fixed pipeline of steps that may rewrite its URL and header string. Later steps read the newest
 * values through getPlayUrl and getRequestHeaders, so each one builds on the rewrites before it.
 * Responses, DNS lookups, cache-key events and storage events are handled here or forwarded. Play
 * requests (cache type 1) are also recorded and broadcast, and each request, response and storage
 * event is passed through CallbackDispatcher to the listeners registered with PlayerManager.
 */
package com.sina.weibo.player.engine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.cache.CacheKeys;
import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.dns.HttpDnsHook;
import com.sina.weibo.player.dns.HttpDnsResolver;
import com.sina.weibo.player.logger2.RecorderRegistry;
import com.sina.weibo.player.net.NetException;
import com.sina.weibo.player.net.NetUtils2;
import com.sina.weibo.player.strategy.HeaderUtils;
import com.sina.weibo.player.strategy.VideoStrategyDetector;
import com.sina.weibo.player.strategy.VideoStrategySwitcher;
import com.sina.weibo.player.utils.AntiLeechUtils;
import com.sina.weibo.player.utils.Logger;
import com.sina.weibo.player.utils.SourceHelper;
import com.sina.weibo.player.utils.ThreadPools;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallbackCompletion;
import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallbackInfo;
import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallbackInterface;
import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpDnsCallbackInfo;

/**
 * HTTP 回调处理器
 *
 * <p>引擎回调
 * <ul>
 *     <li>请求回调</li>
 *     <li>响应回调</li>
 *     <li>HostResolution回调</li>
 *     <li>IjkUrl回调</li>
 *     <li>代理回调</li>
 *     <li>部分消息回调</li>
 * </ul>
 *
 */
public class HttpCallbackHandler implements FFMPEGHttpCallbackInterface {

    /**
     * Also used by CallbackDispatcher as its log tag.
     */
    static final String logTag = HttpCallbackHandler.class.getSimpleName();

    /**
     * 回调监听器接口
     */
    public interface CallbackListener {

        /**
         * 请求回调
         */
        void onRequest(FFMPEGHttpCallbackInfo callbackInfo);

        /**
         * 响应回调
         */
        void onResponse(FFMPEGHttpCallbackInfo callbackInfo);

        /**
         * 存储下载回调
         */
        void onStorageDownload(Bundle bundle);

        /**
         * 存储完成回调
         */
        void onStorageFinish(Bundle bundle);

    }

    /**
     * 请求回调
     */
    @Override
    public void FFMPEGHttpRequestCallback(FFMPEGHttpCallbackInfo callbackInfo) {
        // 恢复前后台状态
        BackgroundState.restoreBackground();

        // The current URL is compared with the source processor's result, and caching runs only
        // when the processor leaves the URL unchanged.
        String url = getPlayUrl(callbackInfo);
        // 是否注册url处理器
        String newUrl = SourceHelper.getSourceProcessor().processUrl(url);
        if (TextUtils.equals(url, newUrl)) {
            // 缓存资源
            cacheResource(callbackInfo);
        }
        // 刷新播放地址
        refreshUrl(callbackInfo);

        // 请求头添加日志header
        addLogHeaders(callbackInfo);

        // 请求头
        if (StrategyRegistry.isEnabled(74)) {
            amendHeaders(callbackInfo);
        }
        // Re-read after refreshUrl and amendHeaders may have replaced the URL, so the log and
        // broadcast use the final address.
        url = getPlayUrl(callbackInfo);

        // 预解析域名
        preResolveHost(callbackInfo);

        // If no step set a new URL, the original is copied in, so the engine gets an explicit new
        // URL.
        if (callbackInfo.getNewRequestUrl() == null) {
            callbackInfo.setNewRequestUrl(callbackInfo.getRequestUrl());
        }

        // 日志记录
        if (callbackInfo.getCacheType() == 1) {
            String headers = getRequestHeaders(callbackInfo);
            String id = getMediaId(callbackInfo);
            RecorderRegistry.recordPlayerRequest(id, url, headers);
            sendRequestBroadcast(id, url);
        }

        // dispatch: request
        CallbackDispatcher.dispatch(CallbackDispatcher.MESSAGE_REQUEST, callbackInfo);
    }

    /**
     * 异步请求回调
     */
    @Override
    public void FFMPEGHttpAsyncRequestCallback(final FFMPEGHttpCallbackInfo callbackInfo, final FFMPEGHttpCallbackCompletion completionCallback) {
        // Runs the synchronous pipeline on a pool thread. The finally block invokes the completion
        // even when a step throws.
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    FFMPEGHttpRequestCallback(callbackInfo);
                } finally {
                    if (completionCallback != null) {
                        completionCallback.invoke(callbackInfo);
                    }
                }
            }
        });
    }

    /**
     * 响应回调
     */
    @Override
    public void FFMPEGHttpResponseCallback(FFMPEGHttpCallbackInfo callbackInfo) {
        // 日志记录
        if (callbackInfo.getCacheType() == 1) {
            // The same response body is recorded for the play log and for the strategy detector,
            // under the same media id.
            String id = getMediaId(callbackInfo);
            String response = callbackInfo.getResponseString();
            // 记录点播响应数据
            RecorderRegistry.recordPlayerResponse(id, response);
            // 记录到多策略加载器
            VideoStrategyDetector.getInstance().recordResponse(id, response);
        }

        // dispatch: response
        CallbackDispatcher.dispatch(CallbackDispatcher.MESSAGE_RESPONSE, callbackInfo);
    }

    /**
     * 域名解析回调
     */
    @Override
    public void FFMPEGHttpHostResolutionCallback(FFMPEGHttpDnsCallbackInfo callbackInfo, FFMPEGHttpCallbackCompletion completion) {
        // With strategy 82 off or no info, the completion is invoked with null straight away. With
        // 67 also on, HttpDnsHook receives the completion and the media id; otherwise the host is
        // resolved synchronously here.
        if (callbackInfo != null && StrategyRegistry.isEnabled(82)) {
            if (StrategyRegistry.isEnabled(67)) {
                String key = getMediaIdFromDns(callbackInfo);
                HttpDnsHook.fetchIpByDomain(callbackInfo, completion, key);
            } else {
                String host = callbackInfo.getHostname();
                String[] ips = null;
                try {
                    if (!TextUtils.isEmpty(host)) {
                        ips = HttpDnsResolver.resolveIps(host);
                        Logger.logVerbose(this, "hostResolution: " + host + " -> " + Arrays.toString(ips));
                    }
                } catch (Exception e) {
                    Logger.logError(logTag, e);
                }
                // Resolved addresses are set only when at least one came back. The broadcast and
                // the completion happen either way, even with null ips after an exception.
                if (ips != null && ips.length > 0) {
                    callbackInfo.setResolvedAddresses(ips);
                }
                HttpDnsHook.broadcastResolved(callbackInfo.getKey(), host, ips);
                completion.invoke(null);
            }
        } else {
            completion.invoke(null);
        }

    }

    /**
     * urlKey回调
     */
    @Override
    public void urlKeyCallback(FFMPEGHttpCallbackInfo callbackInfo) {
        // Swaps the request key for a manifest key built from the key and the URL. If either input
        // or the result is empty, the key stays unchanged.
        String requestKey = callbackInfo.getRequestKey();
        String newUrl = callbackInfo.getRequestUrl();
        if (!TextUtils.isEmpty(requestKey) && !TextUtils.isEmpty(newUrl)) {
            String manifestKey = CacheKeys.buildManifestKey(requestKey, newUrl);
            if (!TextUtils.isEmpty(manifestKey)) {
                callbackInfo.setNewRequestKey(manifestKey);
            }
        }
    }

    /**
     * 使用本地代理地址回调--引擎判断
     */
    @Override
    public String FFMPEGHttpGetProxyPathCallback() {
        if (StrategyRegistry.isEnabled(58)) {
            String host = null, port = null;
            try {
                host = System.getProperty("http.proxyHost");
                port = System.getProperty("http.proxyPort");
            } catch (Exception e) {
            }
            StringBuilder path = new StringBuilder();
            if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(port)) {
                path.append("http://");
                path.append(host);
                path.append(":");
                path.append(port);
            }
            Logger.logInfo(logTag, "proxy:----->" + path.toString());
            return path.toString();
        } else {
            return null;
        }
    }

    /**
     * 存储下载回调
     */
    @Override
    public void storageDownloadCallback(Bundle info) {
        CallbackDispatcher.dispatch(CallbackDispatcher.MESSAGE_STORAGE_DOWNLOAD, info);
    }

    /**
     * 存储完成回调
     */
    @Override
    public void storageFinishCallback(Bundle info) {
        CallbackDispatcher.dispatch(CallbackDispatcher.MESSAGE_STORAGE_FINISH, info);
    }

    /**
     * 缓存资源
     */
    private void cacheResource(FFMPEGHttpCallbackInfo callbackInfo) {
        // Runs only with strategy 15 on, for cache type 1 with a non-empty media id. The span id
        // may be null.
        if (StrategyRegistry.isEnabled(15)) {
            if (callbackInfo == null) {
                return;
            }
            if (callbackInfo.getCacheType() == 1) {
                String id = getMediaId(callbackInfo);
                String spanId = getSpanId(callbackInfo);
                if (!TextUtils.isEmpty(id)) {
                    VideoStrategySwitcher.getInstance().onHttpCallback(id, spanId, callbackInfo);
                }
            }
        }
    }

    /**
     * 刷新播放地址
     */
    private void refreshUrl(FFMPEGHttpCallbackInfo callbackInfo) {
        // Strategy 81 turns refreshing off. Only URLs that AntiLeechUtils reports as expiring soon
        // are re-signed, with media_id and span_id passed as parameters.
        if (StrategyRegistry.isEnabled(81)) {
            return;
        }
        String requestUrl = callbackInfo.getRequestUrl();
        String id = getMediaId(callbackInfo);
        String spanId = getSpanId(callbackInfo);
        if (AntiLeechUtils.isExpiringSoon(requestUrl)) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("media_id", id);
                params.put("span_id", spanId);
                String refreshedUrl = AntiLeechUtils.fetchSignedUrl(requestUrl, params);
                if (!TextUtils.isEmpty(refreshedUrl)) {
                    // The original header string is set as the new headers together with the new
                    // URL. A failed fetch is logged and the request keeps its current URL.
                    callbackInfo.setNewRequetsHeader(callbackInfo.getRequestHeader());
                    callbackInfo.setNewRequestUrl(refreshedUrl);
                }
            } catch (NetException e) {
                Logger.logError(this, e, requestUrl + " refresh failed");
            }
        }
    }

    /**
     * 预解析域名
     */
    private void preResolveHost(FFMPEGHttpCallbackInfo callbackInfo) {
        // Each early return skips pre-resolution: strategy 82 or 83 off, no info, strategy 46
        // together with either 84 or an https URL, the engine doing its own DNS under 39, or a
        // null media id.
        if (!StrategyRegistry.isEnabled(82)) {
            return;
        }
        if (!StrategyRegistry.isEnabled(83)) {
            return;
        }
        if (callbackInfo == null) {
            return;
        }
        if (StrategyRegistry.isEnabled(46)) {
            if (StrategyRegistry.isEnabled(84)) {
                return;
            }
            String requestUrl = callbackInfo.getRequestUrl();
            if (!TextUtils.isEmpty(requestUrl) && requestUrl.startsWith("https")) {
                return;
            }
        }
        // 引擎自身支持域名解析回调时不再预解析
        if (StrategyRegistry.isEnabled(39) && callbackInfo.getEngineSupportsDnsCallback()) {
            return;
        }
        String id = getMediaId(callbackInfo);
        if (id == null) {
            return;
        }
        HttpDnsHook.resolveForRequest(id, getSpanId(callbackInfo), callbackInfo);
    }

    /**
     * 请求头添加日志header
     */
    private void addLogHeaders(FFMPEGHttpCallbackInfo callbackInfo) {
        // Starts from the current header string (the new one if set, else the original); a null
        // parse result starts an empty ordered map.
        Map<String, String> headers = HeaderUtils.parseHeaders(getRequestHeaders(callbackInfo));
        if (headers == null) {
            headers = new LinkedHashMap<>();
        }
        String id = getMediaId(callbackInfo);
        String network = NetUtils2.getNetworkTypeName();
        // The User-Agent becomes the app agent plus "_" and the network name, so agent A on
        // network N gives A_N. With strategies 45 and 46 on, the request's existing agent is
        // appended after a space.
        StringBuilder userAgent = new StringBuilder();
        userAgent.append(NetUtils2.getUserAgent());
        userAgent.append("_");
        userAgent.append(network);
        if (StrategyRegistry.isEnabled(45) && StrategyRegistry.isEnabled(46)) {
            String originalUserAgent = headers.get("User-Agent");
            if (!TextUtils.isEmpty(originalUserAgent)) {
                userAgent.append(" ");
                userAgent.append(originalUserAgent);
            }
        }
        String videoType = getVideoType(callbackInfo.getCacheType());
        String sessionId = RecorderRegistry.getSessionId(id);
        // X-Log-Uid is read from string strategy 88.
        headers.put("X-Log-Uid", StrategyRegistry.getStringValue(88));
        headers.put("X-Log-Oid", id);
        headers.put("X-Log-Network", network);
        headers.put("X-Log-VideoType", videoType);
        // A session id from the recorder wins. Otherwise an existing X-Log-SessionId header is
        // kept, and a fresh id is created only when neither exists.
        if (!TextUtils.isEmpty(sessionId)) {
            headers.put("X-Log-SessionId", sessionId);
        }
        if (!headers.containsKey("X-Log-SessionId")) {
            headers.put("X-Log-SessionId", RecorderRegistry.createSessionId());
        }
        headers.put("User-Agent", userAgent.toString());
        String headerString = HeaderUtils.buildHeaders(headers);
        if (headerString != null) {
            callbackInfo.setNewRequetsHeader(headerString);
        }
    }

    /**
     * 请求头
     */
    private boolean amendHeaders(FFMPEGHttpCallbackInfo callbackInfo) {
        // Only when the source processor returns headers and also rewrites the URL are those
        // headers merged over the current ones, replacing same-named keys, and the proxy URL set.
        // Returns whether that happened.
        String url = getPlayUrl(callbackInfo);
        HashMap<String, String> proxyHeaders = SourceHelper.getSourceProcessor().getHeaders(url);
        boolean amended = false;
        if (proxyHeaders != null && !proxyHeaders.isEmpty()) {
            String proxyUrl = SourceHelper.getSourceProcessor().processUrl(url);
            if (!TextUtils.equals(proxyUrl, url)) {
                Map<String, String> headers = HeaderUtils.parseHeaders(getRequestHeaders(callbackInfo));
                if (headers == null) {
                    headers = new LinkedHashMap<>();
                }
                headers.putAll(proxyHeaders);
                String headerString = HeaderUtils.buildHeaders(headers);
                if (!TextUtils.isEmpty(headerString)) {
                    callbackInfo.setNewRequetsHeader(headerString);
                }
                callbackInfo.setNewRequestUrl(proxyUrl);
                amended = true;
            }
        }
        // The debug dump prints the final URL and headers whether or not anything was amended.
        if (PlayerManager.getInstance().getDebug()) {
            Logger.logDebug(logTag, "amendHeaderInfoForPlayVideo print ProxyUrlLocationInfo##################################");
            Logger.logDebug(logTag, "amendHeaderInfoForPlayVideo info() = " + callbackInfo.getNewRequestUrl());
            Logger.logDebug(logTag, "headers = [" + callbackInfo.getNewRequestHeader() + "\n + ]");
            Logger.logDebug(logTag, "key = " + callbackInfo.getRequestKey());
        }
        return amended;
    }

    /**
     * The media id is the part of userInfo before the first comma, so "123,abc" gives "123". Null
     * info or empty userInfo give "".
     */
    private String getMediaId(FFMPEGHttpCallbackInfo callbackInfo) {
        String userInfo = callbackInfo != null ? callbackInfo.getUserInfo() : null;
        if (!TextUtils.isEmpty(userInfo)) {
            String[] parts = userInfo.split(",");
            if (parts.length > 0) {
                return parts[0];
            }
        }
        return "";
    }

    private String getMediaIdFromDns(FFMPEGHttpDnsCallbackInfo callbackInfo) {
        String userInfo = callbackInfo.getUserInfo();
        if (!TextUtils.isEmpty(userInfo)) {
            String[] parts = userInfo.split(",");
            if (parts.length > 0) {
                return parts[0];
            }
        }
        return "";
    }

    /**
     * Reads the span id only with strategy 32 on and only for cache type 1, from the Span-Id entry
     * of the original, unrewritten request headers; otherwise returns null.
     */
    private static String getSpanId(FFMPEGHttpCallbackInfo callbackInfo) {
        if (!StrategyRegistry.isEnabled(32)) {
            return null;
        }
        String spanId = null;
        if (callbackInfo.getCacheType() == 1 && callbackInfo.getRequestHeader() != null) {
            Map<String, String> headers = HeaderUtils.parseHeaders(callbackInfo.getRequestHeader());
            if (headers != null) {
                spanId = headers.get("Span-Id");
            }
        }
        return spanId;
    }

    /**
     * Prefers the rewritten URL unless it is null or empty.
     */
    private String getPlayUrl(FFMPEGHttpCallbackInfo callbackInfo) {
        String newRequestUrl = callbackInfo.getNewRequestUrl();
        if (!TextUtils.isEmpty(newRequestUrl)) {
            return newRequestUrl;
        }
        return callbackInfo.getRequestUrl();
    }

    /**
     * Unlike getPlayUrl, an empty rewritten header string still wins here; only null falls back to
     * the original.
     */
    private String getRequestHeaders(FFMPEGHttpCallbackInfo callbackInfo) {
        String newRequestHeader = callbackInfo.getNewRequestHeader();
        if (newRequestHeader != null) {
            return newRequestHeader;
        }
        return callbackInfo.getRequestHeader();
    }

    /**
     * Sends a local broadcast to in-app receivers; it is skipped when the id or the URL is empty.
     */
    private static void sendRequestBroadcast(String id, String url) {
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(url)) {
            Intent intent = new Intent("ACTION_request_video");
            intent.putExtra("EXTRA_media_id", id);
            intent.putExtra("EXTRA_url", url);
            LocalBroadcastManager.getInstance(PlayerManager.getInstance().getContext()).sendBroadcast(intent);
        }
    }

    /**
     * Gives the X-Log-VideoType value for a cache type; any other type gives null.
     */
    private String getVideoType(int cacheType) {
        switch (cacheType) {
            case 1:
                return "videoplay";
            case 2:
                return "prefetch";
            case 3:
                return "download";
            default:
                return null;
        }
    }

}
