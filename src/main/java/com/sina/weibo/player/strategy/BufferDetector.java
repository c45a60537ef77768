/*
 * Tracks loading pauses during playback and records each one as a BufferInfo holding its kind,
 * position, start time and length. Player callbacks move four atomic flags. prepared runs from a
 * source change until the first frame, completion or error, while stalled and seeking mark a
 * playback stall or a load after a seek. openBufferRecord and closeBufferRecord must alternate,
 * which the buffering flag enforces; the flags at open time choose the kind, and stalled at close
 * time marks the pause as cut short.
 */
package com.sina.weibo.player.strategy;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.core.SimplePlayerListener;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.utils.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BufferDetector extends SimplePlayerListener {
    private List<BufferInfo> bufferInfos;
    /**
     * Set on open and cleared on close. It is guarded by the monitor on this, together with
     * bufferInfos.
     */
    private BufferInfo currentBuffer;
    private AtomicBoolean prepared = new AtomicBoolean();
    private AtomicBoolean stalled = new AtomicBoolean();
    private AtomicBoolean seeking = new AtomicBoolean();
    private AtomicBoolean buffering = new AtomicBoolean();
    /**
     * A separate lock that guards only the listener, so callbacks are made without holding the
     * record lock.
     */
    private final Object lock = new Object();
    private BufferListener listener;

    public void setListener(BufferListener listener) {
        synchronized (lock) {
            this.listener = listener;
        }
    }

    @Override
    public void onSourceChanged(VideoPlayer player, VideoSource source) {
        // A new source opens a first-frame record at once, because prepared makes getBufferType
        // return 0. stalled stays true until the first frame, so an error before then closes the
        // record with cancel 1.
        prepared.set(true);
        stalled.set(true);
        openBufferRecord(player);
    }

    @Override
    public void onCompleted(VideoPlayer player) {
        prepared.set(false);
        closeBufferRecord(player);
        reportBufferLog(player);
    }

    @Override
    public void onError(VideoPlayer player, int what, int extra, String errorInfo) {
        prepared.set(false);
        closeBufferRecord(player);
        reportBufferLog(player);
    }

    /**
     * Logs only in debug mode. The list is turned into JSON while holding this, and formatting and
     * logging happen outside the lock; nothing is logged if no record was ever opened.
     */
    private void reportBufferLog(VideoPlayer player) {
        boolean debug = PlayerManager.getInstance().getDebug();
        if (!debug) {
            return;
        }

        JSONArray bufferLog = null;
        synchronized (this) {
            if (bufferInfos != null) {
                bufferLog = toJson(bufferInfos);
            } else {
                return;
            }
        }
        String logContent = null;
        if (bufferLog != null) {
            try {
                logContent = bufferLog.toString(2);
            } catch (JSONException e) {
                // ignore
            }
        }
        Logger.logInfo("VideoBufferLog", "videoLog:\n" + player.getVideoSource().getUniqueId() + "\n" + logContent);
    }

    @Override
    public void onSeekEnd(VideoPlayer player, int seekToMsec, int duration) {
        // Seeks during start-up are ignored. Otherwise seeking makes the next buffer start type 2,
        // and any open pause is closed, as cancelled if a stall was still under way.
        if (prepared.get()) {
            return;
        }
        seeking.set(true);
        closeBufferRecord(player);
    }

    @Override
    public void onRetry(VideoPlayer player) {
        if (prepared.get()) {
            return;
        }
        seeking.set(false);
        closeBufferRecord(player);
    }

    @Override
    public void onInfo(VideoPlayer player, int what, int extra) {
        switch (what) {
            case 701: // 开始缓冲
                // Ignored during start-up, because the first-frame record is already open and
                // buffering would reject a second open.
                if (prepared.get()) {
                    return;
                }
                stalled.set(true);
                openBufferRecord(player);
                break;
            case 702: // 缓冲结束
                if (prepared.get()) {
                    return;
                }
                // Clearing stalled before the close makes a stall that ends normally report cancel
                // 0.
                stalled.set(false);
                seeking.set(false);
                closeBufferRecord(player);
                break;
            case 3:
            case 704:
                // Only the first render event after a source change ends start-up. Later ones just
                // close whatever record is open.
                if (prepared.compareAndSet(true, false)) {
                    stalled.set(false);
                }
                closeBufferRecord(player);
                break;
        }
    }

    /**
     * Buffer Start
     */
    private void openBufferRecord(VideoPlayer player) {
        int type;
        BufferInfo bufferInfo;
        synchronized (this) {
            // A second start while a record is open is dropped, so overlapping starts produce one
            // record.
            if (!buffering.compareAndSet(false, true)) {
                return;
            }
            type = getBufferType();
            long position = player.getPlaybackPosition();
            if (currentBuffer != null) {
                throw new IllegalStateException("onBufferStart and onBufferEnd is not paired!");
            }
            currentBuffer = new BufferInfo();
            currentBuffer.type = type;
            currentBuffer.startTime = System.currentTimeMillis();
            currentBuffer.position = position;
            if (bufferInfos == null) {
                bufferInfos = new ArrayList<>();
            }
            bufferInfos.add(currentBuffer);
            bufferInfo = currentBuffer;
        }
        synchronized (lock) {
            if (listener != null) {
                listener.onBufferStarted(type, bufferInfo);
            }
        }
    }

    /**
     * Buffer End
     */
    private void closeBufferRecord(VideoPlayer player) {
        // Does nothing when no record is open, so any callback can call it. Example: a start at
        // wall time 10000 and an end at 10450 give a duration of 450.
        if (buffering.compareAndSet(true, false)) {
            int cancel = getCancelFlag();
            BufferInfo bufferInfo;
            synchronized (this) {
                currentBuffer.endTime = System.currentTimeMillis();
                currentBuffer.duration = currentBuffer.endTime - currentBuffer.startTime;
                currentBuffer.cancel = cancel;

                bufferInfo = currentBuffer;
                currentBuffer = null;
            }
            synchronized (lock) {
                if (listener != null) {
                    listener.onBufferFinished(cancel, bufferInfo);
                }
            }
        }
    }

    /**
     * prepared is checked first, then seeking, then stalled, and with none set this throws. A 701
     * event after a seek has both seeking and stalled true, so it gives type 2.
     */
    private int getBufferType() {
        if (prepared.get()) {  // onSourceChanged触发buffer-start事件
            return 0; // FIRST_FRAME
        }

        if (seeking.get()) { // Seeking只有在SEEK_END之后才会触发buffer-start事件
            return 2; // SEEKING
        }

        if (stalled.get()) { // Others
            return 1; // PLAYING
        }
        throw new IllegalStateException("Wrong state!");
    }

    private int getCancelFlag() {
        if (stalled.get()) {
            return 1; // CANCEL
        } else {
            return 0; // NORMAL
        }
    }

    /**
     * Counts only type 1 playing stalls, leaving out first-frame and seek loads.
     */
    public static int countBuffers(List<BufferInfo> bufferInfos) {
        int count = 0;
        if (bufferInfos != null) {
            for (int i = 0; i < bufferInfos.size(); i++) {
                BufferInfo bufferInfo = bufferInfos.get(i);
                if (bufferInfo != null && bufferInfo.type == 1) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Counts only when the first record is a first-frame one. If that record is still open
     * (endTime 0), the time elapsed so far is used, so a start 1200 ms ago gives 1200.
     */
    public static long getFirstBufferDuration(List<BufferInfo> bufferInfos) {
        long firstBuffer = 0;
        if (bufferInfos != null && !bufferInfos.isEmpty()) {
            BufferInfo info = bufferInfos.get(0);
            if (info != null && info.type == 0) {
                if (info.endTime > 0) {
                    firstBuffer = info.duration;
                } else {
                    firstBuffer = System.currentTimeMillis() - info.startTime;
                }
            }
        }
        return firstBuffer;
    }


    /**
     * Sums type 1 durations, and only the last record uses elapsed time while it is open. For
     * example, closed stalls of 300 and 500 plus an open one started 200 ms ago give 1000.
     */
    public static long getTotalBufferDuration(List<BufferInfo> bufferInfos) {
        long total = 0;
        if (bufferInfos != null) {
            for (int i = 0; i < bufferInfos.size(); i++) {
                BufferInfo info = bufferInfos.get(i);
                if (info != null && info.type == 1) {
                    long duration;
                    if (i == bufferInfos.size()- 1) {
                        if (info.endTime > 0) {
                            duration = info.duration;
                        } else {
                            duration = System.currentTimeMillis() - info.startTime;
                        }
                    } else {
                        duration = info.duration;
                    }
                    total += duration;
                }
            }
        }
        return total;
    }

    /**
     * Returns null for a null list. A JSONException stops the loop and returns the records added
     * so far.
     */
    public static JSONArray toJson(List<BufferInfo> bufferInfos) {
        if (bufferInfos != null) {
            JSONArray array = new JSONArray();
            try {
                for (int i = 0; i < bufferInfos.size(); i++) {
                    BufferInfo info = bufferInfos.get(i);
                    JSONObject object = new JSONObject();
                    object.put("type", info.type);
                    object.put("position", info.position);
                    object.put("duration", info.duration);
                    object.put("cancelled", info.cancel);
                    array.put(object);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return array;
        }
        return null;
    }

    public static class BufferInfo {
        public long startTime; // 开始时间
        public long endTime;  // 结束时间
        public long position; // 播放位置
        public long duration; // 持续时间
        public int type;      // 卡顿类型
        public int cancel;    // 是否取消：1表示退出或者错误，0表示完整的卡顿过程

        @Override
        public String toString() {
            return "BufferInfo{" +
                    "duration=" + duration +
                    ", position=" + position +
                    ", type=" + BufferTypeName.getTypeName(type) +
                    ", cancel=" + BufferCancelName.getCancelName(cancel) +
                    '}';
        }
    }

    /**
     * Buffer的类型
     */
    public static class BufferTypeName {

        public static String getTypeName(int type) {
            switch (type) {
                case 0:
                    return "FIRST_FRAME";
                case 1:
                    return "PLAYING";
                case 2:
                    return "SEEKING";
                default:
                    throw new IllegalArgumentException("unknown type!");
            }
        }
    }

    public static class BufferCancelName {

        public static String getCancelName(int type) {
            switch (type) {
                case 0:
                    return "NORMAL";
                case 1:
                    return "CANCEL";
                default:
                    throw new IllegalArgumentException("unknown type!");
            }
        }
    }

    /**
     * Both callbacks receive the same object that is stored in the list; in onBufferStarted its
     * end fields are still 0.
     */
    public interface BufferListener {
        void onBufferStarted(int type, BufferInfo info);

        void onBufferFinished(int cancelFlag, BufferInfo info);
    }
}
