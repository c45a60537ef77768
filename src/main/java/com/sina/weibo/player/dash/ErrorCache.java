/*
 * Remembers the first request failure for each media id, with its time, so callers can skip
 * refetching for a while. record and recordAll add an entry only when the id has none, which keeps
 * the earliest failure time. isRecentError reports true while that entry is younger than
 * ClientConfig.getErrorCacheTime(), and removes it once it is older. Every method is synchronized
 * on the instance, so the cache can be shared across threads.
 */
package com.sina.weibo.player.dash;

import com.sina.weibo.player.client.ClientConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络请求错误缓存器。
 */
class ErrorCache {

    /**
     * Keyed by media id; entries leave only when isRecentError finds them expired.
     */
    private Map<String, ErrorEntry> entries = new HashMap<>();

    /**
     * 记录多个任务请求异常错误。
     */
    synchronized void recordAll(List<String> mediaIds, Exception e) {
        if (mediaIds == null) {
            return;
        }
        for (String mediaId : mediaIds) {
            // An existing entry is not overwritten, so repeated failures do not extend the skip
            // window.
            if (!entries.containsKey(mediaId)) {
                ErrorEntry entry = new ErrorEntry(e, System.currentTimeMillis());
                entries.put(mediaId, entry);
            }
        }
    }

    /**
     * 记录单个任务请求异常错误。
     */
    synchronized void record(String mediaId, Exception e) {
        if (!entries.containsKey(mediaId)) {
            ErrorEntry entry = new ErrorEntry(e, System.currentTimeMillis());
            entries.put(mediaId, entry);
        }
    }

    /**
     * @return 是否是前段时间失败的请求。
     */
    synchronized boolean isRecentError(String mediaId) {
        ErrorEntry entry = entries.get(mediaId);
        if (entry != null && entry.error != null) {
            long current = System.currentTimeMillis();
            // Example: with a cache time of 30000 ms, an error recorded at t=1000 is reported
            // until t=30999 and is removed at the first check from t=31000.
            if (current - entry.timestamp < ClientConfig.getErrorCacheTime()) {
                return true;     // 保留一段时间的错误
            } else {
                // 已经过期
                entries.remove(mediaId);
            }
        }
        return false;
    }

    /**
     * 请求异常错误。
     */
    private static class ErrorEntry {
        private Exception error;
        private long timestamp;

        ErrorEntry(Exception error, long timestamp) {
            this.error = error;
            this.timestamp = timestamp;
        }
    }

}
