/*
 * Prefetches a batch of feed videos in the background. Cover images go into the image loader's
 * disk cache, and the start of each playable stream becomes a player cache task. prefetchVideos
 * queues one job on a shared pool; the job runs only on Wi-Fi with a cache root set. It resolves
 * each video to a track, turns the tracks into WBCacheTaskInfo entries and hands them to
 * CacheManager. Unfinished tasks from earlier batches whose keys are not in the new batch are
 * destroyed first.
 */
package com.weibo.planetvideo.utils;

import android.text.TextUtils;

import com.sina.weibo.traceid.TraceIdGenerator;
import com.sina.weibo.player.cache.CacheKeys;
import com.sina.weibo.player.cache.CacheManager;
import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.dash.DashUtils;
import com.sina.weibo.player.model.PlayParams;
import com.sina.weibo.player.model.TaggedValue;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.net.NetException;
import com.sina.weibo.player.play.PlayParamsHelper;
import com.sina.weibo.player.play.VideoResolver;
import com.sina.weibo.player.play.VideoTrackSelector;
import com.sina.weibo.player.strategy.HeaderUtils;
import com.sina.weibo.player.strategy.VideoStrategyUtils;
import com.sina.weibo.player.utils.AntiLeechUtils;
import com.sina.weibo.threadpool.ThreadPoolManager;
import com.sina.weibo.utils.AppLog;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.utils.NetUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import tv.danmaku.ijk.media.player.cache.WBCacheTaskInfo;
import tv.danmaku.ijk.media.player.streamadaptor.StreamTrack;

public class VideoPrefetcher {

    private static String TAG = VideoPrefetcher.class.getSimpleName();
    /**
     * Created on the first prefetchVideos call and reused for every later batch.
     */
    private static ExecutorService prefetchExecutor;
    private static VideoPrefetcher sInstance;

    private VideoPrefetcher() {
    }

    public static VideoPrefetcher getInstance() {
        if (sInstance == null) {
            synchronized (VideoPrefetcher.class) {
                if (sInstance == null) {
                    sInstance = new VideoPrefetcher();
                }
            }
        }
        return sInstance;
    }

    public void prefetchVideos(final List<VideoInfo> videos, final PlayParams playParams) {
        if (videos == null || videos.isEmpty()) {
            return;
        }
        // Null params fall back to a default set from PlayParamsHelper. The videos list is passed
        // as given and is read later on the pool thread.
        final PlayParams taskParams = playParams == null ? PlayParamsHelper.createPlayParams("default", "30000472") :  playParams;
        if (prefetchExecutor == null) {
            prefetchExecutor = ThreadPoolManager.getInstance().createThreadPool("VideoPrefetch");
        }
        prefetchExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The network and cache checks run on the worker thread when the job starts, not
                // when the batch is queued.
                if (canPrefetch()) {
                    doPrefetch(videos, taskParams);
                }
            }

        });
    }

    /**
     * Requires Wi-Fi and a non-empty cache root from CacheManager; if either is missing, the whole
     * batch is skipped, covers included.
     */
    private boolean canPrefetch() {
        if (!NetUtils.isWifiConnected(BaseApp.getApp())) {
            return false;
        }
        String cacheRoot = CacheManager.getInstance().getCacheRoot();
        if (TextUtils.isEmpty(cacheRoot)) {
            return false;
        }
        return true;
    }

    private void doPrefetch(List<VideoInfo> videos, PlayParams playParams) {
        if (videos == null || videos.isEmpty())
            return;
        preloadCovers(videos);
        updateCacheTasks(videos, playParams);
    }

    private void preloadCovers(List<VideoInfo> videos) {
        if (videos == null || videos.isEmpty()) {
            return;
        }
        for (VideoInfo info : videos) {
            if (info == null || info.getCover() == null || TextUtils.isEmpty(info.getCover().getUrl())) {
                continue;
            }
            // The DATA strategy keeps the downloaded source bytes on disk, and preload fetches
            // them without a target view.
            ImageLoader.with(BaseApp.getApp()).asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).load(info.getCover().getUrl()).preload();
        }
    }

    private void updateCacheTasks(List<VideoInfo> videos, PlayParams playParams) {
        if (videos == null || videos.isEmpty()) {
            return;
        }
        ArrayList<WBCacheTaskInfo> tasks = buildCacheTasks(videos, playParams);
        if (tasks == null || tasks.isEmpty()) {
            return;
        }
        // Tasks not part of the new batch are destroyed before the new ones are created
        ArrayList<String> outdateTasks = new ArrayList<>(CacheManager.getInstance().getIncompleteTaskIds());
        // Starts from every incomplete task id and drops each key the new batch reuses, skipping
        // null entries and entries without a key. For example, incomplete {A, B} with new keys {B,
        // C} destroys A and then creates B and C.
        for (WBCacheTaskInfo info : tasks) {
            if (info == null || info.key == null) {
                continue;
            }
            outdateTasks.remove(info.key);
        }
        CacheManager.getInstance().destroyCacheTasks(outdateTasks, 2);
        // Creation follows the destroy call, so stale tasks are dropped before the new ones are
        // queued.
        CacheManager.getInstance().createCacheTasks(tasks);
    }

    private ArrayList<WBCacheTaskInfo> buildCacheTasks(List<VideoInfo> videos, PlayParams playParams) {
        // Returns null when there is nothing to do; returns an empty list when no video resolves
        // to a usable track.
        if (videos == null || videos.isEmpty() || playParams == null) {
            return null;
        }
        ArrayList<WBCacheTaskInfo> tasks = new ArrayList<>();
        for (VideoInfo info : videos) {
            VideoResolver.ResolveResult resolveResult = resolveTrack(VideoResolver.ResolveType.PREFETCH, info, playParams);
            VideoTrack track = null;
            if (resolveResult != null) {
                track = resolveResult.playTrack;
            }
            if (track != null && track.resourceType != null && track.videoUrl != null) {
                // A DASH track yields up to two tasks, one chosen against playParams from the type
                // 1 stream tracks and the highest of the type 2 ones, both sharing a key built
                // from the manifest URL. Any other track yields one task with no shared key, and
                // that entry is null when createCacheTask rejects it.
                if (track.resourceType.startsWith("dashMediaId")) {
                    String key = CacheKeys.buildCacheKey(info.getOid(), track.videoUrl, track.resourceType);
                    StreamTrack[] streamTracks = CacheManager.getInstance().getStreamTracks(track.videoUrl);
                    VideoTrack audioTrack = VideoTrackSelector.selectTrack(DashUtils.filterTracksByType(streamTracks, 1), playParams);
                    WBCacheTaskInfo taskInfo = createCacheTask(info, audioTrack, key);
                    if (taskInfo != null) {
                        tasks.add(taskInfo);
                    }
                    VideoTrack videoTrack = VideoTrackSelector.getHighestTrack(DashUtils.filterTracksByType(streamTracks, 2));
                    taskInfo = createCacheTask(info, videoTrack, key);
                    if (taskInfo != null) {
                        tasks.add(taskInfo);
                    }
                } else {
                    tasks.add(createCacheTask(info, track, null));
                }
            }
        }
        return tasks;
    }

    /**
     * Returns null for a missing video, an unusable track, or a general_ or DASH track with
     * prefetch disabled. It also returns null when StrategyRegistry flag 15 is enabled and the
     * media info needs no strategy. Otherwise it builds a task covering the start of the stream.
     */
    private WBCacheTaskInfo createCacheTask(VideoInfo info, VideoTrack track, String key) {
        if (info == null) {
            return null;
        }
        WBCacheTaskInfo taskInfo = null;
        if (track == null || TextUtils.isEmpty(track.resourceType) || TextUtils.isEmpty(track.videoUrl)) {
            return null;
        }
        TaggedValue mediaInfo = VideoSourceUtils.createMediaInfo(info);
        if (StrategyRegistry.isEnabled(15) &&
                !VideoStrategyUtils.isStrategyRequired(mediaInfo)) {
            AppLog.log(TAG, "prefetch VideoStrategy ignored");
            return null;
        }
        if ((track.resourceType.startsWith("general_") || track.resourceType.startsWith("dashMediaId"))
                && !track.prefetchEnable) {
            return null;
        }
        String remoteUrl = track.videoUrl;
        if (TextUtils.isEmpty(remoteUrl)) {
            return null;
        }
        // URLs close to expiry are re-signed before queuing. A network failure is logged and the
        // original URL is kept, so the task is still created.
        if (AntiLeechUtils.isRemotePath(remoteUrl) && AntiLeechUtils.isExpiringSoon(remoteUrl)) {
            String signedUrl = null;
            try {
                signedUrl = AntiLeechUtils.fetchSignedUrl(remoteUrl, null);
                if (!TextUtils.isEmpty(signedUrl)) {
                    remoteUrl = signedUrl;
                }
            } catch (NetException e) {
                AppLog.logException(e);
            }
        }
        String cacheKey = null;
        // DASH tasks combine the shared key passed in with this track's URL. Other tracks build
        // their key from the oid, the URL and the resource type.
        if (track.resourceType.startsWith("dashMediaId")) {
            cacheKey = CacheKeys.buildManifestKey(key, remoteUrl);
        } else {
            cacheKey = CacheKeys.buildCacheKey(info.getOid(), remoteUrl, track.resourceType);
        }
        if (TextUtils.isEmpty(cacheKey)) {
            return null;
        }
        taskInfo = new WBCacheTaskInfo();
        taskInfo.key = cacheKey;
        taskInfo.url = remoteUrl;
        taskInfo.userName = info.getOid();
        taskInfo.priority = 2;
        // Zero or negative values fall back to start 0 and size 512 * 1024 = 524288 bytes; for
        // example, prefetchSize 0 gives a 512 KiB range from offset 0.
        taskInfo.rangeStart = track.prefetchStartPosition > 0 ? track.prefetchStartPosition : 0;
        taskInfo.rangeSize = track.prefetchSize > 0 ? track.prefetchSize : (512 * 1024);
        Map<String, String> headers = new LinkedHashMap<>();
        // Each task gets a fresh trace id and is tagged as a prefetch request.
        headers.put("X-Log-SessionId", TraceIdGenerator.newTraceId());
        headers.put("X-Log-VideoType", "prefetch");
        String headerString = HeaderUtils.buildHeaders(headers);
        if (!TextUtils.isEmpty(headerString)) {
            taskInfo.headers = headerString;
        }

        LogUtils.debug("VideoPreLoadManager", taskInfo.url);
        return taskInfo;
    }


    /**
     * Returns null for a missing video or an empty oid. Otherwise it resolves in the given scene,
     * using a non-autoplay video source and the video's media info.
     */
    public VideoResolver.ResolveResult resolveTrack(VideoResolver.ResolveType scene, VideoInfo info, PlayParams playParams) {
        if (info == null)
            return null;

        if (TextUtils.isEmpty(info.getOid())) {
            return null;
        }
        TaggedValue mediaInfo = VideoSourceUtils.createMediaInfo(info);
        return VideoResolver.resolveSource(scene, VideoSourceUtils.createVideoSource(info, false), mediaInfo, null);
    }
}
