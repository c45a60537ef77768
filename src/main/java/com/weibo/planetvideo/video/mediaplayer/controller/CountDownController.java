/*
 * Shows an end-of-video countdown panel over the player. When buffering ends, it either fills the
 * panel with the finished video, the next playlist item and a recommend list, or falls back to the
 * media controls. One of three panel views is chosen by fullscreen state and orientation; each is
 * created lazily, kept for reuse and swapped into the inflated container. Ticks from the shared
 * AutoNextState timer arrive through the CountDownListener callbacks, which update the remaining
 * seconds and show, pause or hide the countdown. Panel taps go through one callback object to the
 * player host, the event bus, profile navigation, repost, share and a like request. setPlayer must
 * be called before the view is shown.
 */
package com.weibo.planetvideo.video.mediaplayer.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.ui.VideoController;
import com.sina.weibo.player.view.VideoPlayerView;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.composer.util.RepostHelper;
import com.weibo.planetvideo.feed.model.feedrecommend.Cover;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.view.AnimationView;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.DrawableUtils;
import com.weibo.planetvideo.framework.utils.MediaApi;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.share.ShareLauncher;
import com.weibo.planetvideo.video.playlist2.PlayListChain;
import com.weibo.planetvideo.video.event.PlaceholderEvent;
import com.weibo.planetvideo.video.event.DelayedAction;
import com.weibo.planetvideo.video.event.VideoSelectedEvent;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayManager;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayerView;
import com.weibo.planetvideo.video.model.AutoNextState;
import com.weibo.planetvideo.video.playback2.BackgroundPlayManager;
import com.weibo.planetvideo.video.playback2.PlaybackUtils;
import com.weibo.planetvideo.video.view.DisallowInterceptFrameLayout;
import com.weibo.planetvideo.video.view.countdown.CountDownView;
import com.weibo.planetvideo.video.view.countdown.HalfScreenCountDownView;
import com.weibo.planetvideo.video.view.countdown.HorizontalFullScreenCountDownView;
import com.weibo.planetvideo.video.view.countdown.VerticalFullScreenCountDownView;

import java.util.List;

public class CountDownController extends VideoController implements View.OnClickListener, AutoNextState.CountDownListener {
    /**
     * The panel currently in the container; showView compares it by identity with the panel the
     * current layout needs to decide whether to swap.
     */
    private CountDownView countDownView;
    private ImageView coverView;
    private DisallowInterceptFrameLayout container;
    /**
     * Player host given through setPlayer; it supplies the current video, the playlist chain and
     * the Weibo context, and receives the play, next and destroy actions.
     */
    private YoutubePlayerView.PlayerHost player;
    private CountDownView.CountDownListener countDownCallbacks;
    private VideoInfo currentVideo;
    /**
     * Lazily created panels, one per layout mode, kept across shows so each mode's panel is built
     * at most once.
     */
    private CountDownView halfScreenCountDownView;
    private CountDownView verticalFullScreenCountDownView;
    private CountDownView horizontalFullScreenCountDownView;
    /**
     * Last value sent to the panel; setRemainingSeconds compares against it, so an unchanged
     * second causes no update.
     */
    private int remainingSeconds;
    private int controlVisibility = View.VISIBLE;
    /**
     * True while a like request is in flight, so further like taps are ignored until the response
     * or failure arrives.
     */
    private boolean attitudeRequesting;
    /**
     * Mirrors what refreshVisibility last decided: false in picture-in-picture, true otherwise.
     */
    private boolean countDownVisible;

    @Override
    public View createView(Context context) {
        View ret = View.inflate(context, R.layout.video_layout_controller_countdown_new, null);
        // The layout root is cast directly, so the root of this layout must be a
        // DisallowInterceptFrameLayout or the cast throws.
        container = (DisallowInterceptFrameLayout) ret;
        coverView = container.findViewById(R.id.iv_count_down_bg_cover);
        // The callbacks must exist before any panel is built, because each create*View method
        // hands this object to its panel.
        initCountDownCallbacks();
        return ret;
    }

    private void initCountDownCallbacks() {
        // One listener shared by all three panels, so every action behaves the same in each
        // layout.
        countDownCallbacks = new CountDownView.CountDownListener() {
            @Override
            public void onBackClick() {
                startPlayback();
            }

            @Override
            public void onMoreClick() {
                replayVideo();
            }

            @Override
            public void onAuthorClick() {
                if (currentVideo != null) {
                    openUserProfile(currentVideo.getAuthor());
                }
            }

            @Override
            public void onReplayClick() {
                // Cancels the running countdown, turns auto-next back on in the shared state and
                // stops playback; see enableAutoNextAndRefresh.
                enableAutoNextAndRefresh();
            }

            @Override
            public void onNextVideoClick() {
                // Plays the next video at once, then cancels and resets the countdown.
                dismissCountDown();
            }

            @Override
            public void onVideoItemClick(VideoInfo videoInfo) {
                postVideoEvent(videoInfo);
            }

            @Override
            public void onLikeClick(View view) {
                if (currentVideo == null) {
                    return;
                }

                if (attitudeRequesting) {
                    return;
                }

                // The video and the wanted state are captured before the async request, so the
                // response is applied to the video that was tapped even if currentVideo changes
                // meanwhile.
                final VideoInfo video = currentVideo;
                final boolean wantAttitude = !video.isAttitude();

                // Set before the request starts; both parseAttitude and onFailure clear it.
                attitudeRequesting = true;
                // The request is sent only from the AnimationView callbacks, which run after
                // performToggle starts the toggle.
                if (view instanceof AnimationView) {
                    ((AnimationView) view).setOnViewClickListener(new AnimationView.OnViewClickListener() {

                        @Override
                        public void onAnimationStarted() {
                            requestAttitude();
                        }

                        @Override
                        public void onClickSelected() {
                            requestAttitude();
                        }

                        @Override
                        public void onAnimationFinished() {

                        }

                        private void requestAttitude() {
                            MediaApi.requestAttitude(player.getWeiboContext(),
                                    video.getMediaId(),
                                    wantAttitude,
                                    1,
                                    new MTarget<JsonElement>() {
                                        @Override
                                        public void onRequestSuccess(JsonElement resp) {
                                            parseAttitude(resp);
                                        }

                                        public void parseAttitude(JsonElement resp) {
                                            // Cleared first, so a null or unrecognised response
                                            // still frees the button for another tap.
                                            attitudeRequesting = false;
                                            if (resp == null) {
                                                return;
                                            }

                                            // Two response shapes count as success: a boolean
                                            // primitive that is true, or an object whose
                                            // attitude_type is the number 1. For example
                                            // {"attitude_type":1} succeeds, but
                                            // {"attitude_type":"1"} fails because the value is a
                                            // string.
                                            boolean succeeded = false;
                                            if (resp.isJsonPrimitive()) {
                                                JsonPrimitive primitive = resp.getAsJsonPrimitive();
                                                if (primitive.isBoolean()) {
                                                    succeeded = primitive.getAsBoolean();
                                                }
                                            } else if (resp.isJsonObject()) {
                                                JsonElement typeElement = resp.getAsJsonObject().get("attitude_type");
                                                if (typeElement != null && typeElement.isJsonPrimitive()) {
                                                    JsonPrimitive typePrimitive = typeElement.getAsJsonPrimitive();
                                                    succeeded = typePrimitive.isNumber() && typePrimitive.getAsInt() == 1;
                                                }
                                            }

                                            // The model changes only when its flag differs from
                                            // the wanted state, so the count moves by at most one.
                                            // A like on a video already marked liked leaves the
                                            // count unchanged.
                                            if (succeeded) {
                                                if (wantAttitude) {
                                                    if (!video.isAttitude()) {
                                                        video.setAttitude(true);
                                                        video.setAttitudesCount(video.getAttitudesCount() + 1);
                                                    }
                                                } else {
                                                    if (video.isAttitude()) {
                                                        video.setAttitude(false);
                                                        video.setAttitudesCount(video.getAttitudesCount() - 1);
                                                    }
                                                }

                                                // Rebinding is skipped when the panel now shows a
                                                // different video.
                                                if (video == currentVideo) {
                                                    if (countDownView != null) {
                                                        countDownView.bindAttitude(video);
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Exception e) {
                                            super.onFailure(e);
                                            attitudeRequesting = false;

                                            // The model is unchanged on failure, so rebinding
                                            // redraws the panel's like state from it.
                                            if (video == currentVideo) {
                                                if (countDownView != null) {
                                                    countDownView.bindAttitude(video);
                                                }
                                            }
                                        }
                                    });
                        }
                    });

                    ((AnimationView) view).performToggle();
                }
            }

            @Override
            public void onTranspondClick() {
                if (currentVideo != null) {
                    RepostHelper.openRepost(player.getWeiboContext(), currentVideo);
                }
            }

            @Override
            public void onShareClick() {
                if (currentVideo != null) {
                    ShareLauncher.shareVideo(getContext(), currentVideo, 0);
                }
            }
        };
    }

    private void postVideoEvent(VideoInfo videoInfo) {
        if (player == null || videoInfo == null) {
            return;
        }
        PlayListChain playListChain = player.getPlayListChain();
        if (playListChain == null) {
            return;
        }
        // In playlist mode the event is built with the extra argument 1; otherwise the
        // one-argument constructor is used. A missing player, video or chain drops the tap
        // silently.
        if (playListChain.isPlaylistMode()) {
            MainThreadBus.getInstance().post(new VideoSelectedEvent(videoInfo, 1));
        } else {
            MainThreadBus.getInstance().post(new VideoSelectedEvent(videoInfo));
        }
    }

    private void openUserProfile(UserInfo user) {
        if (player == null || user == null) {
            return;
        }
        // The profile page receives the statistics info from the player's Weibo context and the
        // author of currentVideo.
        Bundle extras = new Bundle();
        extras.putSerializable("key_statisticsInfo", player.getWeiboContext().getFullStatisticsInfo());
        extras.putSerializable("user", currentVideo.getAuthor());
        PageNavigator.openUserProfilePage(extras);
    }

    private void replayVideo() {
        if (player != null) {
            player.onPlayerDestroy();
        }
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {

    }


    private void startPlayback() {
        if (player != null) {
            player.onPlayRequested();
        }
    }

    private void dismissCountDown() {
        if (player != null) {
            // Advances first. cancelAutoNext then stops the shared timer, restores 10 seconds and
            // hides the countdown, but only while the controller view is attached.
            player.playNextVideo();
            cancelAutoNext();
        }
    }

    private void enableAutoNextAndRefresh() {
        // The running timer is cancelled before the flag is set. Listeners are then notified with
        // a PlaceholderEvent, and playback stops last.
        cancelAutoNext();
        AutoNextState.getInstance().isAutoNextEnable = true;
        MainThreadBus.getInstance().post(new PlaceholderEvent());
        stopPlayback();
    }

    @Override
    public void showView() {
        super.showView();
        // Forced visible here because setControlVisible may have left this view GONE.
        view.setVisibility(View.VISIBLE);
        // Each early return below leaves the container visible without a freshly bound panel.
        if (player == null) {
            return;
        }
        PlayListChain playListChain = player.getPlayListChain();
        if (playListChain == null) {
            return;
        }

        PlayListChain.PlayListItem playListItem = playListChain.getNext();
        if (playListItem == null) {
            return;
        }

        // The finished video supplies the background cover and is the target of like, repost,
        // share and author taps.
        currentVideo = player.getCurrentVideo();

        VideoInfo nextVideo = playListItem.getVideoInfo();
        if (nextVideo == null) {
            return;
        }

        List<VideoInfo> recommendList = playListChain.getRecommendList();

        // With no cover or an empty URL the flat default drawable is shown. Otherwise it serves as
        // the placeholder while the image loads, center-cropped without a fade.
        String imageUrl = "";
        Cover cover = currentVideo.getCover();
        if (cover != null) {
            imageUrl = cover.getUrl();
        }

        GradientDrawable defaultCover = DrawableUtils.createRoundedDefaultDrawable(0.0f);
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.with(BaseApp.getApp())
                    .load(imageUrl)
                    .placeholder(defaultCover)
                    .centerCrop()
                    .dontAnimate()
                    .into(coverView);
        } else {
            coverView.setImageDrawable(defaultCover);
        }

        CountDownView countDownView;
        // Fullscreen and not portrait uses the horizontal panel, fullscreen portrait uses the
        // vertical one, and anything else uses the half-screen one. The container's intercept mode
        // is 0 for both fullscreen panels and 2 for half-screen.
        if (YoutubePlayManager.getInstance().isFullscreen()) {
            if (PlaybackUtils.getOrientation(getContext()) != Configuration.ORIENTATION_PORTRAIT) {
                if (horizontalFullScreenCountDownView == null) {
                    horizontalFullScreenCountDownView = createHorizontalFullScreenView();
                }
                countDownView = horizontalFullScreenCountDownView;
            } else {
                if (verticalFullScreenCountDownView == null) {
                    verticalFullScreenCountDownView = createVerticalFullScreenView();
                }
                countDownView = verticalFullScreenCountDownView;
            }
            container.setDisallowInterceptMode(0);
        } else {
            if (halfScreenCountDownView == null) {
                halfScreenCountDownView = createHalfScreenView();
            }
            countDownView = halfScreenCountDownView;
            container.setDisallowInterceptMode(2);
        }

        // A swap happens when no panel is set yet, the layout mode changed, or the panel was
        // removed by hideView. For example, after hideView the same half-screen panel is no longer
        // a child, so it is re-added and its seconds are reset.
        if (this.countDownView == null || this.countDownView != countDownView || container.indexOfChild(this.countDownView) < 0) {
            // The old panel is removed and reset only if it is still in the container; hideView
            // has already reset the panels it removed.
            if (container.indexOfChild(this.countDownView) >= 0) {
                container.removeView(this.countDownView);
                if (this.countDownView != null) {
                    this.countDownView.reset();
                }
            }

            this.countDownView = countDownView;
            // Restores the 10-second start before adding the panel. setRemainingSeconds sends it
            // only if the stored value differs: a stored 3 becomes 10 and is sent, while a stored
            // 10 sends nothing.
            setRemainingSeconds(getCountDownSeconds());
            container.addView(this.countDownView);
            this.countDownView.onDetach();
        }
        // Data is rebound on every show, even when the panel was kept, so it reflects the current
        // and next items.
        this.countDownView.bindData(player.getWeiboContext(), currentVideo, nextVideo, recommendList);
        // The title prefix comes from one of two string resources, chosen by playlist mode.
        String countdownPrefix = playListChain.isPlaylistMode() ? getContext().getResources().getString(R.string.count_donw_prefix_play_list) : getContext().getResources().getString(R.string.count_donw_prefix_recommend_list);
        this.countDownView.setCountDownTitle(countdownPrefix);
        this.countDownView.showCountDown();

        // Runs last so that picture-in-picture hides the panel just shown.
        refreshVisibility();

    }

    /**
     * The three factories differ only in panel class. Each wires the shared callbacks, the host's
     * Weibo context and this controller as click listener, so player must already be set.
     */
    private VerticalFullScreenCountDownView createVerticalFullScreenView() {
        VerticalFullScreenCountDownView view = new VerticalFullScreenCountDownView(getContext());
        view.setListener(countDownCallbacks);
        view.setWeiboContext(player.getWeiboContext());
        view.setOnClickListener(this);
        return view;
    }

    private HorizontalFullScreenCountDownView createHorizontalFullScreenView() {
        HorizontalFullScreenCountDownView view = new HorizontalFullScreenCountDownView(getContext());
        view.setListener(countDownCallbacks);
        view.setWeiboContext(player.getWeiboContext());
        view.setOnClickListener(this);
        return view;
    }

    private HalfScreenCountDownView createHalfScreenView() {
        HalfScreenCountDownView view = new HalfScreenCountDownView(getContext());
        view.setListener(countDownCallbacks);
        view.setWeiboContext(player.getWeiboContext());
        view.setOnClickListener(this);
        return view;
    }

    public void refreshVisibility() {
        // With no panel yet, only the flag changes.
        if (YoutubePlayManager.getInstance().isPip()) {
            if (countDownView != null) {
                countDownView.setVisibility(View.GONE);
            }
            countDownVisible = false;
        } else {
            if (countDownView != null) {
                countDownView.setVisibility(View.VISIBLE);
            }
            countDownVisible = true;
        }
    }

    public boolean isCountDownVisible() {
        return countDownVisible;
    }

    @Override
    public void hideView() {
        super.hideView();
        // The panel is removed and reset but stays in its cached field for the next showView to
        // reuse.
        if (countDownView != null) {
            container.removeView(countDownView);
            countDownView.reset();
        }
        // Cleared so that author, like, repost and share taps arriving after hide find no video
        // and do nothing.
        currentVideo = null;
    }

    @Override
    public void onBufferEnd(VideoPlayer videoPlayer) {
        // While the activity is stopped the panel is not shown; the next video is played directly
        // after 500 ms on the main looper.
        if (BackgroundPlayManager.isActivityStopped()) {
            final CountDownController self = this;
            new Handler(Looper.getMainLooper()).postDelayed(() -> self.playAfterDelay(), 500L);
            return;
        }

        // Otherwise the panel appears only when the host allows auto-next; if it does not, the
        // media controls are shown, when that controller exists.
        if (player.isAutoNextAllowed()) {
            showView();
        } else {
            MediaControllerView controller = findController(MediaControllerView.class);
            if (controller != null) {
                controller.showControls();
            }
        }

        // Posted after either foreground branch; the stopped-activity path returns before reaching
        // it.
        MainThreadBus.getInstance().post(new DelayedAction(4, null));
    }

    private void playAfterDelay() {
        player.playNextVideo();
    }

    @Override
    public void onStarted(VideoPlayer videoPlayer) {
        // A new start removes any panel left over from the previous video.
        hideView();
    }

    @Override
    public void attach(VideoPlayerView playerView) {
        super.attach(playerView);
        // Registration is paired with removal in detach, so the shared AutoNextState stops calling
        // a detached controller.
        AutoNextState autoNextState = AutoNextState.getInstance();
        if (autoNextState != null) {
            autoNextState.addCountDownListener(this);
        }
    }

    @Override
    public void detach() {
        super.detach();
        AutoNextState autoNextState = AutoNextState.getInstance();
        if (autoNextState != null) {
            autoNextState.removeCountDownListener(this);
        }
    }

    public void reloadCountDown() {
        hideView();
        showView();
    }

    public void setPlayer(YoutubePlayerView.PlayerHost player) {
        this.player = player;
    }

    public void setControlVisible(boolean visible) {
        // Passing true hides this view, and so do picture-in-picture and an unmuted shared player.
        // Only false, with a muted player and no picture-in-picture, sets it VISIBLE.
        if (visible || YoutubePlayManager.getInstance().isPip()) {
            controlVisibility = View.GONE;
        } else {
            controlVisibility = View.VISIBLE;
        }

        VideoPlayer videoPlayer = this.getSharedPlayer();
        if (videoPlayer != null && !videoPlayer.isMuted()) {
            controlVisibility = View.GONE;
        }

        if (view != null) {
            view.setVisibility(controlVisibility);
        }
    }

    public void setRemainingSeconds(int remainingSeconds) {
        // An equal value returns at once. A new value is stored even when the view is detached,
        // but it is sent to the panel only while the controller view is attached.
        if (remainingSeconds == this.remainingSeconds) {
            return;
        }

        this.remainingSeconds = remainingSeconds;

        if (!isViewAttached()) {
            return;
        }

        if (countDownView != null) {
            countDownView.setCountDownProgress(this.remainingSeconds);
        }
    }

    private void cancelAutoNext() {
        // Does nothing unless the controller view is attached and a panel exists.
        if (!isViewAttached()) {
            return;
        }

        if (countDownView != null) {
            AutoNextState autoNextState = AutoNextState.getInstance();
            if (autoNextState != null) {
                autoNextState.cancelCountDown();
            }
            setRemainingSeconds(getCountDownSeconds());
            countDownView.hideCountDown();
        }
    }

    public void pauseCountDown() {
        if (!isViewAttached()) {
            return;
        }

        if (countDownView != null) {
            // Only hides the countdown display; remainingSeconds keeps its value.
            countDownView.hideCountDown();
        }
    }

    public void resumeCountDown() {
        if (!isViewAttached()) {
            return;
        }

        if (countDownView != null) {
            countDownView.showCountDown();
        }
    }

    @Override
    public void onCountDownStart() {
        // The timer's start and cancel only show or hide the countdown display; they never add or
        // remove the panel.
        resumeCountDown();
    }

    @Override
    public void onCountDownCancel() {
        pauseCountDown();
    }

    @Override
    public void onCountDownProgress(int progress, int second) {
        // second is in milliseconds and rounded up, so any positive value shows at least 1. For
        // example, 9200 gives 10, 9000 gives 9 and 1 gives 1.
        int sec = (int) Math.ceil(second / 1000.0f);
        setRemainingSeconds(sec);
    }

    @Override
    public void onCountDownFinish() {
        // Finishing removes the panel, just as onStarted does for a new video.
        hideView();
    }

    private int getCountDownSeconds() {
        // Fixed 10-second start, used for the resets in showView and cancelAutoNext.
        return 10;
    }
}
