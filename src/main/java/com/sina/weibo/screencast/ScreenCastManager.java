/*
 * Process-wide singleton front for ScreenCastCore that fans core events out to any number of
 * registered listeners and tracks the device and video being cast. init creates the core, and
 * until then browse, play and disconnect calls do nothing. The core's single callback slot holds
 * internalCallback only while at least one listener is registered and is cleared when the last one
 * is removed. Separately, it keeps a current OnCoreChangeListener and tells registered core
 * listeners when it changes.
 */
package com.sina.weibo.screencast;

import android.os.Handler;

import com.hpplay.sdk.source.api.LelinkSourceSDK;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.sina.weibo.player.model.VideoSource;
import com.weibo.planetvideo.framework.base.StatisticsContext;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 投屏管理器
 */
public class ScreenCastManager {

    private static ScreenCastManager instance;

    /***
     * 投屏核心处理组件
     */
    private ScreenCastCore core;
    private CastInfoConfig   notifier;

    /**
     * Changed only through setBound; nothing in this class sets it from the SDK bind result.
     */
    private boolean bound;

    /**
     * Copy-on-write, so a listener can add or remove itself during an event dispatch without
     * disturbing the iteration.
     */
    private CopyOnWriteArrayList<CastEventListener> callbacks;

    /**
     * Text messages from the core are dropped; only coded events are passed on, in registration
     * order.
     */
    private CastEventListener internalCallback = new CastEventListener() {
        @Override
        public void onMessage(String message) {

        }

        @Override
        public void onEvent(int event, Object content) {
            if (callbacks != null) {
                for (CastEventListener callback : callbacks) {
                    callback.onEvent(event, content);
                }
            }
        }
    };

    public static ScreenCastManager getInstance() {
        if (instance == null) {
            synchronized (ScreenCastManager.class) {
                if (instance == null) {
                    instance = new ScreenCastManager();
                }
            }
        }
        return instance;
    }

    private ScreenCastManager() {}

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    /**
     * The core is created once, and the binding refresh lets listeners added before init get
     * attached. A repeated init binds the SDK again and replaces the notifier.
     */
    public void init(final StatisticsContext statisticsContext) {
        if (core == null) {
            core = new ScreenCastCore();
            refreshCallbackBinding();
        }
        core.bindSdk(statisticsContext);
        notifier = new CastInfoConfig(statisticsContext);
    }

    public void addCallback(CastEventListener callback) {
        if (callback == null) {
            return;
        }
        if (callbacks == null) {
            callbacks = new CopyOnWriteArrayList<CastEventListener>();
        }
        // A duplicate listener is ignored, but the binding is refreshed either way.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
        refreshCallbackBinding();
    }

    public void removeCallback(CastEventListener callback) {
        if (callback == null) {
            return;
        }
        if (callbacks != null) {
            callbacks.remove(callback);
        }
        refreshCallbackBinding();
    }

    private void refreshCallbackBinding() {
        if (callbacks != null && !callbacks.isEmpty()) {
            attachCallback();
        } else {
            detachCallback();
        }
    }

    private void attachCallback() {
        if (core == null) {
            return;
        }
        core.setCallback(internalCallback);
    }

    private void detachCallback() {
        if (core == null) {
            return;
        }
        core.setCallback(null);
    }

    public void startBrowse() {
        if (core != null) {
            core.startBrowse();
        }
    }

    public void stopBrowse() {
        if (core != null) {
            core.stopBrowse();
        }
    }

    public List<LelinkServiceInfo> getDevices() {
        if (core != null) {
            return core.getDevices();
        }else {
            return null;
        }
    }

    //传递当前在投屏的视频信息
    public void setVideo(VideoSource video) {
        currentVideo = video;
    }

    public void disconnect(LelinkServiceInfo lelinkServiceInfo) {
        if (core != null) {
            core.disconnect(lelinkServiceInfo);
        }
    }

    /**
     * Clears currentDevice at once but disconnects 500 ms later, on a Handler tied to the calling
     * thread's looper, so the caller's thread needs a Looper.
     */
    public void disconnectDelayed(final LelinkServiceInfo lelinkServiceInfo) {
        currentDevice = null;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                disconnect(lelinkServiceInfo);
            }
        }, ScreenCastCore.DELAY_500);
    }

    /**
     * Always casts media type 102 with no pin. msec is truncated to int, and currentDevice is set
     * only once the core exists.
     */
    public void play(LelinkServiceInfo lelinkServiceInfo, String text, long msec) {

        if (core != null) {
            currentDevice = lelinkServiceInfo;
            core.playMedia(lelinkServiceInfo, text, 102, "", (int) msec);
        }
    }

    /**
     * Only records the device and saves name---ip through the notifier; no SDK connection is made
     * here. It uses the notifier, so it should be called after init.
     */
    public void connect(LelinkServiceInfo lelinkServiceInfo) {
        currentDevice = lelinkServiceInfo;

        if (lelinkServiceInfo != null) {
            notifier.saveScreenCastInfo(lelinkServiceInfo.getName() + "---" + lelinkServiceInfo.getIp());
        }
    }

    public void pause() {
        if (core != null) {
            core.pause();
        }
    }

    public void resume() {
        if (core != null) {
            core.resume();
        }
    }

    public void seekTo(int msec) {
        if (core != null) {
            core.seekTo(msec);
        }
    }

    private LelinkServiceInfo currentDevice;//当前连接的设备
    private VideoSource currentVideo;//当前在播放的视频

    public LelinkServiceInfo getCurrentDevice() {
        return currentDevice;
    }

    /**
     * Goes straight to the SDK, bypassing the core.
     */
    public void adjustVolume(boolean up) {
        if (up) {
            LelinkSourceSDK.getInstance().addVolume();
        } else {
            LelinkSourceSDK.getInstance().subVolume();
        }
    }

    /**
     * Stops playback and unbinds, but keeps the core and all listeners, so a later init binds
     * again.
     */
    public void release() {
        LelinkSourceSDK.getInstance().stopPlay();
        LelinkSourceSDK.getInstance().unBindSdk();
    }


    private OnCoreChangeListener currentCore;
    private List<OnCoreChangeListener> coreListeners = new LinkedList<OnCoreChangeListener>();

    /**
     * Listeners are notified only when the value actually changes to a non-null core. Setting null
     * clears it without notifying anyone.
     */
    public void setCore(OnCoreChangeListener core) {
        if (currentCore != core) {
            currentCore = core;
            if (currentCore != null) {
                for (OnCoreChangeListener listener : coreListeners) {
                    listener.onCoreChanged(currentCore);
                }
            }
        }

    }

    public OnCoreChangeListener getCore() {
        return currentCore;
    }

    public interface OnCoreChangeListener {

        public void onCoreChanged(OnCoreChangeListener core);
    }

    /**
     * Duplicates are ignored. The list is a plain LinkedList, so it should not be changed while
     * onCoreChanged calls are running.
     */
    public void addCoreListener(OnCoreChangeListener listener) {
        if (!coreListeners.contains(listener)) {
            coreListeners.add(listener);
        }
    }

    public void removeCoreListener(OnCoreChangeListener listener) {
        if (coreListeners.contains(listener)) {
            coreListeners.remove(listener);
        }
    }
}
