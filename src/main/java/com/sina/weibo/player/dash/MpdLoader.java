/*
 * Resolves playback manifests (mpd) for videos, preferring an unexpired copy on disk, and
 * prefetches manifests for queued videos in batches. resolve runs on the caller's thread. It
 * checks the disk cache, then the shared ErrorCache, then fetches through MpdFetcher. It saves the
 * response with DashMpdCache and reads the saved file back into an MpdInfo, filling ResolveInfo
 * with cache, timing and error details along the way. Preloading is driven by a main-looper
 * Handler: message 1 queues videos, 2 drops one and 3 triggers a dispatch. dispatchPreload packs
 * same-protocol ids into one PreloadTask and starts no new one while the last is running. When a
 * task finishes it posts message 3, so the next batch follows. pendingList is changed only from
 * these handler messages.
 */
package com.sina.weibo.player.dash;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sina.weibo.player.client.ClientCapability;
import com.sina.weibo.player.client.ClientConfig;
import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.logger2.model.ResolveInfo;
import com.sina.weibo.player.logger2.monitor.AppStateUtil;
import com.sina.weibo.player.model.MpdInfo;
import com.sina.weibo.player.model.PlayParams;
import com.sina.weibo.player.model.TaggedValue;
import com.sina.weibo.player.net.NetException;
import com.sina.weibo.player.play.VideoResolver;
import com.sina.weibo.player.strategy.VideoStrategySwitcher;
import com.sina.weibo.player.strategy.VideoStrategyUtils;
import com.sina.weibo.player.utils.Logger;
import com.sina.weibo.player.utils.ThreadPools;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Dash视频基本信息（mpd manifest）加载类。
 * 如果存在本地缓存，则优先使用本地数据。
 * 支持多条待缓存列表申请，自动打包。
 * 同时只允许提交一组预加载请求。
 */
public class MpdLoader {

    /**
     * Created lazily by getInstance.
     */
    private static MpdLoader instance;

    /**
     * Last submitted batch; dispatchPreload checks it so a second batch is not started while this
     * one runs.
     */
    private AsyncTask preloadTask;
    /**
     * Videos waiting for preload; entries leave when batched, when found invalid, or when resolve
     * asks for their removal via message 2.
     */
    private List<TaggedValue> pendingList = new LinkedList<>();

    /**
     * Bound to the main looper, so all three messages and the list changes they make run on the
     * main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3: {
                    // 提交预加载
                    dispatchPreload();
                    break;
                }
                case 1: {
                    // 添加待预加载视频
                    List<TaggedValue> videos = (List<TaggedValue>) msg.obj;
                    if (videos != null) {
                        for (TaggedValue video : videos) {
                            addPending(video);
                        }
                        // Dispatches once after the whole list is added, not once per video.
                        dispatchPreload();
                    }
                    break;
                }
                case 2: {
                    // 从待预加载列表移除
                    String mediaId = (String) msg.obj;
                    removePending(mediaId);
                    break;
                }
            }
        }
    };

    /**
     * Shared with PreloadTask, which records batch failures here through getInstance().
     */
    private ErrorCache errorCache = new ErrorCache();

    /**
     * Checks once without the lock, then again under the class lock before creating the instance.
     */
    public static MpdLoader getInstance() {
        if (instance == null) {
            synchronized (MpdLoader.class) {
                if (instance == null) {
                    instance = new MpdLoader();
                }
            }
        }
        return instance;
    }

    private MpdLoader() {
    }

    /**
     * 将mediaId先从预加载队列移除，完成真正的播放下载。
     */
    private void postRemovePending(String mediaId) {
        // Sent to the front of the queue so the removal is handled ahead of messages already
        // waiting, such as a dispatch.
        if (handler != null) {
            Message msg = handler.obtainMessage(2);
            msg.obj = mediaId;
            handler.sendMessageAtFrontOfQueue(msg);
        }
    }

    /**
     * 请求单个视频的mpd清单文件。
     * 存在有效的本地缓存时，从本地文件中读取。
     *
     * @return mpd信息；失败时为空。
     */
    public MpdInfo resolve(VideoResolver.ResolveType resolveType, final TaggedValue video, PlayParams playParams, ResolveInfo finalRes) {
        // A null video, an empty id or no supported protocol returns null without touching
        // ResolveInfo.
        if (video == null) {
            return null;
        }
        final String mediaId = video.value;
        final String protocol = MpdUtils.resolveSupportProtocol(video);
        if (TextUtils.isEmpty(mediaId) || TextUtils.isEmpty(protocol)) {
            return null;
        }

        // 将队列请求的视频从预加载列表中去除
        postRemovePending(mediaId);
        MpdInfo mpdInfo = null;
        final String protocolDash = "dash";
        // A ResolveInfo passed in by the caller is filled in place; otherwise a local one is used
        // and its details are discarded.
        ResolveInfo resolveInfo = finalRes;
        if(resolveInfo == null) {
            resolveInfo = new ResolveInfo();
        }
        resolveInfo.manifestProtocol = protocol;
        String clientKey = resolveClientKey(playParams);

        String stateInfo = AppStateUtil.getStateInfo();
        // The raw stateInfo goes into FetchParams, while the mapped cacheType goes into the cache
        // key; both come from this one state read.
        String cacheType = ClientConfig.getCacheType(stateInfo);

        //保存mpd缓存数据，需要将策略json放入文件名中。
        String mpdCacheExt = null;
        // With switch 15 on, the strategy string becomes part of the cache key, so after a
        // strategy change the old file is not found.
        if (StrategyRegistry.isEnabled(15)) {
            mpdCacheExt = VideoStrategyUtils.getStrategyString();
        }
        //mpd缓存key
        String mpdCacheKey = DashMpdCache.buildCacheKey(mediaId, protocol, clientKey, cacheType, mpdCacheExt);

        //检测是否配置vs策略，对已解析过的协议，请求一次vs
        boolean hasVsRequest = false;
        // When a current strategy domain exists for a protocol already resolved, the cached copy
        // is bypassed and the request is flagged strategyChanged.
        if (StrategyRegistry.isEnabled(15)
                && VideoStrategyUtils.hasResolvedProtocol(video)) {
            String strategyChangeReason = VideoStrategyUtils.getCurrentDomain();
            if (strategyChangeReason != null) {
                hasVsRequest = true;
            }
            resolveInfo.strategyChangeReason = strategyChangeReason;
        }

        //尝试读取已保存的mpd，在vs通道策略切换时，重新拉取。
        if (!hasVsRequest) {
            try {
                mpdInfo = loadCachedMpd(protocol, mpdCacheKey);
            } catch (IOException e) {
                resolveInfo.manifestLoadErrorCode = 7003;
                resolveInfo.manifestLoadErrorMsg = e.getMessage();
                Logger.logError(this, e, "load cached mpd failed");
            } catch (JSONException e) {
                resolveInfo.manifestLoadErrorCode = 9102;
                resolveInfo.manifestLoadErrorMsg = e.getMessage();
                Logger.logError(this, e, "load cached mpd failed");
            }
            if (mpdInfo != null) {
                // "1" marks a cache hit; "0" below marks a network load.
                resolveInfo.manifestCacheType = String.valueOf(1);
                resolveInfo.report = mpdInfo.report;
                return mpdInfo;
            }
        }
        resolveInfo.manifestCacheType = String.valueOf(0);

        // error cache
        if (!StrategyRegistry.isEnabled(72)) {
            boolean recentError = errorCache.isRecentError(mediaId);
            if (recentError) {
                // 前段时间有错误，不再反复请求
                resolveInfo.manifestLoadErrorSkipped = true;
                resolveInfo.manifestLoadErrorCode = -20006;
                resolveInfo.manifestLoadErrorMsg = "manifest error skip";
                Logger.logDebug(this, "skip fetch mpd for error");
                return null;
            }
        }

        //VS策略类型
        String vsStrategyType = null;
        if (StrategyRegistry.isEnabled(15)) {
            //vs字符串
            vsStrategyType = VideoStrategyUtils.requestStrategy();
        }

        // fetch new one
        long timeout = ClientConfig.getHttpTimeout();
        JSONObject response = null;

        long httpStart = System.currentTimeMillis();
        try {
            MpdFetcher.FetchParams fetchParams = new MpdFetcher.FetchParams();
            fetchParams.resolveType = resolveType;
            fetchParams.protocol = protocol;
            fetchParams.clientKey = clientKey;
            fetchParams.clientInfo = vsStrategyType;
            fetchParams.cacheType = stateInfo;
            fetchParams.timeoutMs = timeout;
            fetchParams.strategyChanged = hasVsRequest;
            response = MpdFetcher.fetch(mediaId, fetchParams);
        } catch (NetException e) {
            if (!StrategyRegistry.isEnabled(72)) {
                errorCache.record(mediaId, e);        // 记录错误
            }
            resolveInfo.manifestLoadErrorCode = e.errorCode;
            resolveInfo.manifestLoadErrorMsg = e.errorMessage;
            Logger.logError(this, e, "fetch mpd failed");
        } catch (TimeoutException e) {
            if (!StrategyRegistry.isEnabled(72)) {
                errorCache.record(mediaId, e);        // 记录错误
            }
            resolveInfo.manifestLoadErrorCode = 8012;
            resolveInfo.manifestLoadErrorMsg = "load mpd timeout: " + timeout;
            Logger.logError(this, e, "fetch mpd timeout");
        }
        long httpEnd = System.currentTimeMillis();
        // Measured around the whole fetch call, including failed or timed-out attempts.
        resolveInfo.manifestNetFetchDuration = httpEnd - httpStart;

        //下载mpd失败，返回即可
        if (response == null) {
            return null;
        }

        // The report value is taken only if this id appears as a valid item in the response list;
        // otherwise it is 0.
        final int report = getReport(response, mediaId);
        resolveInfo.report = report;
        //解析vs策略
        hasVsRequest = false;
        if (StrategyRegistry.isEnabled(15)) {
            // The response may switch the strategy; when it does, the cache key is rebuilt so the
            // file is saved under the new strategy string.
            hasVsRequest = VideoStrategySwitcher.getInstance().onManifestResponse(response);
            if(hasVsRequest){
                mpdCacheExt = VideoStrategyUtils.getStrategyString();
                mpdCacheKey = DashMpdCache.buildCacheKey(mediaId, protocol, clientKey, cacheType, mpdCacheExt);
            }
            resolveInfo.strategyChanged = hasVsRequest;
        }

        //保存响应mpd,
        String mpdCachePath = null;
        try {
            // A save failure or an empty path ends the call with null.
            mpdCachePath = DashMpdCache.saveMediaMpd(response, mediaId, mpdCacheKey);
        } catch (IOException e) {
            resolveInfo.manifestLoadErrorCode = 7003;
            resolveInfo.manifestLoadErrorMsg =  "save mpd failed";
            Logger.logError(this, e, "save mpd failed");
        }
        if (TextUtils.isEmpty(mpdCachePath)) {
            return null;
        }

        // Converted to a file URI string, e.g. /data/x.mpd becomes file:/data/x.mpd.
        String localPath = new File(mpdCachePath).toURI().toString();
        String content = null;

        // Only dash manifests are checked for a video track, and only when switch 47 or 46 is on.
        final boolean isCheckMpd = protocolDash.equals(protocol) &&
                (StrategyRegistry.isEnabled(47) || StrategyRegistry.isEnabled(46));
        if (isCheckMpd) {
            // 检测mpd的存在视频轨道类型
            boolean hasVideo = DashUtils.hasVideoTrack(localPath);
            if (!hasVideo) {
                // mpd不存在video类型
                Logger.logWarn(this, "read mpd failed", "dash manifest no video track!");

                resolveInfo.manifestLoadErrorCode = -20007;
                resolveInfo.manifestLoadErrorMsg = "dash manifest no video track";
                //添加到最近错误，避免反复请求.
                errorCache.record(mediaId, new IOException("Dash manifest no video track"));
                return null;
            }
        }

        // read from local .mpd
        mpdInfo = new MpdInfo();
        mpdInfo.protocol = protocol;
        mpdInfo.report = report;
        mpdInfo.localPath = localPath;
        try {
            // Content is read back from the saved file rather than taken from the response, so it
            // matches what localPath points to.
            content = MpdFetcher.readFile(mpdCachePath);
            mpdInfo.content = content;
        } catch (IOException e) {
            resolveInfo.manifestLoadErrorCode = 7003;
            resolveInfo.manifestLoadErrorMsg =  "read mpd failed";
            Logger.logError(this, e, "read mpd failed");
            // A read failure discards the whole result even though the file was saved.
            mpdInfo = null;
        }

        return mpdInfo;
    }


    //===============================解析实体信息================================
    //客户端标识。
    private static String resolveClientKey(PlayParams playParams) {
        // The device's client key is preferred; a missing or empty one falls back to
        // ClientCapability.getClientKey().
        String clientKey = null;
        if (playParams != null && playParams.device != null) {
            clientKey = playParams.device.clientKey();
            if (TextUtils.isEmpty(clientKey)) {
                clientKey = null;
            }
        }
        if (clientKey == null) {
            clientKey = ClientCapability.getClientKey();
        }
        return clientKey;
    }

    /**
     * Once the id matches a valid item, returns the top-level report value, not one from the item;
     * returns 0 when there is no match.
     */
    private int getReport(JSONObject json, String mediaId) {
        if (json != null && !TextUtils.isEmpty(mediaId)) {
            JSONArray list = json.optJSONArray("list");
            if (list != null) {
                int length = list.length();
                for (int i = 0; i < length; i++) {
                    JSONObject item = list.optJSONObject(i);
                    if (DashUtils.isValidItem(item)) {
                        String itemMediaId = item.optString("media_id");
                        if (mediaId.equals(itemMediaId)) {
                            return json.optInt("report");
                        }
                    }
                }
            }
        }
        return 0;
    }

    //按缓存key读取单个视频已保存的mpd
    private MpdInfo loadCachedMpd(String protocol, String cacheKey) throws IOException, JSONException {
        // A cached file is used only while its expire_time is later than now; a missing
        // expire_time reads as 0 and so counts as expired.
        String path = DashMpdCache.getCachedMpdPath(cacheKey);
        if (!TextUtils.isEmpty(path)) {
            String content = MpdFetcher.readFile(path);
            if (!TextUtils.isEmpty(content)) {
                // Content that is not valid JSON throws JSONException, which resolve records as
                // code 9102.
                JSONObject json = new JSONObject(content);
                // 有效过期时间
                long expire = json.optLong("expire_time");
                long current = System.currentTimeMillis();
                if (expire > current) {
                    // use
                    Logger.logDebug(this, "use mpd cache");
                    MpdInfo mpdInfo = new MpdInfo();
                    mpdInfo.protocol = protocol;
                    mpdInfo.report = json.optInt("report");
                    mpdInfo.content = content;
                    mpdInfo.localPath = new File(path).toURI().toString();
                    return mpdInfo;
                } else {
                    // expired
                    Logger.logWarn(this, "mpd expired!");
                }
            }
        }
        return null;
    }

    //==========================预加载处理====================================
    private void addPending(TaggedValue video) {
        // With switch 15 on, only videos for which a strategy is required are queued, and the rest
        // are dropped with a debug log; with it off, every non-null video is queued.
        if (video != null) {
            boolean ignorePreload = true;
            if (StrategyRegistry.isEnabled(15)) {
                if (VideoStrategyUtils.isStrategyRequired(video)) {
                    ignorePreload = false;
                    pendingList.add(video);
                }
            } else {
                ignorePreload = false;
                pendingList.add(video);
            }
            if (ignorePreload) {
                Logger.logDebug(this, "prefetch VideoStrategy ignored");
            }
        }
    }

    private void removePending(String mediaId) {
        // Removes every entry with this id, not just the first one.
        if (!TextUtils.isEmpty(mediaId) && pendingList != null) {
            for (Iterator<TaggedValue> it = pendingList.iterator(); it.hasNext(); ) {
                TaggedValue item = it.next();
                if (item != null && TextUtils.equals(mediaId, item.value)) {
                    // contains video
                    it.remove();
                    Logger.logVerbose(this, "remove from pending list", mediaId);
                }
            }
        }
    }

    //提交预请求
    private void dispatchPreload() {
        // Only one batch is in flight at a time; once the task has finished, the next dispatch can
        // go ahead.
        if (preloadTask != null && preloadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // 有正在加载的请求
            Logger.logDebug(this, "loading in progress");
            return;
        }
        if (pendingList == null || pendingList.isEmpty()) {
            // 没有请求数据
            return;
        }
        // The first supported protocol fixes the batch protocol; later entries with another
        // protocol stay queued for a later batch.
        String protocolStr = null;     // 预期同类型视频
        List<String> mediaIds = new ArrayList<>(10);
        for (Iterator<TaggedValue> it = pendingList.iterator(); it.hasNext(); ) {
            // Collection stops once more than 20 ids are gathered; the remaining entries wait for
            // the next dispatch.
            if (mediaIds.size() > 20) {
                break;
            }
            TaggedValue video = it.next();
            if (video == null) {
                it.remove();
                continue;
            }
            // Entries lacking a key or an id are discarded for good.
            if (TextUtils.isEmpty(video.key) || TextUtils.isEmpty(video.value)) {
                it.remove();
                continue;
            }
            String protocol = MpdUtils.resolveSupportProtocol(video);
            if (TextUtils.isEmpty(protocol)) {
                // 不支持的格式
                it.remove();
                continue;
            }
            if (protocolStr != null && !TextUtils.equals(protocolStr, protocol)) {
                // 类型不一致
                continue;
            }
            // Accepted entries leave the queue; a failed batch does not put them back, though its
            // ids are recorded in the error cache.
            mediaIds.add(video.value);
            it.remove();
            protocolStr = protocol;
        }
        // Arguments go in the order preloadMpd reads them, protocol first and then the id list. If
        // every entry was discarded, the list is empty and preloadMpd simply returns false.
        preloadTask = new PreloadTask(this);
        ThreadPools.executeTask(preloadTask, protocolStr, mediaIds);

        Logger.logDebug(this, "assemble, protocol: " + protocolStr + ", size: " + mediaIds.size());
    }


    // == 异步加载任务 ==
    private static class PreloadTask extends AsyncTask {
        /**
         * Weak so a pending task does not keep the loader alive.
         */
        private WeakReference<MpdLoader> ownerRef;

        @Override
        protected Object doInBackground(Object[] params) {
            return preloadMpd(params);
        }

        @Override
        protected void onPostExecute(Object result) {
            // Success and failure lead to the same step: notifyFinished ignores the value and
            // always posts message 3.
            notifyFinished((Boolean) result);
        }

        public PreloadTask(MpdLoader owner) {
            this.ownerRef = new WeakReference<>(owner);
        }

        protected Boolean preloadMpd(Object... params) {
            // Expects exactly the two arguments passed by dispatchPreload.
            if (params == null || params.length != 2) {
                return false;
            }
            String protocol = (String) params[0];
            List<String> mediaIds = (List<String>) params[1];
            if (TextUtils.isEmpty(protocol) || mediaIds == null || mediaIds.isEmpty()) {
                return false;
            }
            String vsStrategyType = null;
            String vsStrategyMpdName = null;
            boolean hasVsRequest = false;
            // With switch 15 on, preloading goes ahead only when
            // VideoStrategyUtils.isSwitchDisabled() is true; otherwise the batch is dropped.
            if (StrategyRegistry.isEnabled(15)) {
                if (VideoStrategyUtils.isSwitchDisabled()) {
                    String strategyChangeReason = VideoStrategyUtils.getCurrentDomain();
                    if (strategyChangeReason != null) {
                        hasVsRequest = true;
                    }
                    vsStrategyType = VideoStrategyUtils.requestStrategy();
                } else {
                    Logger.logDebug(this, "prefetch VideoStrategy ignored");
                    return false;
                }
            }
            // There are no PlayParams here, so the key comes from ClientCapability.
            String clientKey = MpdLoader.resolveClientKey(null);
            long timeout = ClientConfig.getHttpTimeout();
            String stateInfo = AppStateUtil.getStateInfo();
            String cacheType = ClientConfig.getCacheType(stateInfo);
            JSONObject response;
            try {
                MpdFetcher.FetchParams fetchParams = new MpdFetcher.FetchParams();
                fetchParams.protocol = protocol;
                fetchParams.clientKey = clientKey;
                fetchParams.clientInfo = vsStrategyType;
                fetchParams.cacheType = stateInfo;
                fetchParams.timeoutMs = timeout;
                fetchParams.strategyChanged = hasVsRequest;
                response = MpdFetcher.fetch(mediaIds, fetchParams);
            } catch (NetException | TimeoutException e) {
                // 写入最近错误
                MpdLoader.getInstance().errorCache.recordAll(mediaIds, e);
                Logger.logError(MpdFetcher.TAG, e, "preload mpd failed");
                return false;
            }

            if (StrategyRegistry.isEnabled(15)) {
                // The strategy string is read after the response is applied, so the files are
                // named with the strategy in effect afterwards.
                VideoStrategySwitcher.getInstance().onManifestResponse(response);
                vsStrategyMpdName = VideoStrategyUtils.getStrategyString();
            }

            try {
                // 写入本地缓存
                return DashMpdCache.isAllCached(response, protocol, clientKey, cacheType, vsStrategyMpdName);
            } catch (IOException e) {
                Logger.logError(MpdFetcher.TAG, e, "preload save mpd failed");
            }
            return false;
        }

        protected void notifyFinished(Boolean success) {
            MpdLoader owner = ownerRef.get();
            // Posts message 3 so dispatchPreload runs again on the main thread and sends the next
            // batch.
            if (owner != null && owner.handler != null) {
                owner.handler.sendEmptyMessage(3);
            }
        }
    }
}
