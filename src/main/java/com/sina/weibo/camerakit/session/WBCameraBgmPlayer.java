/*
 * Plays a looping background track from the URL in CameraBgmPlayerParam through IjkMediaPlayer, at
 * the param's speed and start position. The constructor builds the player and prepares it
 * asynchronously. After that, playMusic, pauseMusic and releaseMusicPlayer drive it. resetParam
 * swaps the param, so the next playMusic picks up a new position or speed. A play request made
 * before preparation finishes is kept in the state field and replayed by the prepared listener;
 * with an empty URL no player is created and the methods do nothing.
 */
package com.sina.weibo.camerakit.session;

import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class WBCameraBgmPlayer {

    private enum BgmPlayerState {
        INITED, STARTED, PAUSED, RELEASED;
    }

    public static class CameraBgmPlayerParam {
        public String musicUrl;
        public long currentPositionMs;
        public float speed = 1.0f;
    }

    /**
     * Only STARTED is read, by the prepared listener, to decide whether to start playback once the
     * source is ready.
     */
    private BgmPlayerState mBgmPlayerStated = BgmPlayerState.INITED;
    private IjkMediaPlayer mediaPlayer;
    private CameraBgmPlayerParam mParam;
    /**
     * Holds a millisecond value, either from the param or from the player's current position;
     * playMusic seeks only when the param's position differs from it.
     */
    private long mPreTimeUs;

    public WBCameraBgmPlayer(CameraBgmPlayerParam param) {
        mParam = param;
        initIjkPlayer();
    }

    private void initIjkPlayer() {
        if (TextUtils.isEmpty(mParam.musicUrl)) {
            return;
        }
        if (mediaPlayer != null) {
            releaseMusicPlayer();
        }
        //初始化音乐播放器
        mediaPlayer = new IjkMediaPlayer();
        try {
            mediaPlayer.setDataSource(mParam.musicUrl);
            if (Build.VERSION.SDK_INT < 23) {// below API 23: enable audio filters and disable system speed control
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "audio_filters_enable", 1);
                mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER,
                        "audio_speedcontrol_system_disable", 1);
            }
            // Preparation must not start playback by itself, so sound begins only through
            // playMusic.
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable_accurate_seek", 0);
            mediaPlayer.setExtOpt("video_audio_sonic_enable", 1L);
            // Covers playMusic being called before prepareAsync completed: the state is already
            // STARTED, so playback starts here instead.
            mediaPlayer.setOnPreparedListener(mp -> {
                if (mBgmPlayerStated == BgmPlayerState.STARTED
                    && mediaPlayer != null && !mediaPlayer.isPlaying()) {
                    playMusic();
                }
            });
            mediaPlayer.setSpeed(mParam.speed);
            mediaPlayer.setStartTime(mParam.currentPositionMs * 1000L);
            mPreTimeUs = mParam.currentPositionMs;
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
        }
    }

    public String getDataSource() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDataSource();
        }
        return null;
    }

    public void resetParam(CameraBgmPlayerParam param) {
        mParam = param;
    }

    public void playMusic() {
        if (mediaPlayer == null) {
            return;
        }
        try {
            mBgmPlayerStated = BgmPlayerState.STARTED;
            // Example: pausing at 5000 ms stores 5000; a param reset to 5000 resumes without a
            // seek, while one reset to 2000 seeks to 2000.
            if (mParam.currentPositionMs != mPreTimeUs) {
                mediaPlayer.seekTo(mParam.currentPositionMs);
            }
            mediaPlayer.setSpeed(mParam.speed);
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (Exception e) {
        }
    }

    public long pauseMusic() {
        if (mediaPlayer == null) {
            mBgmPlayerStated = BgmPlayerState.PAUSED;
            return 0l;
        }
        mBgmPlayerStated = BgmPlayerState.PAUSED;
        mediaPlayer.pause();
        // A caller can put this returned position back into the param so the next playMusic
        // resumes without seeking.
        mPreTimeUs = mediaPlayer.getCurrentPosition();
        return mPreTimeUs;
    }

    public void releaseMusicPlayer() {
        if (mediaPlayer == null) {
            return;
        }
        mBgmPlayerStated = BgmPlayerState.RELEASED;
        mediaPlayer.stop();
        mediaPlayer.release();
        mPreTimeUs = 0l;
        mediaPlayer = null;
    }
}
