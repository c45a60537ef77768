/*
 * Starts playback for the source held by a VideoPlayerView, either by reusing a pooled player that
 * already has play info or by first resolving the source on a background AsyncTask. openVideo is
 * the entry point, and both paths end in playVideo. playVideo needs a ready surface; without one
 * it sets pendingPlay, and onSurfaceAvailable later replays it through the main-thread handler.
 * stopPlayback undoes each stage: it cancels the task, drops a pending play, stops and releases
 * the shared player and clears queued handler messages. Progress reaches the listener as numeric
 * event codes with an optional extra.
 */
package com.sina.weibo.player.play;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.sina.weibo.player.core.PlayerPool;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.logger2.RecorderRegistry;
import com.sina.weibo.player.model.PlayParams;
import com.sina.weibo.player.model.QualityConfig;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.model.VideoTrack;
import com.sina.weibo.player.utils.Logger;
import com.sina.weibo.player.utils.ThreadPools;
import com.sina.weibo.player.view.VideoPlayerView;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

public final class PlaybackController {

    /**
     * The view supplies the source, surface and context and holds the shared player; each method
     * here returns early or yields null when it is null.
     */
    private VideoPlayerView playerView;
    private PlaybackListener listener;
    /**
     * Kept so a running resolve is not started twice and so stopPlayback can cancel it.
     */
    private OpenVideoTask openTask;

    /**
     * Set by playVideo when the surface is not ready yet; consumed by onSurfaceAvailable or
     * cleared by stopPlayback.
     */
    private boolean pendingPlay;
    /**
     * Bound to the main looper, so message 1 runs playVideo on the UI thread even when it is
     * posted from a surface callback.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                playVideo();
            }
        }
    };

    public PlaybackController(VideoPlayerView playerView) {
        this.playerView = playerView;
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    /**
     * 播放视频。
     */
    public void openVideo() {
        Logger.logInfo(this, "openVideo");

        // 在后台获取视频信息
        // 如果视频正在获取中，不再重新获取
        if (openTask != null && openTask.getStatus() == AsyncTask.Status.RUNNING) {
            return;
        }
        // 如果没有View，不播放视频
        if (playerView == null) {
            return;
        }
        // 视频对象，可能含有播放信息。
        VideoSource videoSource = getSource();
        if (videoSource == null) {
            return;
        }
        // Recording starts before either path; stopPlayback stops it again if resolution or a
        // pending play is abandoned.
        RecorderRegistry.startRecording(videoSource, getContext());

        // A reused player already carries play info, so it can be played at once without
        // resolving.
        boolean reuse = tryReuseSharedPlayer(videoSource);

        if (reuse) {
            playVideo();
        } else {
            // 获取播放信息
            openTask = new OpenVideoTask(this);
            // The task resolves on a worker thread and calls playVideo from onPostExecute on the
            // main thread.
            ThreadPools.executeTask(openTask, new Void[0]);
        }
    }

    /**
     * Returns true when the pooled player for this source can keep playing; false means the caller
     * must resolve afresh. It fails without play params, without a pooled player, while that
     * player is seeking, or when the player lacks a source or a play track.
     */
    private boolean tryReuseSharedPlayer(VideoSource source) {
        // 获取播放参数
        PlayParams playParams = source.getPlayParams();
        if (playParams == null) {
            return false;
        }
        // 获取播放器，尝试复用
        VideoPlayer player = PlayerPool.getInstance().findPlayer(source);
        if (player != null && !player.isSeeking()) {
            VideoSource srcVideoSource = player.getVideoSource();
            if (srcVideoSource == null) {
                return false;
            }

            VideoTrack srcTrack = srcVideoSource.getPlayTrack();
            if (srcTrack == null) {
                return false;
            }
            // 复制播放信息到视频对象
            source.copyPlayInfo(srcVideoSource);

            // Besides choosing a track, selectTrack rewrites playParams.userSelectedQuality, so
            // the check below reads the value it just stored: 0 whenever the config applies scene
            // limits to user choices or no user choice exists.
            VideoTrack currTrack = VideoTrackSelector.selectTrack(player.getTracks(), playParams);
            // DASH tracks are switched inside the running player; passing null leaves the choice
            // to the player.
            if ("dashMediaId".equals(srcTrack.resourceType)) {
                // 用户未选择清晰度时不指定轨道
                if (playParams.userSelectedQuality <= 0) {
                    currTrack = null;
                }
                player.selectTrack(currTrack);
            } else if (currTrack != null && srcTrack.qualityLabelInt != currTrack.qualityLabelInt) {
                // 用户选中的清晰度和实际播放的清晰度不一致，切换清晰度。需重新实例化播放器。
                QualityConfig qualityConfig = playParams.qualityConfig;
                boolean forceSwitchQuality = qualityConfig != null && qualityConfig.forceSwitchQuality;
                if (forceSwitchQuality) {
                    // Marks the view as switching definition, sets a stop cause and releases the
                    // player; returning false sends openVideo down the resolve path to build a new
                    // player at the chosen quality.
                    setDefinitionSwitching(true);
                    player.setOption("player_stop_cause", "stop_on_changing_definition");
                    player.setVideoSize(8, 2);
                    // 释放播放器。
                    PlayerPool.getInstance().releasePlayer(player);
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * 停止视频播放。
     */
    public void stopPlayback() {
        Logger.logInfo(this, "stopPlayback");

        // A task not yet FINISHED is cancelled with interruption and also flagged, so
        // onSourceResolved will not call playVideo even if it still runs; the listener gets event
        // 102 with the elapsed milliseconds.
        if (openTask != null && openTask.getStatus() != AsyncTask.Status.FINISHED) {
            // 取消后台线程。
            long duration = System.currentTimeMillis() - openTask.startTime;
            openTask.cancel(true);
            openTask.markCancelled();
            openTask = null;
            RecorderRegistry.stopRecording(getSource());
            if (listener != null) {
                listener.onPlayerEvent(102, duration);
            }
        }
        // A play that was waiting for a surface is dropped and reported as event 101.
        if (pendingPlay) {
            pendingPlay = false;
            RecorderRegistry.stopRecording(getSource());
            if (listener != null) {
                listener.onPlayerEvent(101, null);
            }
        }

        // 清除播放器
        VideoPlayer player = getSharedPlayer();
        if (player != null) {
            player.stop();
            player.release();
        }
        if (playerView != null) {
            playerView.setSharedPlayer(null);
        }
        // 移除回调
        if (handler != null) {
            // Removes a play message posted by onSurfaceAvailable so it cannot start playback
            // after the stop.
            handler.removeCallbacksAndMessages(null);
        }

    }

    /**
     * 播放视频（必须先调用openVideo()方法，播放信息可用的前提下才能播放视频）。
     */
    public void playVideo() {
        Logger.logInfo(this, "playVideo");

        VideoSource videoSource = getSource();
        // The unique id and path are filled either by copyPlayInfo on reuse or by the resolve
        // task; without them nothing is played.
        if (playerView == null || videoSource == null ||
                TextUtils.isEmpty(videoSource.getUniqueId()) || TextUtils.isEmpty(videoSource.getPath())) {
            return;
        }

        // The play is deferred rather than lost; onSurfaceAvailable retries it.
        if (!playerView.isSurfaceAvailable()) {
            pendingPlay = true;
            Logger.logWarn(this, "surface not available!!!");
            return;
        }

        // The pool may hand back the player that already holds this source, or one that was
        // holding another.
        VideoPlayer currPlayer = PlayerPool.getInstance().acquirePlayer(videoSource);
        if (currPlayer == null) {
            return;
        }

        if (listener != null) {
            listener.onPlayerEvent(8, null);
        }
        playerView.setSharedPlayer(currPlayer);

        // Equal sources mean the player is already prepared for this video, so only the surface
        // changes; otherwise it is re-pointed at the source and reset.
        if (videoSource.equals(currPlayer.getVideoSource())) {
            // 播放器已经被初始化并可复用，只需要切换Surface即可。
            playBySwitchingSurface();
        } else {
            // 播放器没有初始化或已被回收重用，全新播放。
            playFromStart();
        }
    }

    /**
     * 当View的surface可用时，播放视频。
     */
    public void onSurfaceAvailable() {
        if (pendingPlay) {
            pendingPlay = false;
            // 通过主线程Handler播放
            if (handler != null) {
                handler.sendEmptyMessage(1);
            }
        }
    }

    /**
     * 切换Surface播放。
     */
    private void playBySwitchingSurface() {
        Logger.logDebug(this, "play video by switching surface");
        // 使用新的Surface播放视频。
        if (playerView != null) {
            VideoPlayer videoPlayer = playerView.getSharedPlayer();
            if (videoPlayer != null) {
                videoPlayer.setSurface(playerView.getSurface());
                // A muted player gets a restart start cause; otherwise a buffering one gets a
                // video size call before start.
                if (videoPlayer.isMuted()) {
                    videoPlayer.setOption("player_start_cause", "restart");
                } else if (videoPlayer.isBuffering()) {
                    videoPlayer.setVideoSize(7, 1);
                }
                videoPlayer.start();
            }
        }
    }

    /**
     * 从头播放视频。
     */
    private void playFromStart() {
        Logger.logDebug(this, "play video from starting over everything");
        // 重新设置视频信息，准备播放视频。
        if (playerView != null) {
            VideoPlayer videoPlayer = playerView.getSharedPlayer();
            if (videoPlayer != null) {
                // The source is set before reset so the player prepares the new video with the new
                // surface.
                videoPlayer.setVideoSource(playerView.getSource());
                videoPlayer.setSurface(playerView.getSurface());
                videoPlayer.reset();
            }
        }
    }

    private VideoPlayer getSharedPlayer() {
        return playerView != null ? playerView.getSharedPlayer() : null;
    }

    private VideoSource getSource() {
        return playerView != null ? playerView.getSource() : null;
    }

    private Context getContext() {
        return playerView != null ? playerView.getContext() : null;
    }

    public interface PlaybackListener {
        void onPlayerEvent(int what, Object extra);
    }

    /**
     * 在后台获取视频信息
     */
    private static class OpenVideoTask extends AsyncTask<Void, Void, VideoSource> {
        /**
         * Held weakly, so each callback re-reads it and does nothing once the controller has been
         * collected.
         */
        private WeakReference<PlaybackController> controllerRef;
        /**
         * Captured on the calling thread at construction; openVideo has already checked that
         * playerView is non-null.
         */
        private VideoSource source;
        private final long startTime;
        private final AtomicBoolean cancelled = new AtomicBoolean();

        OpenVideoTask(PlaybackController controller) {
            controllerRef = new WeakReference<>(controller);
            source = controller.playerView.getSource();
            startTime = System.currentTimeMillis();
        }

        @Override
        protected void onPreExecute() {
            PlaybackController controller = controllerRef.get();
            if (controller != null && controller.listener != null) {
                Logger.logVerbose(this, "onPreOpeningVideo");
                controller.listener.onPlayerEvent(7, null);
            }
        }

        @Override
        protected VideoSource doInBackground(Void... voids) {
            VideoSource src = source;
            PlaybackController controller = controllerRef.get();
            if (controller != null && controller.listener != null) {
                // This runs on the worker thread, so listener event 103 is delivered off the main
                // thread.
                controller.listener.onPlayerEvent(103, null);
            }
            // 解析视频信息。
            VideoResolver.resolve(src);
            return src;
        }

        @Override
        protected void onPostExecute(VideoSource video) {
            onSourceResolved(video);
        }

        @Override
        protected void onCancelled() {
        }

        public void markCancelled() {
            cancelled.set(true);
        }

        public boolean isMarkedCancelled() {
            return cancelled.get();
        }

        /**
         * 播放信息获取完成后回调
         */
        protected void onSourceResolved(VideoSource video) {
            PlaybackController controller = controllerRef.get();
            // The result is ignored if the view has moved to a different source while resolving.
            if (video == null || controller == null || !video.equals(controller.getSource())) {
                return;
            }

            // Event 104 carries the resolve time in milliseconds and is sent even when the task
            // was flagged as cancelled.
            long extra = System.currentTimeMillis() - startTime;
            if (controller.listener != null) {
                controller.listener.onPlayerEvent(104, extra);
            }

            // 已被stopPlayback()取消时不再播放
            if (isMarkedCancelled()) {
                return;
            }

            // 获取完播放信息立即播放视频
            controller.playVideo();
        }
    }

    /**
     * 设置切换清晰度状态。
     *
     * @param switching 是否正在切换清晰度。
     */
    public void setDefinitionSwitching(boolean switching) {
        if (playerView != null) {
            playerView.setDefinitionSwitching(switching);
        }
    }
}
