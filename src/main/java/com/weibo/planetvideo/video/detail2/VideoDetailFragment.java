/*
 * Runs a video detail page: a resizable player at the top, a collapsible series list, and a child
 * fragment below that holds the intro and comment pages. The arguments bundle is the shared state:
 * the keys video_info, media_id, mid and playlist_id are read and rewritten as videos change, and
 * one-shot keys such as quality_index, play_mode, screen_cast and bottom_bundle are removed once
 * applied. A PlaylistNextLoader, given this page as its PlayerHost, is restarted through
 * onCompleted on creation, retry, intent refresh and selection, and the page answers through
 * onVideoSelected and onUrlSelected. Drags and bus events resize the player and the series list
 * through two ScrollAnimator instances registered on the scroller's ScrollAnimManager.
 */
package com.weibo.planetvideo.video.detail2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.hpplay.sdk.source.browse.api.LelinkServiceInfo;
import com.sina.weibo.player.play.PlayParamsHelper;
import com.sina.weibo.screencast.ScreenCastManager;
import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.feed.model.feedrecommend.CoverTag;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.model.vlog.Comment;
import com.weibo.planetvideo.fragment.anim.FragmentAnimArgs;
import com.weibo.planetvideo.fragment.utils.FragmentFinder;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.video.mediaplayer.controller.MediaControllerView;
import com.weibo.planetvideo.framework.log.ActLog;
import com.weibo.planetvideo.framework.log.LogSender;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.BundleUtils;
import com.weibo.planetvideo.framework.utils.DeviceUtils;
import com.weibo.planetvideo.framework.utils.DisplayUtils;
import com.weibo.planetvideo.framework.utils.LogUtils;
import com.weibo.planetvideo.framework.utils.NetUtils;
import com.weibo.planetvideo.interaction.comment.DanmakuComposerDialog;
import com.weibo.planetvideo.interaction.fragment.SecCommentFragment;
import com.weibo.planetvideo.utils.BundleUtil;
import com.weibo.planetvideo.video.contract.VideoCallbacks;
import com.weibo.planetvideo.video.detail.VideoDetailContainerFragment;
import com.weibo.planetvideo.video.event.PlaceholderEvent;
import com.weibo.planetvideo.video.event.CommentEvent;
import com.weibo.planetvideo.video.event.DelayedAction;
import com.weibo.planetvideo.video.event.PlaylistData;
import com.weibo.planetvideo.video.event.VideoSelectedEvent;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayManager;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayerWrapper;
import com.weibo.planetvideo.video.model.AutoNextState;
import com.weibo.planetvideo.video.playback.PlaybackState;
import com.weibo.planetvideo.video.playback2.AutoPlayController;
import com.weibo.planetvideo.video.playback2.BackgroundPlayManager;
import com.weibo.planetvideo.video.playback2.BrightnessHelper;
import com.weibo.planetvideo.video.playlist.PlaylistNextLoader;
import com.weibo.planetvideo.video.view.ScrollAnimManager;
import com.weibo.planetvideo.video.view.ScrollerRelativeLayout;
import com.weibo.planetvideo.video.view.series.SeriesPresenter;
import com.weibo.planetvideo.video.view.series.view.SeriesVideoView;
import com.weibo.planetvideo.widgets.collapse.CollapsibleFrameLayout;
import com.weibo.planetvideo.widgets.collapse.CollapsibleParent;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频详情页
 */
public class VideoDetailFragment extends AbsPage
        implements ScreenCastManager.OnCoreChangeListener, VideoCallbacks.PlayerHost {

    /**
     * Lazily inflated loading overlay: loadingView, loadingProgress and errorLayout stay null
     * until the first showLoading call.
     */
    private ViewStub loadingStub;
    private View loadingView;
    private View loadingProgress;
    private View errorLayout;

    /**
     * Player root view; its LayoutParams height is written both by topAnimator and by
     * onPlayerHeightChanged.
     */
    private YoutubePlayerWrapper playerWrapper;

    /**
     * Current video, or null until the bundle, a selection event or the loader supplies one;
     * refreshVideoInfo, logDetailShow and updateCoverTag do nothing while it is null.
     */
    private VideoInfo videoInfo;
    private VideoDetailContainerFragment bottomFragment;
    /**
     * Holds the quality saved for the current network before an argument replaced it, so
     * onDestroyView can restore it; -1 until applyQualityIndex reads it.
     */
    private int qualityIndex = -1;
    /**
     * Set only when applyQualityIndex saved a quality from the arguments, which makes
     * onDestroyView write qualityIndex back.
     */
    private boolean qualityOverridden;
    private AutoPlayController autoPlayController;
    /**
     * Set by onCoreChanged when another screen-cast core takes over; the next onResume reloads the
     * video instead of resetting playback, then clears it.
     */
    private boolean pendingResume;
    private ScrollAnimManager scrollHelper;
    /**
     * Drives the player height between its min and max; onPlayerHeightChanged replaces the 200dp
     * to 400dp range set at construction.
     */
    private ScrollAnimManager.ScrollAnimator topAnimator;
    private CollapsibleFrameLayout collapseLayout;
    /**
     * Drives the collapse layout's content Y; it is built on first use in initCollapseHelper and
     * is removed from, or added back to, scrollHelper as the series view hides or shows.
     */
    private ScrollAnimManager.ScrollAnimator bottomAnimator;
    private ScrollerRelativeLayout scrollerLayout;
    /**
     * Loader restarted through onCompleted; it receives this page as its PlayerHost.
     */
    private VideoCallbacks.PlaybackListener presenter;
    /**
     * True when the current video's height is taller than the default player height; this also
     * decides whether topAnimator is active.
     */
    private boolean heightExceeded;
    private YoutubePlayManager playManager;
    /**
     * True from loadVideoInfo until the first accepted onVideoSelected, which runs one-time steps
     * and refreshes the bottom page with refresh_command 1.
     */
    private boolean firstLoad;
    private SeriesVideoView seriesView;
    /**
     * Set once the series view has laid out with a positive height and a nonempty collapse range;
     * until then initCollapseHelper does nothing.
     */
    private boolean needsLayout;
    private SeriesPresenter seriesController;
    /**
     * initSeries runs again on each series reload, and this flag keeps the collapse scroll
     * listener registered once.
     */
    private boolean collapseListenerAdded;

    public VideoDetailFragment(BaseFragment page) {
        super(page);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);
        // Each page gets its own play manager, registered here and unregistered in onDestroyView.
        playManager = YoutubePlayManager.create();
        YoutubePlayManager.register(playManager);
        ScreenCastManager.getInstance().addCoreListener(this);

        // Must run first: every later step dereferences the views it looks up.
        findViews();
        PlaybackState.inDetailPage = true;
        applyQualityIndex();
        YoutubePlayManager.getInstance().setPip(false);
        YoutubePlayManager.getInstance().setSeekRatio(-1f);
        AutoNextState.resetAutoPlayNextState();
        // Makes player_stub as tall as the screen.
        adjustPlayerHeight();
        playerWrapper.bindPage(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scrollerLayout.setDefaultFocusHighlightEnabled(false);
        }
        scrollerLayout.setOnClickListener(null);
        // Must precede loadVideoInfo: refreshVideoInfo reaches onPlayerHeightChanged, which uses
        // topAnimator, and showBottomFragment hands scrollHelper to the bottom fragment.
        initScrollHelper();
        autoPlayController = new AutoPlayController(context);
        autoPlayController.attach(getRoot());
        // Routes the controller's show to a screen rotation and its visibility change to an
        // orientation switch; canAutoPlay always allows auto play.
        autoPlayController.setCallback(new AutoPlayController.Callback() {
            @Override
            public void show() {
                playerWrapper.rotateScreen();
            }

            @Override
            public void setVisibility(int visibility) {
                playerWrapper.switchOrientation(visibility);
            }

            @Override
            public boolean canAutoPlay() {
                return true;
            }
        });
        loadVideoInfo();
        // The loader starts at once, even when the bundle already supplied a VideoInfo; its answer
        // arrives through onVideoSelected or onUrlSelected.
        presenter = new PlaylistNextLoader(this);
        presenter.onCompleted();

        initSeries();

        // The series list loads only when the page was opened with a playlist_id.
        if (arguments.containsKey("playlist_id")) {
            seriesController.loadSeries(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // After another screen-cast core took over, the video is reloaded; otherwise playback is
        // only reset.
        if (pendingResume) {
            playerWrapper.reloadVideo();
            pendingResume = false;
        } else {
            playerWrapper.resetPlayback(false);
        }
        autoPlayController.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        playerWrapper.setPlayingState(false);
        // Posts an event asking any open danmaku composer to save its draft before the page leaves
        // the foreground.
        MainThreadBus.getInstance().post(new DanmakuComposerDialog.SaveDanmakuEvent());
        autoPlayController.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Written back only once an argument overrode it. A saved automatic quality reads as -1,
        // and writing -1 back removes the override.
        if (qualityOverridden) {
            PlayParamsHelper.saveSelectedQuality(NetUtils.isWifi(BaseApp.getApp()), qualityIndex);
        }
        if (playerWrapper != null) {
            playerWrapper.dismissControls();
        }
        playerWrapper.releasePlayer();

        // Passing -1 to the brightness and scale setters clears the values this page may have
        // applied.
        BrightnessHelper.setScreenBrightness(getActivity(), -1f);
        YoutubePlayManager.getInstance().setScaleRatio(-1f);
        autoPlayController.detach();
        PlaybackState.inDetailPage = false;
        YoutubePlayManager.unregister(playManager);
        playManager = null;

        // 退出时, 如果在投屏中端口投屏
        ScreenCastManager manager = ScreenCastManager.getInstance();
        // The cast connection is dropped only when this page is the active core; otherwise the
        // page just stops listening.
        if (manager.getCore() == this) {
            manager.setCore((ScreenCastManager.OnCoreChangeListener) null);
            manager.connect((LelinkServiceInfo) null);
        }
        manager.removeCoreListener(this);
    }

    private void adjustPlayerHeight() {
        View playerStub = findViewById(R.id.player_stub);
        ViewGroup.LayoutParams params = playerStub.getLayoutParams();
        params.height = DisplayUtils.getScreenHeight(getContext());
        playerStub.setLayoutParams(params);
    }

    private void findViews() {
        loadingStub = (ViewStub) findViewById(R.id.video_info_loading_stub);
        playerWrapper = (YoutubePlayerWrapper) findViewById(R.id.video_root_layout);
        scrollerLayout = (ScrollerRelativeLayout) findViewById(R.id.scroller_container);
        collapseLayout = (CollapsibleFrameLayout) findViewById(R.id.collapse_parent);
        seriesView = (SeriesVideoView) findViewById(R.id.series_video_view);
    }

    /**
     * 优先使用最新的清晰度设置
     */
    private void applyQualityIndex() {
        // With quality_index "4" and a saved quality of 2, quality 4 is saved, the flag is set and
        // the key removed, and onDestroyView later writes 2 back. Equal values or a negative index
        // change nothing, and a parse failure is swallowed.
        if (arguments == null) {
            return;
        }

        String qualityIndexStr = arguments.getString("quality_index");
        LogUtils.log("qualityIndex", "quality_index:" + qualityIndexStr);

        if (TextUtils.isEmpty(qualityIndexStr)) {
            return;
        }

        try {
            // Read before parsing, so qualityIndex holds the saved value even when the argument
            // proves invalid.
            qualityIndex = PlayParamsHelper.getSelectedQuality(NetUtils.isWifi(BaseApp.getApp()));
            int playListIndex = Integer.parseInt(qualityIndexStr);
            if (qualityIndex == playListIndex) {
                return;
            }

            if (playListIndex >= 0) {
                PlayParamsHelper.saveSelectedQuality(NetUtils.isWifi(BaseApp.getApp()), playListIndex);
                qualityOverridden = true;
                arguments.remove("quality_index");
            }
        } catch (Exception e) {
        }
    }

    /**
     * 整个页面加载
     */
    public void showLoading() {
        // The overlay is inflated once; each later call just shows the progress view and hides the
        // error layout.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
            loadingProgress = loadingView.findViewById(com.weibo.planetvideo.video.R.id.detail_loading_progress);
            errorLayout = loadingView.findViewById(com.weibo.planetvideo.video.R.id.loadingInfoErrorLayout);
            // Retry restarts the loader rather than reusing any cached result.
            errorLayout.setOnClickListener((view) -> onRetryClick(view));
        }
        loadingProgress.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    private void onRetryClick(View view) {
        presenter.onCompleted();
    }

    public void showError(Exception exception) {
        // A null loadingProgress means the overlay was never inflated, so it is inflated here
        // before its views are used.
        if (loadingProgress == null) {
            showLoading();
        }
        loadingProgress.setVisibility(View.GONE);
        TextView textView = (TextView) errorLayout.findViewById(com.weibo.planetvideo.video.R.id.show_text);
        textView.setText(null);
        if (exception != null) {
            textView.setText(exception.getMessage());
        } else {
            // Fallback message shown when no exception is given, as onUrlSelected does.
            textView.setText("服务器开小差了");
        }
        errorLayout.setVisibility(View.VISIBLE);
    }

    private void loadVideoInfo() {
        // 从bundle中拿到初始的视频信息
        Serializable serializable = arguments.getSerializable("video_info");
        // Anything other than a VideoInfo leaves videoInfo null, and the page then waits for the
        // loader's onVideoSelected.
        if (serializable instanceof VideoInfo) {
            videoInfo = (VideoInfo) serializable;
            // The playlist id is copied from the arguments onto the video.
            videoInfo.setPlaylistId(BundleUtils.getLong(arguments, "playlist_id"));
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            refreshVideoInfo();
            logDetailShow();
        }
        // Set even without an initial video, so the first accepted onVideoSelected still runs its
        // one-time steps.
        firstLoad = true;
    }

    public void refreshVideoInfo() {
        if (videoInfo == null) {
            return;
        }
        updatePlayerInfo();
        updateCoverTag();
        // The bottom page is created, or replaced back in, when it is missing or detached;
        // otherwise it is left as it is.
        if (bottomFragment == null || !bottomFragment.isAdded()) {
            showBottomFragment();
        }
        // 视频信息页显示后, 更新播放器尺寸
        onPlayerHeightChanged(AppHelper.getVideoHeight(getActivity(), videoInfo));
    }

    /**
     * 更新播放器信息
     */
    private void updatePlayerInfo() {
        playerWrapper.loadVideo(videoInfo);
    }

    private void logDetailShow() {
        if (videoInfo == null) {
            return;
        }
        // Any action_log JSON becomes the base of the log extras; if it fails to parse, the extras
        // start empty. In both cases act_code is added before sending.
        String actionLog = videoInfo.getAction_log();
        JSONObject ext = new JSONObject();
        if (!TextUtils.isEmpty(actionLog)) {
            try {
                ext = new JSONObject(actionLog);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        BundleUtil.putJsonValue(ext, "act_code", "4819");
        LogSender.send(new ActLog(ext), this);
    }

    @Subscribe
    public void onOpenSecCommentDetailEvent(CommentEvent event) {
        if (!checkState()) {
            return;
        }
        // A nonempty player range (max > min, for example 200 to 400) first shrinks the player to
        // its min, and the comment opens in onMinReached. Otherwise an expanded collapsible series
        // list is first driven to its min. With neither case, the comment opens at once.
        ScrollAnimManager.ScrollAnimator animator = topAnimator;
        float minH = animator.getMin();
        float maxH = animator.getMax();

        if (maxH > minH) {
            animateExpand(new Runnable() {
                @Override
                public void run() {
                    showCommentDetail(event.getComment());
                }
            });
        } else if (seriesView.isCollapsible() && !collapseLayout.isCollapsed()) {
            animateBottom(new Runnable() {
                @Override
                public void run() {
                    showCommentDetail(event.getComment());
                }
            });
        } else {
            showCommentDetail(event.getComment());
        }
    }

    private void showBottomFragment() {
        // Arguments are built only once; bottom_bundle is merged in and removed so later calls
        // cannot apply it again.
        if (bottomFragment == null) {
            Bundle params = VideoDetailContainerFragment.buildArguments(videoInfo);
            params.putSerializable("key_statisticsInfo", getLastStatisticsInfo());
            Bundle paramsBundle = arguments.getBundle("bottom_bundle");
            if (paramsBundle != null) {
                params.putAll(paramsBundle);
                arguments.remove("bottom_bundle");
            }
            bottomFragment = VideoDetailContainerFragment.newInstance(params);
            bottomFragment.setVideoView(scrollHelper);
        }
        // Each call replaces the container's content with the same fragment instance, and the
        // commit tolerates a saved state.
        getFragment().getChildFragmentManager().beginTransaction()
                .replace(R.id.detail_bottom_intro, bottomFragment, "VideoYoutubeBottomFragment")
                .commitAllowingStateLoss();
    }

    private void showCommentDetail(Comment comment) {
        if (comment == null) {
            return;
        }

        // Only one sub-comment page is opened: if one is already in the child manager, nothing
        // happens.
        BasePageFragment secCommentFragment = (BasePageFragment) FragmentFinder.findFragment(getFragment().getChildFragmentManager(), SecCommentFragment.class);
        if (secCommentFragment == null) {
            secCommentFragment = SecCommentFragment.newInstance(videoInfo, comment);
            secCommentFragment.setAnimArgs(new FragmentAnimArgs(com.weibo.planetvideo.video.R.anim.vertical_anim_slide_in,
                    com.weibo.planetvideo.video.R.anim.vertical_anim_fade_out,
                    com.weibo.planetvideo.video.R.anim.vertical_anim_fade_in,
                    com.weibo.planetvideo.video.R.anim.vertical_anim_slide_out));
            getFragment().addChildFragment(secCommentFragment, R.id.detail_bottom_intro, true);
            // While a comment page is shown the scroller stops intercepting touches;
            // popCommentStack turns interception back on.
            scrollerLayout.setShoudIntercept(false);
        }
    }

    private boolean popCommentStack() {
        // Pops one child back-stack entry whenever there is one and reports whether it did.
        if (getFragment().getChildFragmentManager().getBackStackEntryCount() > 0) {
            getFragment().popChildFragment();
            scrollerLayout.setShoudIntercept(true);
            return true;
        }
        return false;
    }

    public void enterFullScreen() {
        // The player's controller moves the playing view into the window's full-screen container.
        MainThreadBus.getInstance().post(new MediaControllerView.FullScreenEvent().setFullScreen(true));
        YoutubePlayManager.getInstance().setFullscreen(true);

        // The wrapper is resumed only when it exists.
        if (playerWrapper != null) {
            playerWrapper.resumePlayerView();
        }
    }

    @Override
    public boolean onBackPressed() {
        if (!checkState()) {
            return false;
        }
        // Back handling order: first the player controls, then one comment page, then the base
        // page.
        if (playerWrapper.dismissControls()) {
            return true;
        }
        if (popCommentStack()) {
            return true;
        }
        return super.onBackPressed();
    }

    protected void initSeries() {
        // The anonymous subclass maps the presenter's showView onto showSeries and hideSeries, so
        // the view and the bottom animator change together.
        seriesController = new SeriesPresenter(this, seriesView, arguments) {
            @Override
            public void showView(boolean show) {
                if (show) {
                    showSeries();
                } else {
                    hideSeries();
                }
            }
        };
        seriesView.setCollapseParent(collapseLayout);
        seriesView.setAgent(new SeriesVideoView.SeriesAgent() {
            @Override
            public void onItemSelected(int position, VideoInfo video) {
                // Selections from the series list are posted with position 1, which onRefreshEvent
                // uses to keep the series list showing.
                MainThreadBus.getInstance().post(new VideoSelectedEvent(video, 1));
            }

            @Override
            public void onSortClicked() {
                // Sort taps during a load are ignored.
                if (seriesController.isLoading()) {
                    return;
                }

                // Flips the order and drops media_id and mid from the arguments before reloading;
                // the reload needs a playlist_id.
                seriesController.setAscending(!seriesController.isAscending());
                arguments.remove("media_id");
                arguments.remove("mid");
                if (arguments.containsKey("playlist_id")) {
                    seriesController.loadSeries(true);
                }
            }
        });
        if (!collapseListenerAdded) {
        collapseListenerAdded = true;
        collapseLayout.addScrollListener(new CollapsibleParent.OnCollapseScrollListener() {
            @Override
            public void onScrolled(boolean fromUser, float translation) {
                // Progress is |translation| / collapseHeight. With a height of 300, a translation
                // of 0 turns bottomAnimator off and -300 turns it on, while values in between
                // leave it unchanged. A zero height is skipped to avoid dividing by it.
                int collapseHeight = collapseLayout.getCollapseHeight();
                if (collapseHeight > 0) {
                    float progress = Math.abs(translation / collapseHeight);
                    if (bottomAnimator != null) {
                        if (progress <=  0.001f) {
                            bottomAnimator.setActive(false);
                        } else if (progress >= 0.999f) {
                            bottomAnimator.setActive(true);
                        }
                    }
                }
            }
        });
        }
    }

    private void refreshSeries() {
        // Without a playlist_id the series list is hidden and nothing loads.
        String mediaId = arguments.getString("media_id");
        String playlistId = arguments.getString("playlist_id");
        if (TextUtils.isEmpty(playlistId)) {
            hideSeries();
            return;
        }

        String currentPlaylistId = seriesView.getCurrrentPlayListId();
        int orderType = BundleUtils.getInt(arguments, "order_type");
        // Order type 2 pairs with descending. For example, order_type 2 while the presenter is
        // ascending counts as a change, which flips the order and rebuilds the list from scratch.
        boolean orderChanged = (orderType == 2) == seriesController.isAscending();
        if (orderChanged) {
            seriesController.setAscending(orderType != 2);
            hideSeries();
            initSeries();
            seriesController.loadSeries(false);
            return;
        }

        // A visible list for the same playlist that already holds the media id only moves its
        // selection.
        if (seriesView.getVisibility() == View.VISIBLE
                && TextUtils.equals(currentPlaylistId, playlistId)
                && seriesView.indexOfMediaId(mediaId) > -1) {
            seriesView.selectByMediaId(Long.parseLong(mediaId));
            return;
        }

        // In every other case the view is hidden, the presenter rebuilt and the list reloaded.
        hideSeries();
        initSeries();
        seriesController.loadSeries(false);
    }

    private void showSeries() {
        // Acts only when the visibility changes; initCollapseHelper then puts bottomAnimator back
        // into scrollHelper once the layout is ready.
        if (seriesView.getVisibility() != View.VISIBLE) {
            seriesView.setVisibility(View.VISIBLE);
            initCollapseHelper();
        }
    }

    private void hideSeries() {
        if (seriesView.getVisibility() != View.GONE) {
            seriesView.setVisibility(View.GONE);
            // Removing bottomAnimator keeps drags from moving a hidden list.
            if (bottomAnimator != null && scrollHelper.getAnimators().contains(bottomAnimator)) {
                scrollHelper.removeAnimator(bottomAnimator);
            }
        }
    }

    /**
     * 调整播放区高度并更新其可滚动范围
     */
    private void onPlayerHeightChanged(int height) {
        // Does nothing while scrolling is disabled, so the height and range keep their old values.
        if (!scrollerLayout.isScrollEnabled()) {
            return;
        }

        // The null video gives the default player height. With a default of 600 and a video height
        // of 900, the player becomes 900 and the active range is 600 to 900. With a video height
        // of 500 the range becomes 600 to 500, so max > min fails and the expand and collapse
        // paths are skipped.
        int defaultHeight = AppHelper.getVideoHeight((Activity) getActivity(), (VideoInfo) null);
        heightExceeded = height > defaultHeight;
        playerWrapper.getLayoutParams().height = height;
        playerWrapper.requestLayout();

        topAnimator.setActive(heightExceeded);

        topAnimator.setRange((float) defaultHeight, (float) height);
    }

    @Override
    public void onPageRefreshed(Bundle newArgs) {
        super.onPageRefreshed(newArgs);
        // Refreshed arguments may carry a new quality_index, so the override check runs again.
        applyQualityIndex();
    }

    public boolean handleIntentArgs() {
        if (arguments == null) {
            return false;
        }

        // Play mode runs first, then the one-shot screen_cast flag, the series refresh and a
        // loader restart; false is returned only when there are no arguments.
        handlePlayMode();

        String screenCast = arguments.getString("screen_cast");
        // screen_cast "1" pauses the player view once and is removed so it does not pause again.
        if (playerWrapper != null && "1".equals(screenCast)) {
            playerWrapper.pausePlayerView();
            arguments.remove("screen_cast");
        }

        refreshSeries();
        presenter.onCompleted();
        return true;
    }

    private void handlePlayMode() {
        // play_mode is removed whatever its value, so full screen is entered at most once per
        // argument.
        String playMode = arguments.getString("play_mode");
        if (!TextUtils.isEmpty(playMode)) {
            if ("fullscreen".equals(playMode)) {
                enterFullScreen();
            }

            arguments.remove("play_mode");
        }
    }

    @Subscribe
    public void onPlaylistUpdate(PlaylistData data) {
        playerWrapper.onSeriesResult(data);
    }

    @Subscribe
    public void onRefreshEvent(VideoSelectedEvent event) {
        if (event.getVideo() == null) {
            return;
        }

        // Position 1 keeps the series list and selects the video in it. Any other position drops
        // playlist_id and hides the list.
        if (event.getPosition() == 1) {
            showSeries();
            seriesView.selectByMediaId(event.getVideo().getMediaId());
        } else {
            arguments.remove("playlist_id");
            hideSeries();
        }

        videoInfo = event.getVideo();

        // Rewriting media_id, mid and video_info makes getSourceUrl match the new video, so the
        // loader's answer passes the check in onVideoSelected.
        arguments.putString("media_id", videoInfo.getMediaIdStr());
        arguments.putString("mid", String.valueOf(videoInfo.getMid()));
        arguments.putSerializable("video_info", videoInfo);
        presenter.onCompleted();
        // The intro and height update only if checkState passes; the loader has already been
        // restarted by then.
        if (!checkState()) {
            return;
        }
        if (bottomFragment != null) {
            bottomFragment.updateIntroInfo(videoInfo);
        }
        onPlayerHeightChanged(AppHelper.getVideoHeight(getActivity(), videoInfo));
    }

    private void updateCoverTag() {
        if (videoInfo == null) {
            return;
        }

        CoverTag coverTag = videoInfo.getCoverTag();
        if (coverTag != null) {
            // The player shows only for a shown cover tag with a display quality of 2160; a null
            // tag leaves visibility as it was.
            if (coverTag.isShown() && coverTag.getDisplayuality() == 2160) {
                playerWrapper.setPlayerVisible(true);
            } else {
                playerWrapper.setPlayerVisible(false);
            }
        }
    }

    @Subscribe
    public void attemptToAutoNext(PlaceholderEvent event) {
        playerWrapper.hidePlayerView();
    }

    @Override
    protected boolean isBackgroundRunning() {
        return BackgroundPlayManager.isEnabled();
    }

    private void initScrollHelper() {
        scrollHelper = scrollerLayout.getScrollHelper();
        scrollHelper.setTargetView(playerWrapper);

        // params is captured once, so setValue changes this LayoutParams object, and requestLayout
        // applies the new height.
        topAnimator = new ScrollAnimManager.ScrollAnimator(DeviceUtils.dpToPx(200), DeviceUtils.dpToPx(400)) {
            private ViewGroup.LayoutParams params = playerWrapper.getLayoutParams();

            @Override
            public float getValue() {
                return params.height;
            }

            @Override
            public void setValue(float value) {
                params.height = (int) value;
                playerWrapper.requestLayout();
            }
        };
        topAnimator.setPriority(1);
        scrollHelper.addAnimator(topAnimator);
        // Waits for the series view to have a height and a collapse range with min < max. It then
        // enables and installs bottomAnimator and unregisters itself; until then, each layout
        // removes bottomAnimator.
        seriesView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int[] minMax = collapseLayout.getMaxMinYValue();
                int bottomHeight = bottom - top;
                if (bottomHeight > 0 && minMax[0] < minMax[1]) {
                    needsLayout = true;
                    initCollapseHelper();
                    seriesView.removeOnLayoutChangeListener(this);
                } else {
                    scrollHelper.removeAnimator(bottomAnimator);
                }
            }
        });
    }

    private void initCollapseHelper() {
        if (!needsLayout) {
            return;
        }

        // The range is read from the collapse layout only when the animator is first built.
        if (bottomAnimator == null) {
            int[] minMax = collapseLayout.getMaxMinYValue();
            bottomAnimator = new ScrollAnimManager.ScrollAnimator(minMax[0], minMax[1]) {
                @Override
                public float getValue() {
                    return collapseLayout.getContentY();
                }

                @Override
                public void setValue(float value) {
                    collapseLayout.setContentY(value);
                }

                @Override
                protected void onScrollStateChanged(int state) {
                    super.onScrollStateChanged(state);
                    // 停止滚动后吸附到较近的一端
                    if (state == 0) {
                        // Snaps to the nearer end: with a range of 0 to 300 the midpoint is 150,
                        // so a value of 200 animates to 300 and 100 animates to 0.
                        float base = getMin() + (getMax() - getMin()) / 2;
                        if (getValue() > base) {
                            animateTo(getMax(), 200L);
                        } else {
                            animateTo(getMin(), 200L);
                        }
                    }
                }
            };
            bottomAnimator.setPriority(2);
        }
        // The contains check keeps repeated showSeries calls from registering the animator twice.
        if (!scrollHelper.getAnimators().contains(bottomAnimator)) {
            scrollHelper.addAnimator(bottomAnimator);
        }
    }

    @Subscribe
    public void changeScrollState(DelayedAction event) {
        ScrollAnimManager.ScrollAnimator animator = topAnimator;
        float minH = animator.getMin();
        float maxH = animator.getMax();

        // delayMillis selects a mode: 0 shrinks the player or the series list before running the
        // action, and 1 drives the player to its max. 3 resizes the player for the current video,
        // and 4 resizes it to the default height.
        if (event.delayMillis == 0) {
            if (maxH > minH) {
                animateExpand(event.action);
                return;
            }
            if (seriesView.isCollapsible() && !collapseLayout.isCollapsed()) {
                animateBottom(event.action);
                return;
            }
        } else if (event.delayMillis == 1) {
            if (maxH > minH && scrollerLayout.isScrollEnabled()) {
                animateCollapse(event.action);
                return;
            }
        } else if (event.delayMillis == 3) {
            onPlayerHeightChanged(AppHelper.getVideoHeight(getActivity(), videoInfo));
        } else if (event.delayMillis == 4) {
            onPlayerHeightChanged(AppHelper.getVideoHeight((Activity) getActivity(), (VideoInfo) null));
        }
        // Reached when no animation took over, so the action runs at once; on the animated paths
        // the listener runs it.
        if (event.action != null) {
            event.action.run();
        }
    }

    private void animateExpand(Runnable action) {
        if (topAnimator != null) {
            if (action != null) {
                // One-shot: after running the action, the listener removes itself so later drags
                // do not trigger it again.
                ScrollAnimManager.ScrollAnimator.ScrollAnimatorListener listener = new ScrollAnimManager.ScrollAnimator.ScrollAnimatorListener() {
                    @Override
                    public void onMaxReached() {
                    }

                    @Override
                    public void onMinReached() {
                        action.run();
                        topAnimator.setListener(null);
                    }
                };
                topAnimator.setListener(listener);
            }
            topAnimator.animateTo(topAnimator.getMin(), 200L);
        }
        if (seriesView != null) {
            // A visible series list is driven to its min as well, with no action attached.
            if (seriesView.getVisibility() != View.GONE) {
                if (bottomAnimator != null) {
                    bottomAnimator.animateTo(bottomAnimator.getMin(), 200L);
                }
            }
        }
    }

    private void animateCollapse(Runnable action) {
        if (topAnimator != null) {
            if (action != null) {
                ScrollAnimManager.ScrollAnimator.ScrollAnimatorListener listener = new ScrollAnimManager.ScrollAnimator.ScrollAnimatorListener() {
                    @Override
                    public void onMaxReached() {
                        action.run();
                        topAnimator.setListener(null);
                    }

                    @Override
                    public void onMinReached() {
                    }
                };
                // Both the listener and the animation need scrolling to be enabled.
                if (scrollerLayout.isScrollEnabled()) {
                    topAnimator.setListener(listener);
                }
            }
            if (scrollerLayout.isScrollEnabled()) {
                topAnimator.animateTo(topAnimator.getMax(), 200L);
            }
        }
    }

    private void animateBottom(Runnable action) {
        if (bottomAnimator != null) {
            if (action != null) {
                // One-shot listener: the action runs when the list reaches its min, then the
                // listener is cleared.
                ScrollAnimManager.ScrollAnimator.ScrollAnimatorListener listener = new ScrollAnimManager.ScrollAnimator.ScrollAnimatorListener() {
                    @Override
                    public void onMaxReached() {
                    }

                    @Override
                    public void onMinReached() {
                        action.run();
                        bottomAnimator.setListener(null);
                    }
                };
                bottomAnimator.setListener(listener);
            }
            bottomAnimator.animateTo(bottomAnimator.getMin(), 200L);
        }
    }

    @Override
    public Bundle getExtras() {
        // The host fragment's arguments; getSourceUrl reads media_id from them.
        return getFragment().getArguments();
    }

    @Override
    public String getSourceUrl() {
        // Prefers the media_id argument and falls back to the current video's id; it may still be
        // empty, which onVideoSelected rejects.
        String mediaId = getExtras().getString("media_id");
        if (TextUtils.isEmpty(mediaId)) {
            VideoInfo videoInfo = getCurrentVideo();
            return videoInfo != null ? videoInfo.getMediaIdStr() : mediaId;
        } else {
            return mediaId;
        }
    }

    @Override
    public VideoInfo getCurrentVideo() {
        return videoInfo;
    }

    @Override
    public void onVideoSelected(VideoInfo video) {
        // Ignored when there is no video or the host fragment is not attached.
        if (video == null || !getFragment().isAdded()) {
            return;
        }

        String sourceUrl = getSourceUrl();
        // A result is accepted only when its media id equals the current source id.
        if (TextUtils.isEmpty(sourceUrl) || !TextUtils.equals(sourceUrl, video.getMediaIdStr())) {
            return;
        }

        videoInfo = video;
        if (!arguments.containsKey("media_id")) {
            arguments.putString("media_id", videoInfo.getMediaIdStr());
        }

        arguments.putSerializable("video_info", videoInfo);
        videoInfo.setPlaylistId(BundleUtils.getLong(arguments, "playlist_id"));

        arguments.putSerializable("video_info", video);
        refreshVideoInfo();
        // The first selection is the video this page already shows: a comment page opened while
        // it loaded stays.
        if (!firstLoad) {
            popCommentStack();
        }

        if (playerWrapper != null) {
            playerWrapper.reportVideoStats(videoInfo);
        }
        Bundle bundle = VideoDetailContainerFragment.buildArguments(videoInfo);
        // refresh_command is 1 on the first load and 0 afterwards; bottom_bundle is merged only
        // once and then removed.
        bundle.putInt("refresh_command", firstLoad ? 1 : 0);
        Bundle paramsBundle = arguments.getBundle("bottom_bundle");
        if (paramsBundle != null) {
            bundle.putAll(paramsBundle);
            arguments.remove("bottom_bundle");
        }
        // refreshVideoInfo above creates bottomFragment whenever it was null, so it exists here.
        bottomFragment.refreshPage(bundle);

        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        // The detail log and the play mode run only on the first accepted load.
        if (firstLoad) {
            logDetailShow();
            handlePlayMode();
            firstLoad = false;
        }
    }

    @Override
    public void onUrlSelected(String url) {
        // A URL result shows the error overlay with its fallback text.
        showError(null);
    }

    @Override
    public void onCoreChanged(ScreenCastManager.OnCoreChangeListener newCore) {
        // Losing the core to another page marks this one to reload on its next resume.
        if (newCore != this) {
            pendingResume = true;
        }
    }

    @Override
    protected boolean autoLayoutStatusBar() {
        return false;
    }

    @Override
    protected boolean enableFullScreen() {
        return false;
    }

    @Override
    protected int getContentView() {
        return R.layout.fragment_standard_video_layout;
    }

    @Override
    public String getFid() {
        return "video_detail_v2";
    }

    @Override
    public String getUICode() {
        return "30000479";
    }

    @Override
    protected boolean shouldBeDarkStatusBar() {
        return false;
    }
}
