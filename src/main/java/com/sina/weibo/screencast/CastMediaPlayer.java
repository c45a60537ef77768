/*
 * Adapts a remote cast session to the local player interface: player calls drive the cast device,
 * and device events drive player notifications. Commands go through the ScreenCastManager
 * singleton. The anonymous listener is registered in reset and removed in stop, and it turns
 * incoming cast events into state changes and notify calls. An integer playState tracks the
 * session, and reset only starts casting from state 1 (after setVideoSource) or 6 (after stop).
 * Positions are kept in milliseconds locally and sent to the device in seconds, and the resume
 * point is saved per source in PlayPositionCache.
 */
package com.sina.weibo.screencast;

import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.player.core.BasePlayer;
import com.sina.weibo.player.core.PlayPositionCache;
import com.sina.weibo.player.core.PlayerStats;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.utils.Logger;

import java.util.List;

import tv.danmaku.ijk.media.player.WeiboMediaFirstFrameTraceInfo;
import tv.danmaku.ijk.media.player.WeiboMediaPlayerHttpStatusStatistics;

public class CastMediaPlayer extends BasePlayer {

    /**
     * Holds both the requested start point and, once playing, the last position the device
     * reported, in milliseconds; getPlaybackPosition returns it.
     */
    private int startPosition;

    /**
     * Last duration reported by the device in milliseconds; stays 0 until the first position
     * update, which makes seekTo skip its end-of-media check.
     */
    private int duration;

    /**
     * Receives device events only between reset and stop, and maps each code to a playState change
     * and a player notification.
     */
    private CastEventListener eventListener = new CastEventListener() {

        @Override
        public void onMessage(String event) {

        }

        @Override
        public void onEvent(int code, Object extra) {
            switch (code) {
                case ScreenCastCore.EVENT_PLAY_START:
                    playState = 4;
                    notifyStateChanged(4);
                    break;
                case ScreenCastCore.EVENT_PLAY_PAUSE:
                    // A pause after completion moves to 8 rather than 5, so isMuted and stop still
                    // see the session as finished, while listeners always get state 5.
                    playState = playState == 7 ? 8 : 5;
                    notifyStateChanged(5);
                    break;
                case ScreenCastCore.EVENT_PLAY_COMPLETION:
                    playState = 7;
                    // Clears the cached position so the next cast of this source starts from the
                    // beginning.
                    PlayPositionCache.savePosition(source, 0);
                    notifyPlayerEvent(11);
                    break;
                case ScreenCastCore.EVENT_SEEK_COMPLETE:
                    if (extra instanceof Integer) {
                        // The device reports the seek target in seconds; for example 42 becomes
                        // 42000 ms, sent with the position held before the seek.
                        notifyPlayerEvent(14, getPlaybackPosition(), ((int) extra) * 1000);
                    }
                    break;
                case ScreenCastCore.EVENT_UPDATE_POS:
                    // Updates are accepted only in state 4, so reports arriving while preparing or
                    // paused are dropped.
                    if (isPrepared() && extra instanceof long[]) {
                        // [duration, position] in seconds
                        long[] durationPosition = (long[]) extra;
                        if(durationPosition.length == 2){
                            // Converts seconds to milliseconds: [120, 30] gives duration 120000
                            // and position 30000.
                            startPosition = (int) durationPosition[1] * 1000;
                            duration = (int) durationPosition[0] * 1000;
                            // A zero duration means the device has no length yet, so no progress
                            // is sent.
                            if (duration > 0) {
                                notifyProgress(startPosition, duration);
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public CastMediaPlayer() {
    }

    // 0 idle, 1 source set, 2 preparing, 4 playing, 5 paused, 6 stopped,
    // 7 completed, 8 paused after completion, -1 error
    private int playState = 0;

    @Override
    public void setVideoSource(VideoSource source) {
        // An empty or null path stops here with error 9002 and leaves playState unchanged.
        String path = source != null ? source.getPath() : null;
        if (TextUtils.isEmpty(path)) {
            notifyPlayerEvent(7, 9002, 0, "Media path is null!");
            return;
        }
        try {
            super.setVideoSource(source);
        } catch (Exception e) {
            notifyPlayerEvent(7, 5001, 0, e.getMessage());
        }
        // Reached even when the superclass call threw, after its error was reported.
        playState = 1;

        initComponents();
    }

    protected void initComponents() {
        int lastPosition = PlayPositionCache.getPosition(source);
        int currentPosition = getPlaybackPosition();

        // Integer division means positions must differ by at least 2000 ms. For example, a cache
        // of 5000 against 0 gives 5 and acts, while 1999 gives 1 and is ignored.
        if (lastPosition >= 0 && Math.abs(lastPosition - currentPosition) / 1000 > 1) {
            if (playState == 1) {
                // Before casting starts, the cached point becomes the start position that reset
                // sends to the device.
                setStartPosition(lastPosition);
            } else if (isPlaying()) {
                seekTo(lastPosition);
            }
        }
    }

    @Override
    public void reset() {
        if (playState == 1 || playState == 6) {
            // Moving to 2 first means a second reset call does nothing until stop returns the
            // state to 6.
            playState = 2;
            // The listener is added before play so that the device's start event is not missed.
            ScreenCastManager.getInstance().addCallback(eventListener);
            // The start position is sent in whole seconds, so 5500 ms becomes 5.
            ScreenCastManager.getInstance().play(ScreenCastManager.getInstance().getCurrentDevice(), source.getPath(), startPosition / 1000);
            ScreenCastManager.getInstance().setVideo(source);
            notifyPlayerEvent(8, 3, 0);
        }
    }

    @Override
    public void start() {
        // States 0 and -1 mean no source or an error, so nothing is sent to the device.
        if (playState == -1 || playState == 0) {
            notifyPlayerEvent(7, 5001, 0, "Cannot start when error!");
            return;
        }
        try {
            Logger.logVerbose(this, "start");
            ScreenCastManager.getInstance().resume();
            playState = 4;
            super.start();
        } catch (IllegalStateException e) {
            notifyPlayerEvent(7, 5001, 0, e.getMessage());
        }
    }

    @Override
    public void pause() {
        if (playState == -1 || playState == 0) {
            notifyPlayerEvent(7, 5001, 0, "Cannot pause when error!");
            return;
        }
        // Keeps the completed flavour of the state, as the pause event handler does.
        playState = playState == 7 ? 8 : 5;
        ScreenCastManager.getInstance().pause();
        super.pause();
    }

    @Override
    public void stop() {
        try {
            // Skips saving in states 7, 8 and -1, so a finished session keeps the 0 stored at
            // completion.
            if(!isMuted() && !isSeeking()) {
                PlayPositionCache.savePosition(source, startPosition);
            }
            super.stop();
            ScreenCastManager.getInstance().removeCallback(eventListener);
            // Set only when stop did not throw, and required for a later reset to cast again.
            playState = 6;
        } catch (IllegalStateException e) {
            notifyPlayerEvent(7, 5001, 0, e.getMessage());
        }
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    @Override
    public void seekTo(int msc) {
        if (playState == -1 || playState == 0) {
            notifyPlayerEvent(7, 5001, 0, "Cannot seek when error!");
            return;
        }

        // A target at or past the known duration is treated as completion without any seek being
        // sent to the device.
        if (msc > 0 && getPlaybackDuration() > 0 && msc >= getPlaybackDuration()) {
            playState = 7;
            PlayPositionCache.savePosition(source, 0);
            notifyPlayerEvent(11);
        } else {
            notifyPlayerEvent(13, getPlaybackPosition(), msc);
            // Truncates to whole seconds: 65500 ms seeks the device to 65.
            ScreenCastManager.getInstance().seekTo(msc / 1000);
            super.seekTo(msc);
        }
    }

    @Override
    public boolean isSeeking() {
        return playState == -1;
    }

    @Override
    public int getPlaybackPosition() {
        return startPosition;
    }

    @Override
    public int getPlaybackDuration() {
        return duration;
    }

    @Override
    public boolean isPlaying() {
        // True in every state except -1, 0 and 2, including paused, stopped and completed.
        return playState != -1 && playState != 0 && playState != 2;
    }

    @Override
    public boolean isPrepared() {
        // Only state 4 counts, which also gates position updates from the device.
        return playState == 4;
    }

    @Override
    public boolean isBuffering() {
        // True in the two paused states, 5 and 8.
        return playState == 5 || playState == 8;
    }

    @Override
    public boolean isCompleted() {
        return false;
    }

    @Override
    public boolean isMuted() {
        return playState == 7 || playState == 8;
    }

    @Override
    public int getCurrentPosition() {
        VideoTrack track = source != null ? source.getPlayTrack() : null;
        return track != null ? track.width : 0;
    }

    @Override
    public int getDuration() {
        VideoTrack track = source != null ? source.getPlayTrack() : null;
        return track != null ? track.height : 0;
    }

    @Override
    public int getBufferPercent() {
        return 0;
    }

    @Override
    public PlayerStats getStats() {
        // Returns a new object on each call whose values are all zero or null.
        return new PlayerStats() {
            @Override
            public int getVideoWidth() {
                return 0;
            }

            @Override
            public int getVideoHeight() {
                return 0;
            }

            @Override
            public int getPosition() {
                return 0;
            }

            @Override
            public int getBufferedPercent() {
                return 0;
            }

            @Override
            public int getRotation() {
                return 0;
            }

            @Override
            public WeiboMediaFirstFrameTraceInfo getFirstFrameTrace(int index) {
                return null;
            }

            @Override
            public WeiboMediaPlayerHttpStatusStatistics getHttpStatistics() {
                return null;
            }

            @Override
            public float getSpeedRatio(int position) {
                return 0;
            }

            @Override
            public Bundle getExtras() {
                return null;
            }
        };
    }

    /**
     * Volume, speed, track and naming calls return fixed defaults and send nothing to the device.
     */
    @Override
    public float getVolume() {
        return 0;
    }

    @Override
    public void setSpeed(float value) {

    }

    @Override
    public List<VideoTrack> getTracks() {
        return null;
    }

    @Override
    public VideoTrack getCurrentTrack() {
        return null;
    }

    @Override
    public VideoTrack getDefaultTrack() {
        return null;
    }

    @Override
    public void selectTrack(VideoTrack track) {

    }

    @Override
    public boolean isLooping() {
        return false;
    }

    @Override
    public boolean isLive() {
        return false;
    }

    @Override
    public float getSpeed() {
        return 0;
    }

    @Override
    public String getPlayerName() {
        return null;
    }


}
