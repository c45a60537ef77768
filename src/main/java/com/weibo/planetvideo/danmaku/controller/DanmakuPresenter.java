/*
 * Keeps a danmaku view in step with video playback. start, pause, seekTo and syncProgress (reached
 * through onProgress) follow the player position, and syncProgress asks DanmakuDataManager for the
 * segment at that position and pushes its new danmakus into the view. onSeekStart and seekTo
 * bracket a seek: while the seeking flag is set, start, pause and progress syncing do nothing. A
 * start that arrives while danmakuView.i() returns false sets pendingStart, and the next
 * syncProgress retries it. release unregisters from the data manager and clears every list.
 */
package com.weibo.planetvideo.danmaku.controller;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.player.core.VideoPlayer;
import com.weibo.planetvideo.danmaku.DanmakuActionListener;
import com.weibo.planetvideo.danmaku.DanmakuConfig;
import com.weibo.planetvideo.danmaku.DanmakuLogger;
import com.weibo.planetvideo.danmaku.DanmakuUtils;
import com.weibo.planetvideo.danmaku.SpannedDanmakuRenderer;
import com.weibo.planetvideo.danmaku.WeiboDanmakuView;
import com.weibo.planetvideo.danmaku.data.DanmakuDataManager;
import com.weibo.planetvideo.danmaku.data.cache.CacheEntry;
import com.weibo.planetvideo.danmaku.data.cache.DanmakuSegment;
import com.weibo.planetvideo.danmaku.item.BaseDanmaku;
import com.weibo.planetvideo.danmaku.item.DanmakuDelay;
import com.weibo.planetvideo.danmaku.item.HeaderDanmaku;
import com.weibo.planetvideo.danmaku.item.HeaderDanmakuHelper;
import com.weibo.planetvideo.danmaku.item.TimedDanmaku;
import com.weibo.planetvideo.framework.utils.LogUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import master.flame.danmaku.a.f;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.l;

public class DanmakuPresenter implements DanmakuDataManager.SegmentExpiredListener, DanmakuActionListener {

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private WeiboDanmakuView danmakuView;
    private List<DanmakuSegment> loadedBatches;
    private int mode;
    /**
     * Starts at -2000 so a first progress at position 0 passes the 1000 ms gap test in
     * syncProgress (|0 - -2000| = 2000); start and fadeInAfterSeek reset it to -1000, so any later
     * position above 0 passes again.
     */
    private long lastSyncPosition = -2000L;
    private DanmakuContext danmakuContext;
    private DanmakuModelFactory parser;
    /**
     * -1 means no pause is recorded; start resumes only when this is positive.
     */
    private long pausePosition = -1L;
    private String videoId;
    private String itemId;
    private List<CacheEntry> localRecords;
    /**
     * Guards the one-time transfer of cached entries in loadDanmakuData.
     */
    private boolean dataLoaded = false;
    private boolean headerSent;
    private boolean seeking;

    /**
     * New segment danmakus are checked against this list by D() and s to drop repeats, and
     * onSegmentExpired scans it by index.
     */
    private List<BaseDanmaku> activeDanmakus;// 已发送的弹幕
    private boolean playing;
    private DanmakuVideoController playerProvider;
    /**
     * Holds one key, 1, mapped to the mapDanmakuType result and handed to danmakuContext.
     */
    private HashMap<Integer, Integer> typeMap;
    private DanmakuDelay config;
    /**
     * Set when start or seekTo reaches the view while i() returns false; cleared when syncProgress
     * retries start.
     */
    private boolean pendingStart;

    private String headerText;

    /**
     * The f argument is cast to WeiboDanmakuView, so any other implementation fails with
     * ClassCastException here.
     */
    public DanmakuPresenter(f danmakuView, int mode, DanmakuVideoController playerProvider) {
        this.loadedBatches = new LinkedList<>();
        this.localRecords = new LinkedList<>();
        this.activeDanmakus = new LinkedList<>();
        this.typeMap = new HashMap<>(16);
        this.config = new DanmakuDelay();

        this.danmakuView = (WeiboDanmakuView) danmakuView;
        this.danmakuView.b(false);
        this.mode = mode;
        // Mode 3 gets enter delay 18 instead of 16; exit delay is 24 either way. setMode repeats
        // this choice and must stay in step.
        if (this.mode != 3) {
            this.config.setEnterDelay(16);
            this.config.setExitDelay(24);
        } else {
            this.config.setEnterDelay(18);
            this.config.setExitDelay(24);
        }
        this.playerProvider = playerProvider;
        initDanmaku();
    }

    /**
     * Rebuilds the type map entry and the delays for the new mode; danmakuContext is always set by
     * the constructor, so the map is pushed to it.
     */
    public void setMode(int mode) {
        this.mode = mode;
        typeMap.put(1, mapDanmakuType());
        if (danmakuContext != null) {
            danmakuContext.a(typeMap);
        }
        if (this.mode != 3) {
            this.config.setEnterDelay(16);
            this.config.setExitDelay(24);
        } else {
            this.config.setEnterDelay(18);
            this.config.setExitDelay(24);
        }
    }

    private void initDanmaku() {
        // The context must be built before danmakuView.a receives it together with the parser
        // below.
        danmakuContext = DanmakuContext.a();
        typeMap.put(1, mapDanmakuType());
        HashMap<Integer, Boolean> maxLines = new HashMap<>(16);
        maxLines.put(1, true);
        danmakuContext.b(true).b(DanmakuConfig.baseSpeed).a(true)
                .a(typeMap)
                .a(0, new float[]{})
                .a(new SpannedDanmakuRenderer(), null)
                .b(maxLines);
        parser = new DanmakuModelFactory();

        danmakuView.a(parser, danmakuContext);

        DanmakuDataManager.getInstance().setListener(this);
    }

    public void setItemId(String itemId) {
        if (DanmakuLogger.debugEnabled)
            log("setItemId :" + itemId);
        this.itemId = itemId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * Returns false and changes nothing while seeking; if i() is false it only records
     * pendingStart. Otherwise it feeds the header and cached danmakus, then either resumes the
     * paused view or restarts it at startPosition.
     */
    public boolean start(String videoId, long startPosition) {
        this.videoId = videoId;
        if (DanmakuLogger.debugEnabled)
            log("start > " + videoId);
        if (DanmakuLogger.debugEnabled)
            log("start > mDanmakuView start :" + startPosition + ", danmaku time:" + danmakuView.getCurrentTime() + ", prepared:" + danmakuView.i());

        if (seeking) {
            if (DanmakuLogger.debugEnabled)
                log("start > seeking return");
            return false;
        }
        if (!danmakuView.i()) {
            pendingStart = true;
            if (DanmakuLogger.debugEnabled)
                log("start > mDanmakuView not prepared");
            return false;
        }

        loadDanmakuData();

        // Resume only near the recorded pause, e.g. paused at 10000 and started at 12500 (gap 2500
        // ≤ 3000) resumes; started at 14000 restarts at 14000 with a fade-in.
        if (pausePosition > 0 && Math.abs(startPosition - pausePosition) <= 3000L) {
            if (DanmakuLogger.debugEnabled)
                log("start > danmaku start resume:");
            danmakuView.l();
            pausePosition = -1;

        } else {
            danmakuView.setAlpha(0);
            danmakuView.a(startPosition);
            playing = true;
            fadeInAfterSeek();
            if (DanmakuLogger.debugEnabled)
                log("start > danmaku start start:");
        }
        lastSyncPosition = -1000L;
        return true;
    }

    /**
     * Modes 1, 2 and any other value map to 3; only mode 3 maps to 5.
     */
    private int mapDanmakuType() {
        if (mode == 1 || mode == 2) {
            return 3;
        } else if (mode == 3) {
            return 5;
        } else {
            return 3;
        }
    }

    private void loadDanmakuData() {
        HeaderDanmakuHelper.HeaderDanmakuState state = HeaderDanmakuHelper.getState(itemId, videoId);
        // The header is sent once per presenter until release clears headerSent, and only if
        // headerText is non-empty and its shared state is not finished.
        if (!headerSent && !TextUtils.isEmpty(headerText)) {
            state.hasHeader = true;
            state.released = false;
            if (!state.isShowFinished()) {
                headerSent = true;
                HeaderDanmaku noticeDanmaku = DanmakuUtils.createNoticeDanmaku(config, itemId, videoId, headerText);
                danmakuView.b(noticeDanmaku);
            }
        }

        // dataLoaded is never cleared, so cached entries are pushed only once for this presenter.
        if (!dataLoaded) {
            dataLoaded = true;

            for (CacheEntry entry : DanmakuDataManager.getInstance().getEntries(itemId, videoId)) {
                TimedDanmaku danmaku = DanmakuUtils.createAnimatedDanmaku(config, itemId, videoId, entry.time, entry.key, entry.scheme, entry);
                danmakuView.b(danmaku);
            }
        }
    }

    public void pause(long pausePosition) {
        if (seeking) {
            if (DanmakuLogger.debugEnabled)
                log("pause > seeking return");
            return;
        }
        if (DanmakuLogger.debugEnabled)
            log("pause : position:" + pausePosition);
        if (!danmakuView.i())
            return;
        // The position is recorded only after start has set playing, so a later start near it can
        // resume.
        if (playing) {
            this.pausePosition = pausePosition;
            if (DanmakuLogger.debugEnabled)
                log("pause : pausePosition:" + this.pausePosition);
        }
        danmakuView.k();
    }

    public void release() {
        if (DanmakuLogger.debugEnabled)
            log("release :");
        playing = false;
        DanmakuDataManager.getInstance().setListener(null);
        DanmakuDataManager.getInstance().clearVideo(videoId);
        // Marks the shared header state so other readers of HeaderDanmakuHelper see this item as
        // released.
        HeaderDanmakuHelper.HeaderDanmakuState headerState = HeaderDanmakuHelper.getState(itemId, videoId);
        headerState.released = true;
        headerSent = false;

        danmakuContext.h();
        danmakuView.a(true);
        danmakuView.g();
        loadedBatches.clear();

        activeDanmakus.clear();
        localRecords.clear();
    }

    public void onSeekStart(long position) {
        seeking = true;
    }

    /**
     * Clears seeking first so the start or pause calls below are not blocked by it.
     */
    public void seekTo(final long ms, boolean playing) {
        seeking = false;
        if (DanmakuLogger.debugEnabled)
            log("seekTo :" + ms);

        if (!danmakuView.i()) {
            if (DanmakuLogger.debugEnabled)
                log("seekTo > mDanmakuView not prepared.");
            pendingStart = true;
            return;
        }

        // Small jumps are ignored, e.g. view at 5000 and seek to 5300 (gap 300 < 500) returns
        // early with no resync.
        if (Math.abs(ms - danmakuView.getCurrentTime()) < 500L) {
            if (DanmakuLogger.debugEnabled)
                log("seekTo > delta time < 500.");
            return;
        }
        // seek is false here, so syncProgress skips its restart branch; the start or pause call
        // below chooses the state instead.
        this.syncProgress(ms, true, false);
        fadeInAfterSeek();
        if (playing) {
            start(videoId, ms);
        } else {
            pause(ms);
        }
    }

    /**
     * Hides the view and passes half the scaled base speed to danmakuContext.b, restores the full
     * value after 200 ms, and shows the view again 200 ms later, about 400 ms in all.
     */
    private void fadeInAfterSeek() {
        danmakuView.setAlpha(0);
        danmakuView.setPreventSetAlpha(true);
        lastSyncPosition = -1000L;
        final float scale = DanmakuConfig.scale;
        try {
            danmakuContext.b(DanmakuConfig.baseSpeed * scale * 0.5f);
        } catch (NullPointerException e) {
            LogUtils.printStackTrace(e);
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                danmakuContext.b(DanmakuConfig.baseSpeed * scale);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        danmakuView.setPreventSetAlpha(false);
                        danmakuView.setAlpha(1);
                    }
                }, 200L);
            }
        }, 200L);
    }

    public void onProgress(long position, boolean playing) {
        // seek is true here, so a paused or not yet playing view is restarted from syncProgress.
        syncProgress(position, playing, true);
    }

    /**
     * Syncs the danmaku view with the player position and adds the danmakus of the current segment.
     */
    public void syncProgress(final long position, final boolean sync, final boolean seek) {
        // A deferred start is retried once i() returns true; otherwise a progress call with sync
        // and seek both true restarts when m() is true or playback has not started.
        if (pendingStart && danmakuView.i()) {
            pendingStart = false;
            if (DanmakuLogger.debugEnabled)
                log("onProgress : start");
            start(videoId, position);
        } else if ((danmakuView.m() || (!playing)) && sync && seek) {
            if (DanmakuLogger.debugEnabled)
                log("onProgress : start mDanmakuView.isPaused()");
            start(videoId, position);
        }

        if (seeking) {
            if (DanmakuLogger.debugEnabled)
                log("onProgress > seeking return");
            return;
        }

        // Segments are fetched only on jumps of more than 1000 ms, e.g. last sync at 4000: 4800 is
        // skipped, 5100 is processed.
        if (Math.abs(position - lastSyncPosition) > 1000L) {
            if (DanmakuLogger.debugEnabled)
                log("onProgress :" + position + ", danmaku progress:" + danmakuView.getCurrentTime());
            HeaderDanmakuHelper.HeaderDanmakuState state = HeaderDanmakuHelper.getState(itemId, videoId);
            if (DanmakuLogger.debugEnabled)
                log("header danmaku state:" + state);
            // Recorded before the i() check, so a call on a view for which i() returns false still
            // uses up this 1000 ms window.
            lastSyncPosition = position;
            if (!danmakuView.i())
                return;

            l danmakus = danmakuView.getCurrentVisibleDanmakus();
            Collection currentDanmakus = null;
            if (danmakus != null) {
                currentDanmakus = danmakus.f();
            }

            VideoPlayer player = playerProvider.getPlayer();
            // Stays -1 when the provider has no player; otherwise it takes getPlaybackDuration and
            // goes to pickDanmakuSegment.
            int videoHeight = -1;
            if (player != null) {
                videoHeight = player.getPlaybackDuration();
            }

            DanmakuSegment batch = DanmakuDataManager.getInstance().pickDanmakuSegment(itemId, videoId, position, videoHeight, currentDanmakus);
            if (batch == null) {
                return;
            }
            if (DanmakuLogger.debugEnabled)
                log("onProgress :" + batch);
            // Each segment is pushed once; contains relies on DanmakuSegment equality.
            if (loadedBatches.contains(batch)) {
                if (DanmakuLogger.debugEnabled)
                    log("onProgress : contains");
                return;
            }
            if (batch.getItems() != null && batch.getItems().size() > 0) {
                List<BaseDanmaku> danmakuList = new LinkedList<>(batch.createDanmakus(config));
                Iterator<BaseDanmaku> iterator = danmakuList.iterator();

                // Drops each new danmaku whose D() and s equal those of an already active one,
                // stopping at the first match.
                while (iterator.hasNext()) {
                    BaseDanmaku next = iterator.next();
                    for (BaseDanmaku activeDanmaku : activeDanmakus) {
                        if (activeDanmaku.D() == next.D() && TextUtils.equals(activeDanmaku.s, next.s)) {
                            if (DanmakuLogger.debugEnabled)
                                log("onProgress : remove : " + activeDanmaku.s);
                            iterator.remove();
                            break;
                        }
                    }
                }

                for (BaseDanmaku baseDanmaku : danmakuList) {
                    baseDanmaku.setListener(this);
                }
                activeDanmakus.addAll(danmakuList);

                for (BaseDanmaku d : danmakuList) {
                    danmakuView.b(d);
                }
            }
            if (DanmakuLogger.debugEnabled)
                log("onProgress : add");
            // Recorded even when the segment has no items, so it is not processed again.
            loadedBatches.add(batch);
        }
    }

    public void addLocalDanmaku(String text, long position) {
        // The local danmaku is timed 500 ms past the view's current time, e.g. view at 8000 gives
        // 8500.
        long playTimeMillis = danmakuView.getCurrentTime() + 500L;
        CacheEntry entry = DanmakuDataManager.getInstance().addEntry(itemId, videoId, position, text, playTimeMillis);
        localRecords.add(entry);

        TimedDanmaku danmaku = DanmakuUtils.createAnimatedDanmaku(config, itemId, videoId, position, text, playTimeMillis, entry);
        danmaku.setListener(this);
        danmakuView.b(danmaku);
    }

    /**
     * Scale is the inverse of speed, e.g. speed 2.0 gives 0.5 and danmakuContext.b receives 0.5 ×
     * baseSpeed. Speed 0 is ignored, which avoids dividing by zero, and an unchanged scale leaves
     * the context and HeaderDanmakuHelper.lastTime alone.
     */
    public void setSpeed(float speed, long ts) {
        if (speed != 0) {
            float prevScale = DanmakuConfig.scale;
            float scale = 1 / speed;
            if (prevScale != scale) {
                DanmakuConfig.scale = scale;
                danmakuContext.b(DanmakuConfig.scale * DanmakuConfig.baseSpeed);
                HeaderDanmakuHelper.lastTime = ts;
            }
        }
    }

    @Override
    public void onLike(BaseDanmaku danmaku) {
    }

    @Override
    public void onShare(BaseDanmaku danmaku) {
        if (danmaku != null)
            danmakuView.a(danmaku, true);
    }

    @Override
    public void onReport(BaseDanmaku danmaku) {
    }

    @Override
    public void onSegmentExpired(long index) {
        // 将过期数据release掉
        Iterator<BaseDanmaku> iterator = activeDanmakus.iterator();
        while (iterator.hasNext()) {
            BaseDanmaku next = iterator.next();
            if (next.index == index) {
                next.release();
            }
        }
    }

    /**
     * Supplies the parser that initDanmaku passes to danmakuView.a along with the context.
     */
    private class DanmakuModelFactory extends master.flame.danmaku.danmaku.a.a_2 {
        @Override
        protected l a() {
            return new master.flame.danmaku.danmaku.model.android.e();
        }
    }

    /**
     * The mode is appended to the tag, so presenters in different modes log separately.
     */
    private void log(String msg) {
        DanmakuLogger.log("WeiboDanmakuPresenter" + mode, msg);
    }
}
