/*
 * Returns the player's media cache directory and its manifest cache directory from CacheKeys.
 * Before that, PlayerManager is given an application context if it has none.
 */
package com.sina.weibo;

import android.content.Context;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.cache.CacheKeys;

/**
 * Where the player keeps its media cache and its MPD (manifest) cache.
 */
public class VideoCachePaths {

    public static String getPlayerCachePath(Context context) {
        ensureContext(context);
        return CacheKeys.getOrCreateCacheDirs().cacheDir;
    }

    public static String getMdpCachePath(Context context) {
        ensureContext(context);
        return CacheKeys.getOrCreateCacheDirs().manifestDir;
    }

    private static void ensureContext(Context context) {
        // Only fills in a missing context: a context already set is kept, and a null argument
        // leaves it unset. The application context is stored rather than the caller's.
        if (PlayerManager.getInstance().getContext() == null && context != null) {
            PlayerManager.getInstance().setContext(context.getApplicationContext());
        }
    }
}
