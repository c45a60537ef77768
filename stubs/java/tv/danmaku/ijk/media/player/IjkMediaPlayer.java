// Stand-in for the ijkplayer fork's IjkMediaPlayer (tv.danmaku.ijk.media.player), which no registry
// serves. It decodes nothing: prepareAsync reports prepared, start reports the first frame and runs a
// clock, the position follows the clock (times the speed), and when the duration is known (the
// "file_duration_hint" option) it reports completion there. Every event reaches the listeners on the
// thread of the looper that made the player (the main looper otherwise). A DASH manifest (a local file
// the SDK saved) is opened on prepare: its streams are handed to the app (OnStreamChange), one of the
// streams the app allows is taken (the track selector's choice) and reported (OnDashMediaChanged), and
// a later change of the allowed streams switches at the next tick.
package tv.danmaku.ijk.media.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.danmaku.ijk.media.player.ffmpeg.FFMPEGOpt;
import tv.danmaku.ijk.media.player.streamadaptor.StreamAdaptor;
import tv.danmaku.ijk.media.player.streamadaptor.StreamTrack;

public class IjkMediaPlayer extends AbstractMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_SWS = 3;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;
    private static final int STATE_STOPPED = 7;
    private static final int STATE_RELEASED = 8;
    private static final long TICK_MS = 500;

    private static long nextAdaptor = 1;
    private static int backgroundMode;
    private static boolean nativeLogEnabled;

    private final Handler handler;
    private final Map<String, Object> options = new HashMap<>();
    private final Map<String, Object> extOptions = new HashMap<>();
    private final Bundle rawLog = new Bundle();
    private String dataSource;
    private String cacheKey;
    private String sessionTag;
    private int state = STATE_IDLE;
    private long startTimeMs;
    private long basePositionMs;
    private long clockStartMs;
    private boolean firstFrameReported;
    private boolean looping;
    private float speed = 1f;
    private float volume = 1f;
    private Surface surface;
    private long maxCacheDurationMs;
    private float accurateSeekSyncThreshold = -1;
    private StreamAdaptor adaptor;
    private StreamTrack currentStream;

    private OnFrameInfoListener onFrameInfoListener;
    private OnCacheInfoUpdateListener onCacheInfoUpdateListener;
    private OnMediaCodecTypeListener onMediaCodecTypeListener;
    private OnCacheActiveUpdateListener onCacheActiveUpdateListener;
    private OnSeekCompleteAndPlayListener onSeekCompleteAndPlayListener;
    private OnStreamChangeListener onStreamChangeListener;
    private OnDashMediaChangedListener onDashMediaChangedListener;
    private final List<DashTrackSelector> dashTrackSelectors = new ArrayList<>();

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_STARTED) {
                return;
            }
            selectStream();
            long duration = getDuration();
            if (duration > 0 && getCurrentPosition() >= duration) {
                if (looping) {
                    basePositionMs = 0;
                    clockStartMs = now();
                } else {
                    basePositionMs = duration;
                    state = STATE_COMPLETED;
                    notifyOnCompletion();
                    return;
                }
            }
            handler.postDelayed(this, TICK_MS);
        }
    };

    public IjkMediaPlayer() {
        this(false);
    }

    /**
     * @param shared whether the native side shares one decoding thread pool; nothing to share here.
     */
    public IjkMediaPlayer(boolean shared) {
        // The real player also loads its native libraries and creates its native instance when it
        // is constructed; this one only binds its event handler, to the calling thread's looper or
        // else the main looper.
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public static void enableNativeLog() {
        nativeLogEnabled = true;
    }

    public static void setBackground(int mode) {
        backgroundMode = mode;
    }

    /**
     * The options this engine takes through setExtOpt; it has none of its own.
     */
    public static List<FFMPEGOpt> getAllPlayerInternalOptsInfoList() {
        return new ArrayList<>();
    }

    private static long now() {
        return android.os.SystemClock.elapsedRealtime();
    }

    @Override
    public void setDataSource(String path) throws IOException {
        setDataSource(path, null, null);
    }

    public void setDataSource(String path, String cacheKey, String sessionTag) throws IOException {
        if (state != STATE_IDLE && state != STATE_STOPPED) {
            throw new IllegalStateException("setDataSource in state " + state);
        }
        if (path == null || path.length() == 0) {
            throw new IOException("empty data source");
        }
        this.dataSource = path;
        this.cacheKey = cacheKey;
        this.sessionTag = sessionTag;
        rawLog.putString("url", path);
        state = STATE_INITIALIZED;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setExtOpt(String name, long value) {
        extOptions.put(name, value);
    }

    public void setExtOpt(String name, float value) {
        extOptions.put(name, value);
    }

    public void setExtOpt(String name, String value) {
        extOptions.put(name, value);
    }

    private long getLongOption(String name, long def) {
        Object v = options.get(OPT_CATEGORY_PLAYER + ":" + name);
        return v instanceof Long ? (Long) v : def;
    }

    /**
     * Where playback starts, in microseconds.
     */
    public void setStartTime(long startTimeUs) {
        startTimeMs = startTimeUs / 1000;
    }

    @Override
    public void prepareAsync() throws IllegalStateException {
        if (state != STATE_INITIALIZED && state != STATE_STOPPED) {
            throw new IllegalStateException("prepareAsync in state " + state);
        }
        state = STATE_PREPARING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != STATE_PREPARING) {
                    return;
                }
                basePositionMs = Math.max(0, startTimeMs);
                openStreams();
                state = STATE_PREPARED;
                notifyOnPrepared();
                // As the device's player does, buffering progress follows the prepared event.
                notifyOnBufferingUpdate(100);
                if (getLongOption("start-on-prepared", 1) != 0 && state == STATE_PREPARED) {
                    start();
                }
            }
        });
    }

    private void openStreams() {
        StreamTrack[] tracks = StreamAdaptor.readManifest(dataSource);
        if (tracks == null) {
            return;
        }
        adaptor = new StreamAdaptor();
        adaptor.mNativeAdaptorInst = nextAdaptor++;
        StreamAdaptor.publish(adaptor.mNativeAdaptorInst, tracks);
        if (onStreamChangeListener != null) {
            onStreamChangeListener.OnStreamChange(this, adaptor.mNativeAdaptorInst);
        }
        selectStream();
    }

    /**
     * Keeps the current stream while the app allows it, else takes the selector's choice among the
     * allowed ones (the first of them without one).
     */
    private void selectStream() {
        if (adaptor == null) {
            return;
        }
        List<StreamTrack> valid = new ArrayList<>();
        StreamTrack[] allowed = adaptor.getValidStreams();
        for (StreamTrack t : allowed != null ? allowed : adaptor.obtainAllStreamTrack()) {
            if (t != null) {
                valid.add(t);
            }
        }
        if (valid.isEmpty() || valid.contains(currentStream)) {
            return;
        }
        StreamTrack next = valid.get(0);
        for (DashTrackSelector selector : dashTrackSelectors) {
            StreamTrack choice = selector.autoSelect();
            if (choice != null && valid.contains(choice)) {
                next = choice;
                break;
            }
        }
        currentStream = next;
        rawLog.putString("stream_url", next.mUrl);
        if (onDashMediaChangedListener != null) {
            onDashMediaChangedListener.OnDashMediaChanged(this, 0, next.mIndex);
        }
    }

    @Override
    public void start() throws IllegalStateException {
        boolean replay = state == STATE_COMPLETED;
        if (replay) {
            basePositionMs = 0;
        } else if (state != STATE_PREPARED && state != STATE_PAUSED && state != STATE_STARTED) {
            return;
        }
        if (state == STATE_STARTED) {
            return;
        }
        clockStartMs = now();
        state = STATE_STARTED;
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, TICK_MS);
        if (!firstFrameReported) {
            firstFrameReported = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    notifyOnInfo(MEDIA_INFO_AUDIO_RENDERING_START, 0);
                    notifyOnInfo(MEDIA_INFO_VIDEO_RENDERING_START, 0);
                }
            });
        } else if (replay) {
            // Started again after its end: the fork reports its frames shown again (704, rendering resumed).
            handler.post(() -> notifyOnInfo(704, 0));
        }
    }

    @Override
    public void pause() throws IllegalStateException {
        if (state == STATE_STARTED) {
            basePositionMs = getCurrentPosition();
            state = STATE_PAUSED;
            handler.removeCallbacks(tick);
        }
    }

    @Override
    public void stop() throws IllegalStateException {
        if (state == STATE_STARTED) {
            basePositionMs = getCurrentPosition();
        }
        handler.removeCallbacksAndMessages(null);
        state = STATE_STOPPED;
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_STARTED;
    }

    @Override
    public void seekTo(long msec) throws IllegalStateException {
        seekTo(msec, 0);
    }

    public void seekTo(long msec, final int seekId) {
        long duration = getDuration();
        long target = Math.max(0, duration > 0 ? Math.min(msec, duration) : msec);
        basePositionMs = target;
        clockStartMs = now();
        if (state == STATE_COMPLETED) {
            state = STATE_PAUSED;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                notifyOnSeekComplete();
                if (seekId != 0 && onSeekCompleteAndPlayListener != null) {
                    onSeekCompleteAndPlayListener.onSeekCompleteAndPlay(IjkMediaPlayer.this, seekId);
                }
            }
        });
    }

    @Override
    public long getCurrentPosition() {
        if (state == STATE_STARTED) {
            // The position comes from elapsed time rather than from a decoder, as it does in the
            // real player. For example, a base of 4000 ms, 2000 ms since clockStartMs and speed
            // 1.5 give 4000 + 3000 = 7000 ms, capped at the duration when one is known.
            long pos = basePositionMs + (long) ((now() - clockStartMs) * speed);
            long duration = getDuration();
            return duration > 0 ? Math.min(pos, duration) : pos;
        }
        return basePositionMs;
    }

    /**
     * The duration given through the "file_duration_hint" option (ms), or 0 when unknown.
     */
    @Override
    public long getDuration() {
        // The real player reports the opened media's length, but this one never learns a duration
        // from the source. Without the hint the duration stays 0, so the tick never reports
        // completion.
        return Math.max(0, getLongOption("file_duration_hint", 0));
    }

    @Override
    public int getVideoWidth() {
        // Width and height are always 0 here, where the real player gives the decoded frame size;
        // nothing in this class sends OnVideoSizeChanged either.
        return 0;
    }

    @Override
    public int getVideoHeight() {
        return 0;
    }

    public int getVideoSarNum() {
        return 1;
    }

    public int getVideoSarDen() {
        return 1;
    }

    public float getVideoOutputFramesPerSecond() {
        return 0f;
    }

    public long getVideoCachedDuration() {
        long duration = getDuration();
        // Counts all remaining time as cached, where the real player reports what it has buffered.
        // A duration of 10000 ms at position 4000 ms gives 6000 ms, and an unknown duration gives
        // 0.
        return duration > 0 ? Math.max(0, duration - getCurrentPosition()) : 0;
    }

    @Override
    public void release() {
        handler.removeCallbacksAndMessages(null);
        resetListeners();
        surface = null;
        state = STATE_RELEASED;
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        dataSource = null;
        adaptor = null;
        currentStream = null;
        basePositionMs = 0;
        startTimeMs = 0;
        firstFrameReported = false;
        state = STATE_IDLE;
    }

    @Override
    public void resetListeners() {
        super.resetListeners();
        onFrameInfoListener = null;
        onCacheInfoUpdateListener = null;
        onMediaCodecTypeListener = null;
        onCacheActiveUpdateListener = null;
        onSeekCompleteAndPlayListener = null;
        onStreamChangeListener = null;
        onDashMediaChangedListener = null;
        dashTrackSelectors.clear();
    }

    @Override
    public void setSurface(Surface surface) {
        this.surface = surface;
    }

    /**
     * Does nothing here, while the real player keeps the screen on through its surface holder
     * during playback.
     */
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume) {
        // Only the louder channel is kept and nothing is played, where the real player passes both
        // volumes to its audio output.
        volume = Math.max(leftVolume, rightVolume);
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public void setAudioStreamType(int streamtype) {
    }

    @Override
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    @Override
    public boolean isLooping() {
        return looping;
    }

    public void setSpeed(float speed) {
        if (speed <= 0) {
            return;
        }
        if (state == STATE_STARTED) {
            basePositionMs = getCurrentPosition();
            clockStartMs = now();
        }
        this.speed = speed;
    }

    public float getSpeed(float defaultSpeed) {
        return speed > 0 ? speed : defaultSpeed;
    }

    public void setMaxCacheDurationMs(long durationMs) {
        maxCacheDurationMs = durationMs;
    }

    public void setAccurateSeekSyncThreshold(float threshold) {
        accurateSeekSyncThreshold = threshold;
    }

    public long getPropertyLong(int property, long defaultValue) {
        // All three getProperty methods return the given default for any property here, where the
        // real player reads the value from its native side.
        return defaultValue;
    }

    public float getPropertyFloat(int property, float defaultValue) {
        return defaultValue;
    }

    public String getPropertyString(int property, String defaultValue) {
        return defaultValue;
    }

    public void createSnapshot() {
    }

    public MediaInfo getMediaInfo() {
        // The real player fills in the decoder names and the parsed container metadata; here both
        // decoders stay null and the metadata object is empty.
        MediaInfo info = new MediaInfo();
        info.mMediaPlayerName = "ijkplayer";
        info.mMeta = new IjkMediaMeta();
        return info;
    }

    public WeiboMediaFirstFrameTraceInfo getFirstFrameTraceInfo(int dataSource) {
        return null;
    }

    public WeiboMediaPlayerWorkflowStatistic getPlayerWorkflowStatisticInfo() {
        return null;
    }

    public WeiboMediaPlayerHttpStatusStatistics getPlayerHttpStatusStatistics() {
        return null;
    }

    public Bundle getRawPlayerLog() {
        return rawLog;
    }

    public void setOnFrameInfoListener(OnFrameInfoListener listener) {
        onFrameInfoListener = listener;
    }

    public void setOnCacheInfoUpdateListener(OnCacheInfoUpdateListener listener) {
        onCacheInfoUpdateListener = listener;
    }

    public void setOnMediaCodecTypeListener(OnMediaCodecTypeListener listener) {
        onMediaCodecTypeListener = listener;
    }

    public void setOnCacheActiveUpdateListener(OnCacheActiveUpdateListener listener) {
        onCacheActiveUpdateListener = listener;
    }

    public void setOnSeekCompleteAndPlayListener(OnSeekCompleteAndPlayListener listener) {
        onSeekCompleteAndPlayListener = listener;
    }

    public void setOnStreamChangeListener(OnStreamChangeListener listener) {
        onStreamChangeListener = listener;
    }

    public void setOnDashMediaChangedListener(OnDashMediaChangedListener listener) {
        onDashMediaChangedListener = listener;
    }

    public void addDashTrackSelector(DashTrackSelector selector) {
        if (selector != null) {
            dashTrackSelectors.add(selector);
        }
    }

    /**
     * Chooses a DASH stream; asked by the engine when it opens a manifest.
     */
    public interface DashTrackSelector {
        StreamTrack autoSelect();
    }
}
