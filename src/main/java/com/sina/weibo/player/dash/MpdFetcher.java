/*
 * Builds and sends the batch playback-manifest request for one or more media ids and returns the
 * parsed JSON. fetch runs requestBatch on ThreadPools inside a FutureTask when a positive timeout
 * is set and switch 57 is off, then waits at most timeoutMs. Otherwise it calls requestBatch
 * directly on the caller's thread. requestBatch turns FetchParams into query and form parameters
 * and passes the response body to DashUtils.parseMediaList with the requested protocol. readFile
 * loads a UTF-8 file into one string.
 */
package com.sina.weibo.player.dash;

import android.text.TextUtils;

import com.sina.weibo.player.client.ClientConfig;
import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.net.NetException;
import com.sina.weibo.player.net.NetRequest;
import com.sina.weibo.player.play.VideoResolver;
import com.sina.weibo.player.utils.Logger;
import com.sina.weibo.player.utils.StringUtils;
import com.sina.weibo.player.utils.ThreadPools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONObject;

/**
 * Dash视频基本信息（mpd manifest）请求类。
 */
public final class MpdFetcher {

    /**
     * Log tag, also used by MpdLoader's preload task.
     */
    final static String TAG = MpdFetcher.class.getSimpleName();

    /**
     * 请求参数。
     */
    public static class FetchParams {
        /**
         * Raw app state; requestBatch maps it through ClientConfig.getCacheType and sends
         * client_cache_type only when that result is non-null.
         */
        String cacheType;
        /**
         * Sent as client_info whenever it is non-null, even if empty.
         */
        String clientInfo;
        String clientKey;
        String protocol;
        VideoResolver.ResolveType resolveType;
        /**
         * Zero or less skips the timed wait in fetch.
         */
        long timeoutMs;
        boolean strategyChanged;
    }

    /**
     * 请求单个视频的mpd清单文件。
     *
     * @throws NetException
     * @throws TimeoutException
     */
    public static JSONObject fetch(String mediaId, FetchParams params) throws NetException, TimeoutException {
        // Wraps the single id in a one-element list so both overloads share one request path.
        List<String> mediaIds = new ArrayList<>(1);
        mediaIds.add(mediaId);
        return fetch(mediaIds, params);
    }

    /**
     * 请求多个视频的mpd清单文件。
     *
     * @throws NetException
     * @throws TimeoutException
     */
    public static JSONObject fetch(final List<String> mediaIds, final FetchParams params) throws NetException, TimeoutException {
        final long wait = params.timeoutMs;
        // Timed path only; switch 57 forces the direct call with no bound on the wait.
        if (wait > 0 && !StrategyRegistry.isEnabled(57)) {
            try {
                FutureTask<JSONObject> task = new FutureTask<>(new Callable<JSONObject>() {
                    @Override
                    public JSONObject call() throws NetException {
                        return requestBatch(mediaIds, params);
                    }
                });
                ThreadPools.execute(task);
                // When the wait elapses, task.get throws TimeoutException to the caller while the
                // task itself keeps running in the pool.
                return task.get(wait, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Logger.logError(TAG, e, "mpd load interrupted");
                // Restores the interrupt flag cleared by catching, then falls through to return
                // null.
                Thread.currentThread().interrupt();
            } catch (ExecutionException e) {
                Throwable ex = e.getCause();
                // Only a NetException cause is rethrown; any other failure inside requestBatch
                // ends as a null result.
                if (ex instanceof NetException) {
                    throw (NetException) ex;
                }
            }
            return null;
        } else {
            return requestBatch(mediaIds, params);
        }
    }

    /**
     * 批量提交请求，没有超时机制。
     */
    public static JSONObject requestBatch(List<String> mediaIds, FetchParams params) throws NetException {
        String protocol = params.protocol;
        // A missing protocol or id list yields null without a network call.
        if (TextUtils.isEmpty(protocol) || mediaIds == null) {
            return null;
        }
        // Ids go out comma-joined, e.g. ["a","b"] becomes "a,b".
        String concatMediaIds = StringUtils.join(',', mediaIds);
        NetRequest request = new NetRequest<JSONObject>()
                .setUrl("https://api.example/2/", "!/multimedia/playback/batch_get")
                .addParam("media_ids", concatMediaIds)
                .addParam("protocols", protocol);

        // For "general" requests, types=video is added as well.
        if ("general".equals(protocol)) {
            request.addParam("types", "video");
        }

        if (params.clientInfo != null) {
            request.addParam("client_info", params.clientInfo);
        }
        if (!TextUtils.isEmpty(params.clientKey)) {
            request.addParam("client_key", params.clientKey);
        }
        request.addParam("supported_mode", "p60");
        // member is 1 when switch 71 is on, otherwise 0.
        request.addParam("member", StrategyRegistry.isEnabled(71) ? 1 : 0);
        String cacheType = ClientConfig.getCacheType(params.cacheType);
        if (cacheType != null) {
            request.addParam("client_cache_type", cacheType);
        }
        // These two go as form parameters, unlike the query parameters added above.
        request.addFormParam("strategy_changed", params.strategyChanged);
        request.addFormParam("resolve_type", params.resolveType);
        request.setParser(new NetRequest.ResponseParser() {
            @Override
            public Object parse(String response) {
                return parseResult(response);
            }

            // Parses with the protocol taken from params, so the shape of the returned JSON
            // follows the requested protocol.
            public JSONObject parseResult(String data) {
                return DashUtils.parseMediaList(data, protocol);
            }
        });
        // 提交请求
        return (JSONObject) request.execute();
    }

    /**
     * 读取文件
     */
    public static String readFile(String path) throws IOException {
        // An empty path or a missing file gives null rather than an exception.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        File file = new File(path);
        if (!file.exists()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file), "utf-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are appended without their separators, so line breaks are dropped from the
                // result.
                sb.append(line);
            }
        } catch (UnsupportedEncodingException | FileNotFoundException e) {
            // Encoding and open failures are rewrapped so callers only ever see IOException.
            throw new IOException(e);
        } finally {
            if (reader != null) {
                try {
                    // Close errors are ignored so they cannot replace the read result or an
                    // earlier exception.
                    reader.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        return sb.toString();
    }
}
