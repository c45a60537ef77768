/*
 * Keeps a weakly held player view playing behind an ongoing notification while the app is in the
 * background, if the setting stored under "background" allows it. Player callbacks, app
 * foreground/background events and broadcasts from the notification's buttons all lead into
 * updateNotification. That method either posts the notification and requests audio focus, or
 * cancels it and abandons focus when playback or app state no longer qualifies. The playback
 * position for one source at a time is cached when the app goes to the background or the source
 * changes. It is reported as a seek when an activity starts or playback completes.
 */
package com.weibo.planetvideo.video.playback2;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Build;
import android.widget.RemoteViews;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.model.VideoSource;
import com.sina.weibo.player.ui.BlankController;
import com.sina.weibo.videolog.VideoLogDispatcher;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.Cover;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.appstate.ActivityStateAdapter;
import com.weibo.planetvideo.framework.appstate.AppState;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.NotificationHelper;
import com.weibo.planetvideo.framework.utils.SharedPrefs;
import com.weibo.planetvideo.system.MainTabActivity;
import com.weibo.planetvideo.video.mediaplayer.PlanetPlayerView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class BackgroundPlayManager {

    private static BackgroundPlayManager instance;

    /**
     * Weak, so this process-wide singleton does not keep a player view alive. Every use goes
     * through getPlayerView and returns early once the view is gone.
     */
    private WeakReference<PlanetPlayerView> playerView = null;
    /**
     * True only after AudioManager granted focus to focusListener and it has not yet been given
     * back. It guards against requesting twice or abandoning without a grant.
     */
    private boolean focusRequested = false;

    /**
     * Holds at most one cover, because each finished load clears the map before storing. Switching
     * videos therefore evicts the old bitmap.
     */
    private Map<String, Bitmap> coverCache = new HashMap<>(1);
    /**
     * Follows the same single-entry rule as coverCache, keyed by the video source's unique id.
     */
    private Map<String, Integer> positionCache = new HashMap<>(1);

    /**
     * Set true when the app goes to the background and false when any activity starts. It is read
     * through isActivityStopped.
     */
    private static boolean activityStopped;
    private static boolean backgroundEnabled;

    /**
     * Added to the attached view's controllers, so source changes, starts and pauses refresh the
     * notification's icon and whether it is shown at all.
     */
    private BlankController playerListener = new BlankController() {

        @Override
        public void onSourceChanged(VideoPlayer player, VideoSource videoSource) {
            saveProgress();
            updateNotification();
        }

        @Override
        public void onPaused(VideoPlayer player) {
            updateNotification();
        }

        @Override
        public void onStarted(VideoPlayer player) {
            updateNotification();
        }

        @Override
        public void onCompleted(VideoPlayer player) {
            restoreProgress();
        }
    };

    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (getPlayerView() == null) {
                return;
            }
            VideoPlayer player = getPlayerView().getSharedPlayer();
            if (player == null) {
                return;
            }
            // Full gain restores volume 1 and unmutes. Permanent loss disables audio and releases
            // focus. Transient loss disables audio but keeps the focus request. Ducking sets the
            // volume to 0 rather than lowering it.
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN: {
                    player.setVolume(1);
                    getPlayerView().setMuted(false);
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS: {
                    getPlayerView().setAudioEnabled(false);
                    abandonAudioFocus();
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT: {
                    getPlayerView().setAudioEnabled(false);
                    break;
                }
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: {
                    player.setVolume(0);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private Context appContext;

    private NotificationManager notificationManager;

    private AudioManager audioManager;

    public static BackgroundPlayManager getInstance() {
        if (instance == null) {
            synchronized (BackgroundPlayManager.class) {
                if (instance == null) {
                    instance = new BackgroundPlayManager();
                }
            }
        }
        return instance;
    }

    private BackgroundPlayManager() {
        // Uses the application context, so the receiver, notification manager and audio manager
        // are not tied to any activity.
        appContext = BaseApp.getApp();
        notificationManager = NotificationHelper.getInstance(appContext).getNotificationManager();
        audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.weibo.planetvideo.bgplay.close");
        intentFilter.addAction("com.weibo.planetvideo.bgplay.play");
        // The close and play actions match the broadcast PendingIntents built for the
        // notification's two buttons.
        appContext.registerReceiver(new ControlReceiver(), intentFilter);
        AppState.getInstance().addListener(new ActivityLifecycleHandler());
    }

    private class ControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getPlayerView() == null) {
                return;
            }
            String action = intent.getAction();
            VideoPlayer player = getPlayerView().getSharedPlayer();
            if (player == null) {
                return;
            }
            // Close re-enables audio and removes the notification; cancelNotification also
            // abandons focus.
            if ("com.weibo.planetvideo.bgplay.close".equals(action)) {
                getPlayerView().setAudioEnabled(true);
                cancelNotification();
            } else if ("com.weibo.planetvideo.bgplay.play".equals(action)) {
                // Play mutes a player that is not yet prepared and re-enables audio on a prepared
                // one.
                if (!player.isPrepared()) {
                    getPlayerView().setMuted(true);
                } else {
                    getPlayerView().setAudioEnabled(true);
                }
            }
        }

    }

    private class ActivityLifecycleHandler extends ActivityStateAdapter {

        @Override
        public void onActivityStarted(WeakReference<Activity> active) {
            super.onActivityStarted(active);
            // Any activity start counts as a return to the foreground: the flag clears, the cached
            // position is reported and the notification is removed.
            activityStopped = false;
            restoreProgress();
            cancelNotification();
        }

        @Override
        public void onBackground(WeakReference<Activity> active) {
            super.onBackground(active);
            activityStopped = true;
            // Saving before updateNotification caches the position even when the notification is
            // then cancelled because the setting is off or nothing is playing.
            saveProgress();
            updateNotification();
        }
    }


    public void attachView(PlanetPlayerView v) {
        // While the setting is off, no listener is added and the earlier view reference is kept
        // unchanged.
        if (!isEnabled()) {
            return;
        }
        if (v != null) {
            v.getControllers().addController(playerListener);
        }
        // A null view is still stored, which clears the reference so later calls return early.
        playerView = new WeakReference<>(v);
        updateNotification();
    }

    public PlanetPlayerView getPlayerView() {
        return playerView == null ? null : playerView.get();
    }

    private void cancelNotification() {
        // 10001 is the same id passed to notify, so this removes the single background
        // notification, and focus is released along with it.
        notificationManager.cancel(10001);
        abandonAudioFocus();
    }

    private void updateNotification() {
        if (getPlayerView() == null) {
            return;
        }
        final VideoPlayer mediaPlayer = getPlayerView().getSharedPlayer();

        // Any of these conditions removes the notification: no player or source, not playing, app
        // in the foreground, or the setting off. For example, pausing in the background fires
        // onPaused, fails the isPlaying check here, and cancels the notification and abandons
        // focus.
        if (mediaPlayer == null || mediaPlayer.getVideoSource() == null
                || !mediaPlayer.isPlaying() || AppState.getInstance().isAppForeground()
                || !isEnabled()) {
            cancelNotification();
            return;
        }

        // The title, author name and cover all come from the VideoInfo that the source carries
        // under "video_blog".
        final VideoInfo videoInfo = mediaPlayer.getVideoSource().getBusinessInfo("video_blog", VideoInfo.class);
        final RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.video_notification_layout);
        //标题
        views.setTextViewText(R.id.video_notification_title, videoInfo.getTitle());
        //作者
        UserInfo author = videoInfo.getAuthor();
        views.setTextViewText(R.id.video_notification_name, author == null ? "" : author.getScreen_name());
        //播放按钮
        views.setImageViewResource(R.id.video_notification_play,
                mediaPlayer.isBuffering() ?
                        R.drawable.common_floatingwindow_icon_play : R.drawable.common_floatingwindow_icon_stop);

        Cover cover = videoInfo.getCover();
        String temp = "";
        if (cover != null) {
            temp = cover.getUrl();
        }
        // Without a cover the lookup key is the empty string. On a cache miss the notification is
        // first posted without a cover. When the bitmap arrives, the cache is replaced with it and
        // updateNotification runs again, building fresh RemoteViews that now find the bitmap.
        if (coverCache.get(temp) == null) {
            final String url = temp;
            ImageLoader.with(appContext).asBitmap().load(temp).into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation) {
                    coverCache.clear();
                    coverCache.put(url, resource);
                    views.setImageViewBitmap(R.id.video_notification_cover, resource);
                    updateNotification();
                }
            });
        } else {
            views.setImageViewBitmap(R.id.video_notification_cover, coverCache.get(temp));
        }

        views.setOnClickPendingIntent(R.id.video_notification_close, buildCloseIntent());

        views.setOnClickPendingIntent(R.id.video_notification_play, buildPlayIntent());

        Notification notification;
        notification = createNotification(appContext);
        notification.contentView = views;
        notification.icon = R.mipmap.logo;
        // Ongoing, so the user cannot swipe it away; it is removed through the close button or
        // cancelNotification.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.priority = Notification.PRIORITY_MAX;
        notification.contentIntent = buildContentIntent();
        notificationManager.notify(10001, notification);
        // Focus is requested only when not buffering, so a buffering source gets its notification
        // without taking focus yet.
        if (!mediaPlayer.isBuffering()) {
            requestAudioFocus();
        }
    }

    private void requestAudioFocus() {
        if (!focusRequested) {
            // 1 is AudioManager's granted result. Any other result leaves the flag false, so the
            // next update tries again.
            focusRequested = audioManager.requestAudioFocus(focusListener,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == 1;
        }
    }

    private void abandonAudioFocus() {
        if (focusRequested) {
            // The flag clears only when abandoning returns the granted result; otherwise the next
            // call tries again.
            focusRequested = !(audioManager.abandonAudioFocus(focusListener) == 1);
        }
    }

    private void saveProgress() {
        if (getPlayerView() == null) {
            return;
        }
        VideoPlayer player = getPlayerView().getSharedPlayer();
        if (player == null || player.getVideoSource() == null) {
            return;
        }
        // Clearing first keeps only the latest source's position.
        positionCache.clear();
        int position = player.getPlaybackPosition();
        positionCache.put(player.getVideoSource().getUniqueId(), position);
    }

    private void restoreProgress() {
        if (getPlayerView() == null) {
            return;
        }
        VideoPlayer player = getPlayerView().getSharedPlayer();
        if (player == null || player.getVideoSource() == null) {
            return;
        }
        Integer position = positionCache.get(player.getVideoSource().getUniqueId());
        if (position != null) {
            // Reports to the video log a seek from the saved position to the current one. Nothing
            // is reported when no position was saved for this source.
            VideoLogDispatcher.reportSeek(player, position, player.getPlaybackPosition());
        }
    }

    private Notification createNotification(Context mContext) {
        // From Android O a notification needs a channel; "video_bg_play" is passed as that
        // channel's id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return new Notification.Builder(mContext, "video_bg_play").build();
        }
        return new Notification.Builder(mContext).build();
    }

    private PendingIntent buildContentIntent() {
        // A launcher-style main intent with the new-task flag, because it is started from the
        // application context through the notification.
        Intent intent = new Intent(appContext, MainTabActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return PendingIntent.getActivity(appContext, 0, intent, 0);
    }

    private PendingIntent buildCloseIntent() {
        Intent intent = new Intent("com.weibo.planetvideo.bgplay.close");
        // Request code 0 with FLAG_UPDATE_CURRENT keeps one PendingIntent per action, refreshed on
        // each update.
        return PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent buildPlayIntent() {
        Intent intent = new Intent("com.weibo.planetvideo.bgplay.play");
        return PendingIntent.getBroadcast(appContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static boolean isEnabled() {
        // Reads the persisted setting on every call, defaulting to off, and copies it into the
        // static field.
        backgroundEnabled = SharedPrefs.getInstance(BaseApp.getApp(), "background")
                .getBoolean("background", false);
        return backgroundEnabled;
    }

    public static boolean isActivityStopped() {
        return activityStopped;
    }

    public static void setEnabled(boolean enabled) {
        // Persists the choice. It takes effect at the next isEnabled check, for example in the
        // next updateNotification.
        SharedPrefs.getInstance(BaseApp.getApp(), "background")
                .putBoolean("background", enabled);
        backgroundEnabled = enabled;
    }

}
