/*
 * Shared helpers for the download code. There are executors for database and network work, and a
 * main-thread handler for posting, delaying and cancelling UI work. Other helpers build cover file
 * paths and per-user cache keys and build the cache task handed to the player's cache layer. The
 * rest format byte sizes, wrap JSON conversion so failures return empty values, and map task state
 * codes to string resources.
 */
package com.weibo.planetvideo.download.manager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.threadpool.ThreadPoolManager;
import com.sina.weibo.traceid.TraceIdGenerator;
import com.sina.weibo.player.cache.CacheKeys;
import com.sina.weibo.player.strategy.HeaderUtils;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.utils.AppLog;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.download.DownloadPaths;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.JsonUtils;
import com.weibo.planetvideo.video.definition.QualityHelper;
import com.weibo.planetvideo.video.definition.QualityItem;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import tv.danmaku.ijk.media.player.cache.WBCacheTaskInfo;

public class DownloadUtils {
    /**
     * Record reads and writes are queued here so they stay off the main thread.
     */
    private static final ExecutorService dbExecutor =
            ThreadPoolManager.getInstance().createThreadPool("VideoDownloadRecordDao");
    private static final ExecutorService netExecutor =
            ThreadPoolManager.getInstance().createThreadPool("VideoDownloadNet");

    /**
     * Bound to the main looper, so everything posted through it runs on the UI thread.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postDbTask(Runnable runnable) {
        dbExecutor.submit(runnable);
    }

    public static void postNetTask(Runnable runnable) {
        netExecutor.submit(runnable);
    }

    public static void postMainTask(Runnable runnable) {
        mainHandler.post(runnable);
    }

    public static void postMainTaskDelayed(Runnable runnable, long delayMillis) {
        mainHandler.postDelayed(runnable, delayMillis);
    }

    public static void cancelMainTask(Runnable runnable) {
        mainHandler.removeCallbacks(runnable);
    }

    /**
     * Returns null when the poster directory is unavailable. Example: user "u1" with cache name
     * "123" gives u1_123.jpg.
     */
    public static File getCoverFile(String userId, String cacheName) {
        File posterDir = DownloadPaths.getPosterDir();
        if (posterDir != null) {
            return new File(posterDir, userId + "_" + cacheName + ".jpg");
        } else {
            return null;
        }
    }

    /**
     * Returns null when the source, quality or its track is missing. The key is the player's own
     * cache key for this source, URL and resource type, passed through buildCacheKey so it gains
     * the download prefix and user id.
     */
    public static WBCacheTaskInfo buildCacheTask(
            String userId, VideoSource source, QualityItem qualityItem) {
        if (source == null) {
            return null;
        }
        if (qualityItem == null || qualityItem.track == null) {
            return null;
        }
        String url = qualityItem.track.videoUrl;
        String key = buildCacheKey(userId,
                CacheKeys.buildCacheKey(source.getUniqueId(), url, qualityItem.track.resourceType));
        WBCacheTaskInfo cacheTask = new WBCacheTaskInfo();
        cacheTask.key = key;
        cacheTask.url = url;
        cacheTask.userName = source.getUniqueId();
        cacheTask.priority = 3;
        cacheTask.rangeSize = 0;
        cacheTask.rangeStart = 0;
        // Each task gets a fresh trace id as its session header. The header string is only set
        // when HeaderUtils produces non-empty text.
        Map<String, String> headers = new LinkedHashMap<>();
        headers.put("X-Log-SessionId",
                TraceIdGenerator.newTraceId());

        String extraHeaders = HeaderUtils.buildHeaders(headers);
        if (!TextUtils.isEmpty(extraHeaders)) {
            cacheTask.headers = extraHeaders;
        }
        return cacheTask;
    }

    // 为缓存 key 加上下载前缀和用户 id，已带前缀或为空时原样返回
    public static String buildCacheKey(String userId, String url) {
        // Example: user "42" and key "abc" give "download_42_abc". Because of the prefix check,
        // applying this twice does not add a second prefix.
        if (!TextUtils.isEmpty(url) && !url.startsWith("download_")) {
            return "download_" + userId + "_" + url;
        }
        return url;
    }

    public static void logDebug(String message) {
        AppLog.debug("VideoDownload", message);
    }

    /**
     * For offline tasks a localized label is appended in parentheses after the quality title.
     */
    public static String getDefinitionName(QualityItem item, boolean isOfflineTask) {
        String definition = QualityHelper.getQualityTitle(item);
        if (isOfflineTask) {
            String localDefinitionString = BaseApp.getApp().getResources().getString(
                    R.string.video_download_local_definition);
            definition += " (" + localDefinitionString + ")";
        }
        return definition;
    }

    /**
     * Reads back the VideoInfo that DownloadTask.createVideoSource stores under "video_blog".
     */
    public static DownloadRequest createRequest(VideoSource source, QualityItem item) {
        return new DownloadRequest(source.getBusinessInfo(
                "video_blog", VideoInfo.class
        ), item);
    }

    /**
     * Uses steps of 1024 per unit, and negative sizes give "". Example: 1536 is 1.5 in the K
     * range, giving "1.5K". 2048 gives "2K".
     */
    public static String formatSize(long size) {
        if (size < 0) {
            return "";
        } else if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return formatFloat((float) size / (long) 1024) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return formatFloat((float) size / (long) (1024 * 1024)) + "M";
        } else if (size < 1024L * 1024 * 1024 * 1024) {
            return formatFloat((float) size / (long) (1024 * 1024 * 1024)) + "G";
        } else {
            return formatFloat((float) size / (1024L * 1024 * 1024 * 1024)) + "T";
        }
    }

    private static String formatFloat(float number) {
        // Truncating value times ten decides whether the first decimal is zero. Example: 1.04
        // gives m = 10, so the output is "1". Otherwise %.1f prints one rounded decimal in the
        // default locale's style.
        long m = (long) (number * 10);

        if (m % 10 == 0) {
            return String.format(Locale.getDefault(), "%d", m / 10);
        } else {
            return String.format(Locale.getDefault(), "%.1f", number);
        }
    }

    /**
     * A null input or a failed conversion gives "" instead of an exception.
     */
    public static String toJson(Object object) {
        if (object == null) {
            return "";
        } else {
            try {
                return JsonUtils.toJson(object);
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }

    /**
     * Empty text or a parse failure gives null, so callers must null-check the result.
     */
    public static <T> T fromJson(String jsonText, Class<T> cls) {
        if (TextUtils.isEmpty(jsonText)) {
            return null;
        } else {
            try {
                return JsonUtils.fromJson(jsonText, cls);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Returns a string resource id, not text. Codes outside the listed ones map to the unknown
     * label.
     */
    public static int getStateText(int status) {
        switch (status) {
            case 4:
                return R.string.video_download_task_state_waiting;
            case 1:
                return R.string.video_download_task_state_downloading;
            case 3:
                return R.string.video_download_task_state_pause;
            case 5:
                return R.string.video_download_task_state_pause_mobile;
            case 2:
                return R.string.video_download_task_state_downloaded;
            case 10:
                return R.string.video_download_task_state_error;
            case 11:
                return R.string.video_download_task_state_error_network;
            default:
                return R.string.video_download_task_state_unknown;
        }
    }
}
