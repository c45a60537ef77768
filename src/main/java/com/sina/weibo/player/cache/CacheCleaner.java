/*
 * Wipes the player's media cache. It first sweeps the DASH cache, then has CacheManager stop cache
 * tasks of priority 2 and then priority 1, and finally deletes the root cache directory
 * recursively.
 */
package com.sina.weibo.player.cache;

import android.text.TextUtils;

import com.sina.weibo.player.dash.DashCacheSweeper;
import com.weibo.planetvideo.framework.utils.FileUtils2;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

public class CacheCleaner {
    private static CacheCleaner instance;
    private AtomicBoolean running = new AtomicBoolean(false);

    private CacheCleaner() {
    }

    public static CacheCleaner getInstance() {
        if (instance == null) {
            synchronized (CacheCleaner.class) {
                if (instance == null) {
                    instance = new CacheCleaner();
                }
            }
        }
        return instance;
    }

    /**
     * Tasks are stopped before the directory is removed. The first CacheManager.getInstance() call
     * here also creates the native cache manager if nothing has used it yet.
     */
    public void clearAll() {
        DashCacheSweeper.getInstance().sweepCache();

        //按优先级停止缓存任务
        CacheManager.getInstance().destroyCacheTasksByPriority(2);
        CacheManager.getInstance().destroyCacheTasksByPriority(1);

        //清理所有缓存
        deleteCacheDir();
    }

    private void deleteCacheDir() {
        // Only cacheDir is deleted; manifestDir is left in place. getOrCreateCacheDirs supplies
        // defaults when no CacheDirs was set, so the emptiness check matters only for a
        // host-supplied CacheDirs with a null or empty cacheDir.
        String cacheRoot = CacheKeys.getOrCreateCacheDirs().cacheDir;
        if(!TextUtils.isEmpty(cacheRoot)) {
            FileUtils2.deleteRecursive(new File(cacheRoot));
        }
    }

}
