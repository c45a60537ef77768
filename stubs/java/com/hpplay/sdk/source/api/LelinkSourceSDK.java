package com.hpplay.sdk.source.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.hpplay.sdk.source.browse.api.IBrowseListener;
import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;

import java.util.Collections;

/**
 * Stand-in for the Lelink casting SDK (com.hpplay, not served on Maven Central). It drives one
 * plain TV on this machine (127.0.0.1): browsing finds it, playing media on it connects to it, and
 * play, pause, resume, seek, volume and stop change its state. Every answer comes back through the
 * listeners on the main thread, as the device's replies would; while playing, the TV reports its
 * position (in seconds) once a second. It cannot learn a media's length, so the duration it
 * reports is 0.
 */
public class LelinkSourceSDK {
    private static final String TAG = "LelinkSourceSDK";
    private static final int CONNECT_TYPE_LELINK = 1;
    private static final int DISCONNECT_NORMAL = 212000;
    private static final LelinkSourceSDK INSTANCE = new LelinkSourceSDK();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final LelinkServiceInfo tv = new LelinkServiceInfo("standin-tv-1", "Stand-in TV", "127.0.0.1", "Lelink", "stand-in");

    private boolean bound;
    private boolean debug;
    private IConnectListener connectListener;
    private ILelinkPlayerListener playListener;
    private IBrowseListener browseListener;

    /** The TV's state. */
    private String url;
    private boolean playing;
    private boolean paused;
    private int volume = 50;
    private long positionSec;
    private long playingSince;
    /** Counts the connections made; the TV's answer to a stop comes back over the connection it was sent on. */
    private int connection;

    private final Runnable positionReporter = new Runnable() {
        @Override
        public void run() {
            if (playing && !paused) {
                if (playListener != null) {
                    playListener.onPositionUpdate(0, currentPosition());
                }
                handler.postDelayed(this, 1000);
            }
        }
    };

    public static LelinkSourceSDK getInstance() {
        return INSTANCE;
    }

    public void bindSdk(Context context, final String appId, String appSecret, final IBindSdkListener listener) {
        // The context and secret are ignored, and any non-empty app id binds, where the real SDK
        // checks the id and secret before it reports success.
        bound = !TextUtils.isEmpty(appId);
        Log.d(TAG, "bind " + appId + " " + bound);
        if (listener != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onBindCallback(bound);
                }
            });
        }
    }

    public void unBindSdk() {
        bound = false;
    }

    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    public void setConnectListener(IConnectListener listener) {
        connectListener = listener;
    }

    public void setPlayListener(ILelinkPlayerListener listener) {
        playListener = listener;
    }

    public void setBrowseResultListener(IBrowseListener listener) {
        browseListener = listener;
    }

    public void startBrowse() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (browseListener != null) {
                    browseListener.onBrowse(1, Collections.singletonList(tv));
                }
            }
        });
    }

    /**
     * Empty in this stub, because browsing posts its one fixed result once and never keeps
     * searching; the real SDK's call ends an ongoing device search.
     */
    public void stopBrowse() {
    }

    public void startPlayMedia(final LelinkPlayerInfo info) {
        if (info == null || info.getLelinkServiceInfo() == null) {
            return;
        }
        final LelinkServiceInfo device = info.getLelinkServiceInfo();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.equals(device.getUid(), tv.getUid())) {
                    if (connectListener != null) {
                        connectListener.onDisconnect(device, 212010, 212011);
                    }
                    return;
                }
                if (!tv.isConnect()) {
                    setConnected(true);
                    if (connectListener != null) {
                        connectListener.onConnect(tv, CONNECT_TYPE_LELINK);
                    }
                }
                url = info.getUrl();
                positionSec = Math.max(0, info.getStartPosition());
                if (playListener != null) {
                    playListener.onLoading();
                }
                startPlaying();
            }
        });
    }

    public void pause() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playing && !paused) {
                    positionSec = currentPosition();
                    paused = true;
                    if (playListener != null) {
                        playListener.onPause();
                    }
                }
            }
        });
    }

    public void resume() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playing && paused) {
                    startPlaying();
                }
            }
        });
    }

    public void seekTo(final int seconds) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!playing) {
                    return;
                }
                positionSec = Math.max(0, seconds);
                playingSince = SystemClock.uptimeMillis();
                if (playListener != null) {
                    playListener.onSeekComplete((int) positionSec);
                }
            }
        });
    }

    public void addVolume() {
        changeVolume(10);
    }

    public void subVolume() {
        changeVolume(-10);
    }

    public void stopPlay() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (playing) {
                    stopPlaying();
                    final int asked = connection;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A connection closed meanwhile carries no answer.
                            if (tv.isConnect() && asked == connection && playListener != null) {
                                playListener.onStop();
                            }
                        }
                    });
                }
            }
        });
    }

    public void disConnect(final LelinkServiceInfo info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (info == null || !tv.isConnect() || !TextUtils.equals(info.getUid(), tv.getUid())) {
                    return;
                }
                if (playing) {
                    stopPlaying();
                }
                setConnected(false);
                if (connectListener != null) {
                    connectListener.onDisconnect(tv, DISCONNECT_NORMAL, 0);
                }
            }
        });
    }

    private void setConnected(boolean connected) {
        tv.setConnect(connected);
        if (connected) {
            connection++;
        }
    }

    private void startPlaying() {
        playing = true;
        paused = false;
        playingSince = SystemClock.uptimeMillis();
        Log.d(TAG, "playing " + url + " from " + positionSec + "s");
        if (playListener != null) {
            playListener.onStart();
        }
        handler.removeCallbacks(positionReporter);
        handler.postDelayed(positionReporter, 1000);
    }

    private void stopPlaying() {
        playing = false;
        paused = false;
        positionSec = 0;
        handler.removeCallbacks(positionReporter);
    }

    private long currentPosition() {
        if (!playing || paused) {
            return positionSec;
        }
        return positionSec + (SystemClock.uptimeMillis() - playingSince) / 1000;
    }

    private void changeVolume(final int delta) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                volume = Math.max(0, Math.min(100, volume + delta));
                if (playListener != null) {
                    playListener.onVolumeChanged(volume / 100f);
                }
            }
        });
    }
}
