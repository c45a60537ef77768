/*
 * Provides the behaviour shared by VideoPlayer implementations: a numeric lifecycle state, a
 * priority-ordered listener list, a progress poll on the main thread, a background executor and a
 * key-value option store. Lifecycle methods such as start, pause, stop and release store a state
 * code through notifyStateChanged, which also calls the matching PlayerListener callback. Engine
 * events go through notifyPlayerEvent in the same way but leave the state alone. start and seekTo
 * post progressUpdater on the main looper, and notifyProgress reposts it while the player is
 * prepared with a positive duration, until pause, stop or release removes it. Position, duration,
 * stats and preparedness are read through getPlaybackPosition, getPlaybackDuration, getStats and
 * isPrepared, which this class does not define.
 */
package com.sina.weibo.player.core;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.Surface;

import com.sina.weibo.player.PlayerManager;
import com.sina.weibo.player.config.StrategyRegistry;
import com.sina.weibo.player.logger2.LogContext;
import com.sina.weibo.player.logger2.PlaybackLogListener;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.utils.Logger;
import com.sina.weibo.player.utils.ThreadPools;
import com.sina.weibo.player.view.VideoPlayerView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public abstract class BasePlayer implements VideoPlayer
{
    /**
     * Created lazily by setVideoSize; getInt falls back to its default while this is null.
     */
    private SparseIntArray intValues;
    protected VideoSource source;
    /**
     * Option store for setOption, created on the first accepted option, so getConfig and getExtra
     * return null until then.
     */
    protected Map<String, Object> extras;
    private VideoPlayerView playerView;
    /**
     * Bound to the main looper, so progressUpdater, and with it every onProgress it triggers, runs
     * on the main thread whichever thread called start or seekTo.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Clamped to zero so listeners never see a negative position or duration, e.g. -1
            // becomes 0; a zero duration also ends the repost in notifyProgress.
            int curPos = Math.max(getPlaybackPosition(), 0);
            int duration = Math.max(getPlaybackDuration(), 0);
            notifyProgress(curPos, duration);
        }
    };

    /**
     * Last code passed to notifyStateChanged. By the callback each code dispatches: 0 created, 1
     * source set, 2 surface set, 3 reset, 4 started, 5 paused, 6 completed, 7 idle, 8 released.
     * Engine events never change it.
     */
    protected int state;
    /**
     * Kept in descending priority order; see ListenerList.add.
     */
    protected ListenerList<PlayerListener> listeners = new ListenerList<>();

    private Executor executor;
    /**
     * Shared by every player built while StrategyRegistry.isEnabled(0) is false, and created on
     * first need.
     */
    private static Executor defaultExecutor;

    protected BasePlayer()
    {
        // Listeners are registered before notifyStateChanged(0) so the log listener and any
        // configured listener receive onCreated.
        initComponents();
        executor = createExecutor();
        notifyStateChanged(0);
    }

    private void initComponents()
    {
        // Priority 0 like every setPlayerListener call; as the first node it stays ahead of later
        // priority-0 listeners.
        setPlayerListener(new PlaybackLogListener());
        LogContext logContext = PlayerManager.getInstance().getLoggerConfig();
        // A missing logger config, or one without a listener, leaves only the PlaybackLogListener
        // registered.
        PlayerListener listener = logContext != null ? logContext.getPlayerListener() : null;
        if (listener != null) {
            setPlayerListener(listener);
        }
    }

    private Executor createExecutor()
    {
        Executor exe;
        // When the check is false all such players share one static executor; otherwise each
        // player gets its own executor named "player".
        if (!StrategyRegistry.isEnabled(0)) {
            if (defaultExecutor == null) {
                defaultExecutor = ThreadPools.createExecutor("player", false);
            }

            exe = defaultExecutor;
        }
        else {
            exe = ThreadPools.createExecutor("player");
        }

        return exe;
    }

    @Override
    public void setVideoSource(VideoSource source)
    {
        this.source = source;
        // Dispatches onSourceChanged with the new source, even when it is null, and the state
        // becomes 1.
        notifyStateChanged(1, this.source);
    }

    @Override
    public final VideoSource getVideoSource()
    {
        return source;
    }

    @Override
    public void attachView(VideoPlayerView view)
    {
        playerView = view;
        // A null view clears the reference without touching the surface.
        if (playerView != null) {
            setSurface(playerView.getSurface());
        }
    }

    @Override
    public VideoPlayerView getView()
    {
        return playerView;
    }

    @Override
    public void setSurface(Surface surface)
    {
        // The base only records state 2 and notifies onSurfaceSet; the surface argument is not
        // used here.
        notifyStateChanged(2);
    }

    @Override
    public void start()
    {
        // Polling begins at once but keeps repeating only once isPrepared() is true and the
        // duration is positive.
        postProgressUpdate();
        notifyStateChanged(4);
    }

    @Override
    public void pause()
    {
        cancelProgressUpdate();
        notifyStateChanged(5);
    }

    @Override
    public void stop()
    {
        cancelProgressUpdate();
        notifyStateChanged(6);
    }

    @Override
    public void seekTo(int msec)
    {
        // Restarts polling so listeners get the new position right after the seek; the state is
        // unchanged.
        postProgressUpdate();
    }

    @Override
    public void release()
    {
        playerView = null;
        // Drops the pending progress poll and anything else queued on the main handler, so no
        // onProgress follows onReleased.
        mainHandler.removeCallbacksAndMessages(null);
        notifyStateChanged(8);
    }

    @Override
    public int getState()
    {
        return state;
    }

    @Override
    public boolean isPaused()
    {
        // 5 is the code pause stores; any later state change, including stop (6), makes this
        // false.
        return state == 5;
    }

    @Override
    public int getVideoWidth()
    {
        PlayerStats stats = getStats();
        // 0 when no stats are available.
        return stats != null ? stats.getVideoWidth() : 0;
    }

    @Override
    public int getVideoHeight()
    {
        PlayerStats stats = getStats();
        return stats != null ? stats.getVideoHeight() : 0;
    }

    @Override
    public void setVolume(float volume)
    {
        notifyPlayerEvent(10, volume);
    }

    @Override
    public void setPlayerListener(PlayerListener listener)
    {
        // Same as addListener with priority 0; a null listener is ignored by ListenerList.add.
        if (listeners != null) {
            listeners.add(listener, 0);
        }
    }

    @Override
    public void addListener(PlayerListener listener, int priority)
    {
        if (listeners != null) {
            listeners.add(listener, priority);
        }
    }

    @Override
    public void removeListener(PlayerListener listener)
    {
        if (listeners != null) {
            listeners.remove(listener);
        }
    }

    public void executeTask(AsyncTask task, Object... params)
    {
        // A null task is dropped without error.
        if (task != null && executor != null) {
            task.executeOnExecutor(executor, params);
        }
    }

    @Override
    public void post(Runnable command)
    {
        if (command != null && executor != null) {
            executor.execute(command);
        }
    }

    @Override
    public void setOption(String key, Object value)
    {
        // Empty keys and null values are dropped, so passing null cannot clear an option.
        if (TextUtils.isEmpty(key) || value == null) return;

        if (extras == null) {
            extras = new HashMap<>();
        }

        extras.put(key, value);
    }

    @Override
    public <T> T getExtra(String key, Class<T> clazz)
    {
        T v = null;
        // The entry is removed even when its type does not match clazz, so a second call, or a
        // later getConfig, for the same key returns null.
        Object obj = extras != null ? extras.remove(key) : null;
        if (clazz != null && clazz.isInstance(obj)) {
            v = (T) obj;
        }

        return v;
    }

    @Override
    public <T> T getConfig(String key, Class<T> clazz)
    {
        T v = null;
        // Reads without removing, unlike getExtra; a wrong or null clazz yields null while the
        // value stays stored.
        Object obj = extras != null ? extras.get(key) : null;
        if (clazz != null && clazz.isInstance(obj)) {
            v = (T) obj;
        }

        return v;
    }

    // Dispatches lifecycle events (by event code) to all registered listeners
    protected void notifyStateChanged(int type, Object... params)
    {
        // Stored before the listener check, so the state changes even with no listeners
        // registered.
        state = type;
        // The list is created by the first add, so it is null until then.
        List<ListenerList.ListenerNode> list = listeners != null ? listeners.getList() : null;
        if (list == null || list.isEmpty()) {
            return;
        }

        PlayerListener l;
        switch (type) {
            case 0:
                for (ListenerList.ListenerNode node : list) {
                    l = node != null ? (PlayerListener)node.value : null;
                    if (l != null) {
                        l.onCreated(this);
                    }
                }
                break;

            case 1:
                // Dispatches only when exactly one parameter was passed; setVideoSource always
                // passes one, even for a null source.
                if (params != null && params.length == 1) {
                    VideoSource source = (VideoSource)params[0];
                    for (ListenerList.ListenerNode node : list) {
                        l = node != null ? (PlayerListener)node.value : null;
                        if (l != null) {
                            l.onSourceChanged(this, source);
                        }
                    }
                }
                break;

            case 2:
                for (ListenerList.ListenerNode node : list) {
                    l = node != null ? (PlayerListener)node.value : null;
                    if (l != null) {
                        l.onSurfaceSet(this);
                    }
                }
                break;

            case 3:
                for (ListenerList.ListenerNode node : list) {
                    l = node != null ? (PlayerListener)node.value : null;
                    if (l != null) {
                        l.onReset(this);
                    }
                }
                break;

            case 4:
                for (ListenerList.ListenerNode node : list) {
                    l = node != null ? (PlayerListener)node.value : null;
                    if (l != null) {
                        l.onStarted(this);
                    }
                }
                break;

            case 5:
                for (ListenerList.ListenerNode node : list) {
                    l = node != null ? (PlayerListener)node.value : null;
                    if (l != null) {
                        l.onPaused(this);
                    }
                }
                break;

            case 6:
                for (ListenerList.ListenerNode node : list) {
                    l = node != null ? (PlayerListener)node.value : null;
                    if (l != null) {
                        l.onCompleted(this);
                    }
                }
                break;

            case 7:
                for (ListenerList.ListenerNode node : list) {
                    l = node != null ? (PlayerListener)node.value : null;
                    if (l != null) {
                        l.onIdle(this);
                    }
                }
                break;

            case 8:
                for (ListenerList.ListenerNode node : list) {
                    l = node != null ? (PlayerListener)node.value : null;
                    if (l != null) {
                        l.onReleased(this);
                    }
                }
                break;

            // Codes outside 0 to 8 still become the state but notify no one.
            default:
                break;
        }
    }

    // Dispatches playback events (by event code) to all registered listeners
    public void notifyPlayerEvent(int type, Object... params)
    {
        // Unlike notifyStateChanged, this never changes the state.
        List<ListenerList.ListenerNode> list = listeners != null ? listeners.getList() : null;
        if (list == null || list.isEmpty()) {
            return;
        }

        PlayerListener l;
        switch (type) {
            case 1:
                for (ListenerList.ListenerNode node : list) {
                    l = node != null ? (PlayerListener)node.value : null;
                    if (l != null) {
                        l.onPrepared(this);
                    }
                }
                break;

            case 2:
                for (ListenerList.ListenerNode node : list) {
                    l = node != null ? (PlayerListener)node.value : null;
                    if (l != null) {
                        l.onPlaying(this);
                    }
                }
                break;

            case 3:
                // Each case checks the parameter count and silently skips dispatch on a mismatch;
                // the int casts unbox Integer values, so any other type throws ClassCastException.
                if (params != null && params.length == 2) {
                    for (ListenerList.ListenerNode node : list) {
                        l = node != null ? (PlayerListener)node.value : null;
                        if (l != null) {
                            l.onVideoSizeChanged(this, (int)params[0], (int)params[1]);
                        }
                    }
                }
                break;

            case 4:
                if (params != null && params.length == 2) {
                    for (ListenerList.ListenerNode node : list) {
                        l = node != null ? (PlayerListener)node.value : null;
                        if (l != null) {
                            l.onProgress(this, (int)params[0], (int)params[1]);
                        }
                    }
                }
                break;

            case 5:
                if (params != null && params.length == 1) {
                    for (ListenerList.ListenerNode node : list) {
                        l = node != null ? (PlayerListener)node.value : null;
                        if (l != null) {
                            l.onSeekStart(this, (int)params[0]);
                        }
                    }
                }
                break;

            case 6:
                if (params != null && params.length == 2) {
                    for (ListenerList.ListenerNode node : list) {
                        l = node != null ? (PlayerListener)node.value : null;
                        if (l != null) {
                            l.onBufferingUpdate(this, (int)params[0], (int)params[1]);
                        }
                    }
                }
                break;

            case 7:
                // Two or three parameters are accepted, and the message is passed only when a
                // third is present, so params (100, -1) give listeners a null message.
                if (params != null && params.length >= 2) {
                    int what    = (int)params[0];
                    int extra   = (int)params[1];
                    String msg  = params.length == 3 ? (String)params[2] : null;
                    // Logged once per error, before any listener runs.
                    Logger.logWarn(this, "onError", String.valueOf(what), String.valueOf(extra), msg);
                    for (ListenerList.ListenerNode node : list) {
                        l = node != null ? (PlayerListener)node.value : null;
                        if (l != null) {
                            l.onError(this, what, extra, msg);
                        }
                    }
                }
                break;

            case 8:
                if (params != null && params.length == 2) {
                    // MEDIA_INFO_VIDEO_RENDERING_START = 3
                    int what = (int)params[0];
                    int extra  = (int)params[1];
                    // For what 3 or 704 each listener gets onInfoEnded right after its own onInfo;
                    // other codes get only onInfo.
                    boolean end = what == 3 || what == 704;
                    for (ListenerList.ListenerNode node : list) {
                        l = node != null ? (PlayerListener)node.value : null;
                        if (l != null) {
                            l.onInfo(this, what, extra);
                            if (end) {
                                l.onInfoEnded(this, what, extra);
                            }
                        }
                    }
                }
                break;

            case 9:
                if (params != null && params.length == 1) {
                    for (ListenerList.ListenerNode node : list) {
                        l = node != null ? (PlayerListener)node.value : null;
                        if (l != null) {
                            l.onSeekComplete(this, (int)params[0]);
                        }
                    }
                }
                break;

            case 10:
                // The cast needs a Float argument; a Double or Integer throws ClassCastException.
                if (params != null && params.length == 1) {
                    for (ListenerList.ListenerNode node : list) {
                        l = node != null ? (PlayerListener)node.value : null;
                        if (l != null) {
                            l.onSpeedChanged((float)params[0]);
                        }
                    }
                }
                break;

            case 11:
                for (ListenerList.ListenerNode node : list) {
                    l = node != null ? (PlayerListener)node.value : null;
                    if (l != null) {
                        l.onBufferStart(this);
                    }
                }
                for (ListenerList.ListenerNode node : list) {
                    l = node != null ? (PlayerListener)node.value : null;
                    if (l != null) {
                        l.onBufferEnd(this);
                    }
                }
                break;

            case 12:
                for (ListenerList.ListenerNode node : list) {
                    l = node != null ? (PlayerListener)node.value : null;
                    if (l != null) {
                        l.onLoading(this);
                    }
                }
                break;

            case 13:
                if (params != null && params.length == 2) {
                    for (ListenerList.ListenerNode node : list) {
                        l = node != null ? (PlayerListener)node.value : null;
                        if (l != null) {
                            l.onSeekEnd(this, (int)params[0], (int)params[1]);
                        }
                    }
                }
                break;

            case 14:
                if (params != null && params.length == 2) {
                    for (ListenerList.ListenerNode node : list) {
                        l = node != null ? (PlayerListener)node.value : null;
                        if (l != null) {
                            l.onSeekDone(this, (int)params[0], (int)params[1]);
                        }
                    }
                }
                break;

            case 16:
                if (params != null && params.length == 2) {
                    for (ListenerList.ListenerNode node : list) {
                        l = node != null ? (PlayerListener)node.value : null;
                        if (l != null) {
                            l.onTrackChanged(this, (VideoTrack)params[0], (VideoTrack)params[1]);
                        }
                    }
                }
                break;

            case 17:
                if (params != null && params.length == 2) {
                    for (ListenerList.ListenerNode node : list) {
                        l = node != null ? (PlayerListener)node.value : null;
                        if (l != null) {
                            l.onSizeChanged(this, (float)params[0], (float)params[1]);
                        }
                    }
                }
                break;

            case 18:
                for (ListenerList.ListenerNode node : list) {
                    l = node != null ? (PlayerListener)node.value : null;
                    if (l != null) {
                        l.onRetry(this);
                    }
                }
                // fall through

            case 19:
                for (ListenerList.ListenerNode node : list) {
                    l = node != null ? (PlayerListener)node.value : null;
                    if (l != null) {
                        l.onFinished(this);
                    }
                }
                break;

            default:
                break;
        }
    }

    private void postProgressUpdate()
    {
        // Removing first keeps at most one progressUpdater queued, so repeated start or seekTo
        // calls do not start parallel polling loops.
        mainHandler.removeCallbacks(progressUpdater);
        mainHandler.post(progressUpdater);
    }

    protected void cancelProgressUpdate()
    {
        // Stops polling without changing the state or notifying listeners.
        mainHandler.removeCallbacks(progressUpdater);
    }

    protected void notifyProgress(int curPos, int duration)
    {
        notifyPlayerEvent(4, curPos, duration);
        // Example: a duration of 2500 polls every 100 ms and 60000 every 500 ms; an unprepared
        // player or a zero duration gets this single update and no more until the next start or
        // seekTo.
        if (isPrepared() && duration > 0) {
            long delay = duration > 3000 ? 500 : 100;
            mainHandler.postDelayed(progressUpdater, delay);
        }
    }

    @Override
    public void setVideoSize(int width, int height)
    {
        if (intValues == null) {
            intValues = new SparseIntArray(2);
        }

        intValues.put(width, height);
    }

    public int getInt(int key, int defaultValue)
    {
        // Returns defaultValue before any setVideoSize call or for a key never stored.
        return intValues != null ? intValues.get(key, defaultValue) : defaultValue;
    }

    /**
     * Priority-ordered listener registry backed by a CopyOnWriteArrayList, so dispatch loops
     * iterate a snapshot and a callback may add or remove listeners without a
     * ConcurrentModificationException.
     */
    public static class ListenerList<T> {
        private List<ListenerNode> list;

        void add(T listener, int priority) {
            if (listener == null) return;

            if (list == null) {
                list = new CopyOnWriteArrayList<>();
            }

            // A new node goes before the first node with a strictly lower priority, or at the end,
            // so equal priorities keep registration order. Example: priorities [5, 0, 0] plus a
            // listener of priority 3 give [5, 3, 0, 0], while another 0 is appended.
            int index = -1;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ListenerNode node = list.get(i);
                if (node != null) {
                    if (listener.equals(node.value)) {
                        // 已经存在
                        return;
                    }

                    // 插入指定位置
                    if (priority > node.priority) {
                        index = i;
                        break;
                    }
                }
            }

            ListenerNode node = new ListenerNode(listener, priority);
            if (index < 0) {
                list.add(node);
            }
            else {
                list.add(index, node);
            }
        }

        void remove(T listener) {
            // Only the first node whose value equals the listener is removed.
            if (listener == null || list == null || list.isEmpty()) return;

            int index = -1;
            int size = list.size();
            for (int i = 0; i < size; i++) {
                ListenerNode node = list.get(i);
                if (node != null && listener.equals(node.value)) {
                    // 已经存在
                    index = i;
                    break;
                }
            }

            if (index >= 0) {
                list.remove(index);
            }
        }

        /**
         * Returns the live list, or null before the first add.
         */
        List<ListenerNode> getList() {
            return list;
        }

        public void clear()
        {
            if (list != null) {
                list.clear();
            }
        }

        /**
         * Pairs a listener with the priority it was added with; both are final, so changing a
         * priority means removing and adding again.
         */
        static class ListenerNode<T> {
            final int priority;
            final T value;
            public ListenerNode(T value, int priority) {
                this.priority = priority;
                this.value = value;
            }
        }
    }
}
