/*
 * Submits LibraryLoaderHelper.loadLibrariesOnce, with the local library loader, as a task to
 * ThreadPools instead of loading inline in the caller.
 */
package com.sina.weibo.player.engine;

import com.sina.weibo.player.utils.ThreadPools;

import tv.danmaku.ijk.media.player.LibraryLoaderHelper;

public class PlayerLibPreloader {

    public static void preloadLibraries() {
        ThreadPools.execute(new Runnable() {
            @Override
            public void run() {
                LibraryLoaderHelper.loadLibrariesOnce(LibraryLoaderHelper.sLocalLibLoader);
            }
        });
    }
}
