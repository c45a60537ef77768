// Stand-in for the ijkplayer fork's WBCacheManager (tv.danmaku.ijk.media.player.cache), which no
// registry serves. Each task downloads its URL over HTTP into <dir>/<key>/data, with <dir>/<key>/info.json
// holding file_size and cached_size. Around each request it asks the handler set through
// FFMPEGHttpCallback (request, then response), reports progress through storageDownloadCallback
// (cachekey, download_size, file_size) and the end through storageFinishCallback (cachekey, retcode:
// 0 for success, else the HTTP status or -1).
package tv.danmaku.ijk.media.player.cache;

import android.os.Bundle;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallback;
import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallbackInfo;
import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGHttpCallbackInterface;
import tv.danmaku.ijk.media.player.streamadaptor.StreamAdaptor;
import tv.danmaku.ijk.media.player.streamadaptor.StreamTrack;

public class WBCacheManager {

    public enum CacheModuleType {
        WeiboCache, MediaDownloader
    }

    private static final String DATA_FILE = "data";
    private static final String INFO_FILE = "info.json";
    private static final long PROGRESS_STEP = 256 * 1024;

    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Map<String, String> dirByKey = new HashMap<>();
    private final Map<String, Task> tasks = new HashMap<>();
    private final Map<String, Integer> flags = new HashMap<>();
    private String root;
    private CacheModuleType moduleType = CacheModuleType.WeiboCache;
    private int[] downloaderFeatureValues;

    private static final class Task {
        final WBCacheTaskInfo info;
        volatile boolean cancelled;
        volatile boolean finished;
        Future<?> future;
        String trace = "";

        Task(WBCacheTaskInfo info) {
            this.info = info;
        }
    }

    public void createCacheManager(String rootDir, CacheModuleType type, int enableDomainCheck) {
        root = rootDir;
        moduleType = type;
        flags.put("domain_check", enableDomainCheck);
        if (root != null) {
            new File(root).mkdirs();
        }
    }

    public String[] getDownloaderFeatureKeys() {
        return new String[0];
    }

    public void setDownloaderFeatureValues(int[] values) {
        downloaderFeatureValues = values;
    }

    public void enableHostResolutionCallback() {
        flags.put("host_resolution_callback", 1);
    }

    public void setHlsCacheEnable(int enable) {
        flags.put("hls_cache", enable);
    }

    public void setHttpOpenAsyncEnable(int enable) {
        flags.put("http_open_async", enable);
    }

    public void setDashPlaybackEnable(int enable) {
        flags.put("dash_playback", enable);
    }

    public void setDashDemuxRefactorEnable(int enable) {
        flags.put("dash_demux_refactor", enable);
    }

    public synchronized void setCacheDirectoryForKey(String key, String dirPath) {
        if (key != null && dirPath != null) {
            dirByKey.put(key, dirPath);
        }
    }

    /**
     * The folder that holds the key's files, or null without a root or folder for it.
     */
    public synchronized String getCacheFullPath(String key) {
        if (key == null) {
            return null;
        }
        String dir = dirByKey.containsKey(key) ? dirByKey.get(key) : root;
        if (dir == null) {
            return null;
        }
        return new File(dir, fileName(key)).getAbsolutePath();
    }

    private static String fileName(String key) {
        return key.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /**
     * Starts the tasks whose key has no task running; returns how many were started.
     */
    public synchronized int createNewCacheTasks(ArrayList<WBCacheTaskInfo> infoList) {
        int created = 0;
        if (infoList == null) {
            return 0;
        }
        for (WBCacheTaskInfo info : infoList) {
            if (info == null || info.key == null || info.url == null) {
                continue;
            }
            Task old = tasks.get(info.key);
            if (old != null && !old.finished && !old.cancelled) {
                continue;
            }
            final Task task = new Task(info);
            tasks.put(info.key, task);
            task.future = executor.submit(new Runnable() {
                @Override
                public void run() {
                    download(task);
                }
            });
            created++;
        }
        return created;
    }

    public synchronized void destroyCacheTaskByPriority(int priority) {
        for (Task task : new ArrayList<>(tasks.values())) {
            if (task.info.priority == priority) {
                cancel(task);
            }
        }
    }

    public synchronized void destroyCacheTasks(ArrayList<String> keys, int priority) {
        if (keys == null) {
            return;
        }
        for (String key : keys) {
            destroyCacheTask(-1, key, priority);
        }
    }

    public synchronized void destroyCacheTask(int taskId, String key, int priority) {
        Task task = key != null ? tasks.get(key) : null;
        if (task != null && task.info.priority == priority) {
            cancel(task);
        }
    }

    private void cancel(Task task) {
        task.cancelled = true;
        if (task.future != null) {
            task.future.cancel(true);
        }
        tasks.remove(task.info.key);
    }

    public synchronized String[] getAllUncompleteTaskIds() {
        List<String> ids = new ArrayList<>();
        for (Task task : tasks.values()) {
            if (!task.finished && !task.cancelled) {
                ids.add(task.info.key);
            }
        }
        return ids.toArray(new String[0]);
    }

    public void resetCacheForKey(String key) {
        Task task;
        synchronized (this) {
            task = tasks.get(key);
        }
        if (task != null) {
            synchronized (this) {
                cancel(task);
            }
        }
        String path = getCacheFullPath(key);
        if (path != null) {
            deleteAll(new File(path));
        }
    }

    /**
     * cached_size and file_size of the cache folder at path (ints, 0 when unknown).
     */
    public Bundle getCacheParameters(String path) {
        Bundle bundle = new Bundle();
        if (path == null) {
            return bundle;
        }
        JSONObject info = readInfo(new File(path));
        File data = new File(path, DATA_FILE);
        bundle.putInt("cached_size", (int) (data.exists() ? data.length() : 0));
        bundle.putInt("file_size", info != null ? (int) info.optLong("file_size", 0) : 0);
        return bundle;
    }

    public synchronized String getCacheTraceLogString(String key) {
        Task task = key != null ? tasks.get(key) : null;
        return task != null ? task.trace : "";
    }

    /**
     * The streams of the DASH manifest at the URL (a local manifest file), or null.
     */
    public StreamTrack[] getStreamTrackForUrl(String key) {
        return StreamAdaptor.readManifest(key);
    }

    private void download(Task task) {
        WBCacheTaskInfo info = task.info;
        String path = getCacheFullPath(info.key);
        if (path == null) {
            finish(task, -1);
            return;
        }
        File dir = new File(path);
        dir.mkdirs();
        File data = new File(dir, DATA_FILE);
        FFMPEGHttpCallbackInterface callback = FFMPEGHttpCallback.getHttpCallback();
        FFMPEGHttpCallbackInfo request = new FFMPEGHttpCallbackInfo(info.url, info.headers, info.key, info.userName,
                info.priority == 3 ? 3 : 2);
        if (callback != null) {
            callback.FFMPEGHttpRequestCallback(request);
        }
        String url = request.getNewRequestUrl() != null ? request.getNewRequestUrl() : info.url;
        String headers = request.getNewRequestHeader() != null ? request.getNewRequestHeader() : info.headers;
        long have = data.exists() ? data.length() : 0;
        long start = Math.max(0, info.rangeStart) + have;
        HttpURLConnection conn = null;
        int code = -1;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            applyHeaders(conn, headers);
            if (start > 0 || info.rangeSize > 0) {
                String end = info.rangeSize > 0 ? String.valueOf(Math.max(0, info.rangeStart) + info.rangeSize - 1) : "";
                conn.setRequestProperty("Range", "bytes=" + start + "-" + end);
            }
            code = conn.getResponseCode();
            request.setResponseString(code + " " + conn.getResponseMessage());
            if (callback != null) {
                callback.FFMPEGHttpResponseCallback(request);
            }
            task.trace = "url=" + url + ",code=" + code;
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                finish(task, code);
                return;
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // The server sent the whole file, so the copy starts over.
                have = 0;
            }
            long fileSize = totalSize(conn, have);
            writeInfo(dir, fileSize);
            long done = have;
            long reported = done;
            try (InputStream in = conn.getInputStream();
                 OutputStream out = new FileOutputStream(data, have > 0)) {
                byte[] buffer = new byte[16 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    if (task.cancelled || Thread.currentThread().isInterrupted()) {
                        return;
                    }
                    out.write(buffer, 0, n);
                    done += n;
                    if (done - reported >= PROGRESS_STEP) {
                        reported = done;
                        progress(callback, info.key, done, fileSize);
                    }
                }
            }
            progress(callback, info.key, done, fileSize > 0 ? fileSize : done);
            if (fileSize <= 0) {
                writeInfo(dir, done);
            }
            finish(task, 0);
        } catch (IOException e) {
            task.trace = "url=" + url + ",error=" + e.getMessage();
            if (!task.cancelled) {
                finish(task, code > 0 && code != 200 && code != 206 ? code : -1);
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static void applyHeaders(HttpURLConnection conn, String headers) {
        if (headers == null) {
            return;
        }
        for (String line : headers.split("\r\n|\n")) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                conn.setRequestProperty(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
    }

    private static long totalSize(HttpURLConnection conn, long have) {
        String range = conn.getHeaderField("Content-Range");
        if (range != null && range.lastIndexOf('/') >= 0) {
            try {
                return Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
            } catch (NumberFormatException ignored) {
            }
        }
        long length = conn.getContentLengthLong();
        return length >= 0 ? length + have : -1;
    }

    private void progress(FFMPEGHttpCallbackInterface callback, String key, long done, long fileSize) {
        if (callback == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("cachekey", key);
        bundle.putLong("download_size", done);
        bundle.putLong("file_size", Math.max(0, fileSize));
        callback.storageDownloadCallback(bundle);
    }

    private void finish(Task task, int retcode) {
        task.finished = true;
        FFMPEGHttpCallbackInterface callback = FFMPEGHttpCallback.getHttpCallback();
        if (callback != null) {
            Bundle bundle = new Bundle();
            bundle.putString("cachekey", task.info.key);
            bundle.putInt("retcode", retcode);
            callback.storageFinishCallback(bundle);
        }
    }

    private static void writeInfo(File dir, long fileSize) throws IOException {
        try (OutputStream out = new FileOutputStream(new File(dir, INFO_FILE))) {
            JSONObject json = new JSONObject();
            json.put("file_size", fileSize);
            out.write(json.toString().getBytes("UTF-8"));
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static JSONObject readInfo(File dir) {
        File file = new File(dir, INFO_FILE);
        if (!file.exists()) {
            return null;
        }
        try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
            byte[] bytes = new byte[(int) raf.length()];
            raf.readFully(bytes);
            return new JSONObject(new String(bytes, "UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    private static void deleteAll(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteAll(child);
            }
        }
        file.delete();
    }
}
