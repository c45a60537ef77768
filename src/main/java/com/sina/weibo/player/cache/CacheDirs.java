/*
 * Plain holder for the media cache root and the manifest cache directory, filled with defaults by
 * CacheKeys.getOrCreateCacheDirs when the host sets none.
 */
package com.sina.weibo.player.cache;

public final class CacheDirs {

    //缓存根目录
    public String cacheDir;

    //manifest文件的缓存目录
    public String manifestDir;
}
