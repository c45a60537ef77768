/*
 * Wraps the native WBCacheManager in a lazily created singleton. The constructor chooses the cache
 * engine and switches native features on or off according to numbered strategy flags. The public
 * methods pass straight through to the native object. The cache root comes from CacheKeys, so
 * PlayerManager needs a context or explicit CacheDirs before the first getInstance call. Callers
 * usually build keys with CacheKeys and pass them here to create or stop tasks and to look up
 * files, parameters, tracks or trace logs.
 */
package com.sina.weibo.player.cache;

import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.engine.StrategyResolver;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.chromium.net.CronetEngine;

import tv.danmaku.ijk.media.player.cache.WBCacheManager;
import tv.danmaku.ijk.media.player.cache.WBCacheTaskInfo;
import tv.danmaku.ijk.media.player.streamadaptor.StreamTrack;

public class CacheManager {

    private static volatile CacheManager instance;
    /**
     * Created during field initialization, before the constructor body runs, so the constructor
     * can configure it right away.
     */
    private WBCacheManager nativeManager = new WBCacheManager();

    public static CacheManager getInstance() {
        if (instance == null) {
            synchronized (CacheManager.class) {
                if (instance == null) {
                    instance = new CacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs once, inside the first getInstance call. Switches 45 and 46 together select the
     * MediaDownloader engine; otherwise WeiboCache is used. In the MediaDownloader case, feature
     * values are loaded for the keys the native side reports, and Cronet global state is
     * initialized. Both happen before createCacheManager.
     */
    private CacheManager() {
        WBCacheManager.CacheModuleType qType = WBCacheManager.CacheModuleType.WeiboCache;
        if (StrategyRegistry.isEnabled(45) && StrategyRegistry.isEnabled(46)) {
            //使用 MediaDownloader引擎缓存
            qType = WBCacheManager.CacheModuleType.MediaDownloader;
            nativeManager.setDownloaderFeatureValues(
                    StrategyResolver.loadIntArray(nativeManager.getDownloaderFeatureKeys()));
            //pre-create cronet instance.
            new CronetEngine.Builder(PlayerManager.getInstance().getContext()).ensureGlobalStateInitialized();
        }
        // Switch 47 becomes the integer flag 1 or 0 passed to the native side.
        int enableDomainCheck = StrategyRegistry.isEnabled(47) ? 1 : 0;
        nativeManager.createCacheManager(getCacheRoot(), qType, enableDomainCheck);
        if (StrategyRegistry.isEnabled(39)) {
            nativeManager.enableHostResolutionCallback();
        }
        if (StrategyRegistry.isEnabled(40)) {
            nativeManager.setHlsCacheEnable(1);
        }
        if (StrategyRegistry.isEnabled(41)) {
            // Turning switch 41 on sets the native HTTP async-open flag to 0.
            nativeManager.setHttpOpenAsyncEnable(0);
        }
        if (StrategyRegistry.isEnabled(42)) {
            nativeManager.setDashPlaybackEnable(1);
            // The DASH demux option (switch 44) is applied only when DASH playback (switch 42) is
            // also enabled.
            if (StrategyRegistry.isEnabled(44)) {
                nativeManager.setDashDemuxRefactorEnable(1);
            }
        }
    }

    public String getCacheRoot() {
        return CacheKeys.getOrCreateCacheDirs().cacheDir;
    }

    /**
     * Wraps the single task in a one-element list and returns whatever the native batch call
     * returns.
     */
    public int createCacheTask(WBCacheTaskInfo task) {
        ArrayList<WBCacheTaskInfo> infoList  = new ArrayList<>();
        infoList.add(task);
        return createCacheTasks(infoList);
    }

    public int createCacheTasks(ArrayList<WBCacheTaskInfo> infoList){
        return nativeManager.createNewCacheTasks(infoList);
    }

    public void destroyCacheTasksByPriority(int priority){
        nativeManager.destroyCacheTaskByPriority(priority);
    }

    public void destroyCacheTasks(ArrayList<String> taskIds,int taskPriority){
        nativeManager.destroyCacheTasks(taskIds,taskPriority);
    }

    /**
     * Passes -1 as the numeric task id, together with the key and priority.
     */
    public void destroyCacheTaskByKey(String taskId,int taskPriority){
        destroyCacheTask(-1,taskId,taskPriority);
    }

    public void destroyCacheTask(int taskId,String taskKey,int taskPriority) {
        nativeManager.destroyCacheTask(taskId,taskKey,taskPriority);
    }

    public void resetCache(String cacheKey) {
        nativeManager.resetCacheForKey(cacheKey);
    }

    /**
     * Never returns null. An empty list comes back when the native side reports none. A non-empty
     * result is a fixed-size list backed by the native array.
     */
    public List<String> getIncompleteTaskIds() {
        String[] taskIds = nativeManager.getAllUncompleteTaskIds();
        if (taskIds != null && taskIds.length > 0) {
            return Arrays.asList(taskIds);
        }
        return new ArrayList<>(0);
    }

    /**
     * Returns null for a null root, a null key or an empty native path. The File returned is not
     * checked for existence.
     */
    public File getCacheFile(String key) {
        if (getCacheRoot() == null)
            return null;
        if (key == null)
            return null;
        String path = nativeManager.getCacheFullPath(key);
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        return new File(path);
    }

    public Bundle getCacheParameters(final String key) {
        return nativeManager.getCacheParameters(key);
    }

    public String getCacheTraceLog(final String key) {
        return nativeManager.getCacheTraceLogString(key);
    }

    public void setCacheDirectory(String cacheKey, String dirPath) {
        nativeManager.setCacheDirectoryForKey(cacheKey, dirPath);
    }

    /**
     * A null key returns null without calling into native code.
     */
    public StreamTrack[] getStreamTracks(String cacheKey) {
        if(cacheKey == null){
            return null;
        }
        return nativeManager.getStreamTrackForUrl(cacheKey);
    }

}
