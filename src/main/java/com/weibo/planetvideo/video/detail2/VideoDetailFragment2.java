/*
 * Runs the video detail page: it creates and registers a YoutubePlayManager, binds the player,
 * drag layout, scroller and series list views, then starts a VideoDetailLoader whose callback
 * stores videoInfo, loads it into the player and adds or refreshes a VideoDetailContainerFragment
 * under the player. Scrolling goes through the scroller's ScrollAnimManager with two animators,
 * one that resizes the player height and one that slides the collapsible series list, and several
 * flows collapse or expand these before they run a follow-up action. Otto bus events switch
 * videos, open second-level comments, toggle the mini-player bottom gap and change the scroll
 * state. onCreateView must run first, because it assigns the views and helpers every other method
 * dereferences, and onDestroyView undoes the global player state it set.
 */
package com.weibo.planetvideo.video.detail2;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.sina.weibo.player.play.PlayParamsHelper;
import com.squareup.otto.Subscribe;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.base.AbsPage;
import com.weibo.planetvideo.base.BasePageFragment;
import com.weibo.planetvideo.feed.fragment.ContentFragment;
import com.weibo.planetvideo.feed.model.feedrecommend.CoverTag;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.model.vlog.Comment;
import com.weibo.planetvideo.fragment.anim.FragmentAnimArgs;
import com.weibo.planetvideo.fragment.utils.FragmentFinder;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.BaseFragment;
import com.weibo.planetvideo.framework.common.network.IRequestParam;
import com.weibo.planetvideo.framework.common.network.IRequestService;
import com.weibo.planetvideo.framework.common.network.impl.RequestParam;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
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
import com.weibo.planetvideo.interaction.comment.DanmakuComposerDialog.SaveDanmakuEvent;
import com.weibo.planetvideo.interaction.event.SwitchEvent;
import com.weibo.planetvideo.interaction.fragment.SecCommentFragment;
import com.weibo.planetvideo.system.state.SwitchState;
import com.weibo.planetvideo.utils.BundleUtil;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.video.detail.VideoDetailContainerFragment;
import com.weibo.planetvideo.video.event.CommentEvent;
import com.weibo.planetvideo.video.event.DelayedAction;
import com.weibo.planetvideo.video.event.PlaceholderEvent;
import com.weibo.planetvideo.video.event.PlaylistData;
import com.weibo.planetvideo.video.event.ResetEvent;
import com.weibo.planetvideo.video.event.ToggleState;
import com.weibo.planetvideo.video.event.VideoSelectedEvent;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayManager;
import com.weibo.planetvideo.video.mediaplayer.YoutubePlayerWrapper;
import com.weibo.planetvideo.video.model.AutoNextState;
import com.weibo.planetvideo.video.playback.PlaybackState;
import com.weibo.planetvideo.video.playback2.AutoPlayController;
import com.weibo.planetvideo.video.playback2.BackgroundPlayManager;
import com.weibo.planetvideo.video.playback2.BrightnessHelper;
import com.weibo.planetvideo.video.playback2.PlaybackUtils;
import com.weibo.planetvideo.video.playlist.VideoDetailLoader;
import com.weibo.planetvideo.video.view.ScrollAnimManager;
import com.weibo.planetvideo.video.view.ScrollerRelativeLayout;
import com.weibo.planetvideo.video.view.series.SeriesPresenter;
import com.weibo.planetvideo.video.view.series.view.SeriesVideoView;
import com.weibo.planetvideo.widgets.DragAnimLayout;
import com.weibo.planetvideo.widgets.collapse.CollapsibleFrameLayout;
import com.weibo.planetvideo.widgets.collapse.CollapsibleParent;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailFragment2 extends AbsPage {
    /**
     * Inflated lazily by showLoading, so loadingView stays null until loading has been shown once;
     * minimizePlayer and maximizePlayer use a visible loadingView to decide to close the page
     * instead of animating.
     */
    private ViewStub loadingStub;
    private View loadingProgress, loadingErrorView, loadingView;
    private ScrollerRelativeLayout scrollerLayout;
    private DragAnimLayout dragAnimLayout;
    private YoutubePlayerWrapper playerWrapper;
    private VideoInfo videoInfo;
    private YoutubePlayManager youtubePlayManager;
    private VideoDetailContainerFragment bottomFragment;
    private VideoDetailLoader videoInfoLoader;
    /**
     * The scroller layout's own ScrollAnimManager; both the player-height animator and the series
     * animator are registered on it.
     */
    private ScrollAnimManager scrollHelper;
    /**
     * Resizes the player's height; its range is replaced in setPlayerHeight, and max greater than
     * min is how other methods decide whether there is anything to collapse.
     */
    private ScrollAnimManager.ScrollAnimator playerScrollAnimator;
    private SeriesPresenter seriesHelper;
    private CollapsibleFrameLayout collapseLayout;
    private SeriesVideoView seriesVideoView;
    /**
     * Created lazily by addSeriesScrollAnimator once the series layout is measured, so it is null
     * until then and the collapse helpers check for null before using it.
     */
    private ScrollAnimManager.ScrollAnimator seriesScrollAnimator;
    /**
     * Set in setPlayerHeight when the video height is larger than the reference height, and
     * decides whether the player animator is active.
     */
    private boolean heightExceedsScreen;
    /**
     * True when the drag layout's mini-player bottom inset is 0, false when the 50dp inset is
     * applied; onVideoUpandDownEvent reads it to shift the drag ranges by exactly one inset per
     * change.
     */
    private boolean miniPlayerBottomShown = false;
    /**
     * Set once the series view has a non-zero height and the collapse layout reports a real range;
     * addSeriesScrollAnimator does nothing before that.
     */
    private boolean seriesLayoutReady;
    /**
     * initSeriesView runs again from syncPlaylistState, and this flag keeps the collapse scroll
     * listener from being added more than once.
     */
    private boolean collapseScrollListenerAdded;
    private AutoPlayController autoPlayController;
    /**
     * Holds the stored quality read in applyQualityIndex for the current network type, stays -1
     * until then, and is written back in onDestroyView when an argument overrode it.
     */
    private int qualityIndex = -1;
    private boolean qualityOverridden;
    private View miniPlayerBottomLine;

    public VideoDetailFragment2(BaseFragment fragment) {
        super(fragment);
    }

    @Override
    public void onCreateView(Context context) {
        super.onCreateView(context);

        // The manager registered here is unregistered and cleared in onDestroyView, so the two
        // calls stay paired over the page's life.
        youtubePlayManager = YoutubePlayManager.create();
        YoutubePlayManager.register(youtubePlayManager);

        bindViews();

        // Set true for the page's lifetime and back to false in onDestroyView.
        PlaybackState.active = true;
        // Runs before any video loads, so a quality passed in the arguments is already saved when
        // playback starts.
        applyQualityIndex();
        YoutubePlayManager.getInstance().setPip(false);
        YoutubePlayManager.getInstance().setSeekRatio(-1);

        AutoNextState.resetAutoPlayNextState();

        adjustPlayerHeight();
        updateMiniPlayerBottom();

        // Casts the drag layout's context to the scale listener, so that context must implement
        // DragAnimLayout.OnScaleChangeListener or this line throws ClassCastException.
        dragAnimLayout.setOnScaleChange((DragAnimLayout.OnScaleChangeListener) dragAnimLayout.getContext());
        dragAnimLayout.setStatusListener(dragStatusListener);

        playerWrapper.bindPage(this);

        // setDefaultFocusHighlightEnabled exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scrollerLayout.setDefaultFocusHighlightEnabled(false);
        }
        // In Android, setting even a null click listener marks the view clickable, so taps on the
        // scroller are consumed without any action.
        scrollerLayout.setOnClickListener(null);

        initScrollHelper();

        autoPlayController = new AutoPlayController(context);
        autoPlayController.attach(getRoot());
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
                // Auto play is refused while the drag layout reports status 1, the status that
                // handlePlayMode reports after minimizing the player.
                return dragAnimLayout.getStatus() != 1;
            }
        });

        // The loader reports back through videoInfoListener, which drives showLoading, showVideo,
        // updateVideo, the error views and finally handlePlayMode.
        videoInfoLoader = new VideoDetailLoader(videoInfoListener, arguments, this);
        videoInfoLoader.load();

        // The series presenter is always built, but series data is fetched only when the arguments
        // carry a playlist_id.
        initSeriesView();
        if (arguments.containsKey("playlist_id")) {
            seriesHelper.loadSeries(false);
        }
    }

    private void adjustPlayerHeight() {
        // Sizes the player's outer container to the full screen height; the player view inside it
        // is sized separately by setPlayerHeight.
        View playerContainer = findViewById(R.id.player_stub);
        ViewGroup.LayoutParams layoutParams = playerContainer.getLayoutParams();
        layoutParams.height = DisplayUtils.getScreenHeight(getContext());
        playerContainer.setLayoutParams(layoutParams);
    }

    private void bindViews() {
        loadingStub = (ViewStub) findViewById(R.id.video_info_loading_stub);
        dragAnimLayout = (DragAnimLayout) findViewById(R.id.youtubeLayout);
        miniPlayerBottomLine = findViewById(R.id.mini_player_bottom_line);
        playerWrapper = (YoutubePlayerWrapper) findViewById(R.id.video_root_layout);
        scrollerLayout = (ScrollerRelativeLayout) findViewById(R.id.scroller_container);
        collapseLayout = (CollapsibleFrameLayout) findViewById(R.id.collapse_parent);
        seriesVideoView = (SeriesVideoView) findViewById(R.id.series_video_view);
    }

    private void initScrollHelper() {
        scrollHelper = scrollerLayout.getScrollHelper();
        // Both the player and its background view are handed to the scroll helper so they move
        // together while scrolling.
        scrollHelper.addScrollView(playerWrapper);
        scrollHelper.addScrollView(findViewById(R.id.video_root_layout_bg));
        // 高度动画
        playerScrollAnimator = new ScrollAnimManager.ScrollAnimator(DeviceUtils.dpToPx(200), DeviceUtils.dpToPx(400)) {
            // Captures the player's LayoutParams once, so setValue changes the same object in
            // place and only needs requestLayout to apply the new height.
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
        // The player animator gets priority 1 and the series animator gets priority 2 in
        // addSeriesScrollAnimator.
        playerScrollAnimator.setPriority(1);
        scrollHelper.addAnimator(playerScrollAnimator);
        dragAnimLayout.setOnDragOffsetChangeListener(new DragAnimLayout.OnDragOffsetChangeListener() {
            @Override
            public void onDragOffset(float offset) {
                // The scroller intercepts touches only while the drag offset is exactly 0; any
                // drag offset leaves the touches to the drag layout.
                if (offset == 0) {
                    scrollerLayout.setShoudIntercept(true);
                } else {
                    scrollerLayout.setShoudIntercept(false);
                }
            }
        });
        seriesVideoView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Waits for a layout pass where the series view has a height and the collapse
                // layout's first value is below its second, then adds the series animator and
                // removes this listener so the setup runs once; until then any registered series
                // animator is removed.
                int[] arr = collapseLayout.getMaxMinYValue();
                if ((bottom - top) > 0 && arr[0] < arr[1]) {
                    seriesLayoutReady = true;
                    addSeriesScrollAnimator();
                    seriesVideoView.removeOnLayoutChangeListener(this);
                } else {
                    scrollHelper.removeAnimator(seriesScrollAnimator);
                }
            }
        });
    }

    private void addSeriesScrollAnimator() {
        // Doing nothing before seriesLayoutReady keeps showSeriesView from adding an animator
        // whose range was taken from an unmeasured layout.
        if (!seriesLayoutReady) {
            return;
        }
        if (seriesScrollAnimator == null) {
            // The range is read only when the animator is first built, so later changes in the
            // collapse layout's values do not reach this instance.
            int[] arr = collapseLayout.getMaxMinYValue();
            seriesScrollAnimator = new ScrollAnimManager.ScrollAnimator(arr[0], arr[1]) {
                @Override
                public float getValue() {
                    return collapseLayout.getContentY();
                }

                @Override
                public void setValue(float value) {
                    collapseLayout.setContentY(value);
                }

                @Override
                protected void onScrollStateChanged(int animateAction) {
                    super.onScrollStateChanged(animateAction);
                    // snap to the nearer end once scrolling stops
                    if (animateAction == 0) {
                        // For example, with min 0 and max 300 the midpoint is 150; stopping at 200
                        // animates to 300 over 200ms, while stopping at 150 or below animates to
                        // 0.
                        float middleY = getMin() + (getMax() - getMin()) / 2f;
                        if (getValue() > middleY) {
                            animateTo(getMax(), 200);
                        } else {
                            animateTo(getMin(), 200);
                        }
                    }
                }
            };
            seriesScrollAnimator.setPriority(2);
        }

        // showSeriesView and the layout listener can both call this method, and the contains check
        // stops the same animator from being registered twice.
        if (!scrollHelper.getAnimators().contains(seriesScrollAnimator)) {
            scrollHelper.addAnimator(seriesScrollAnimator);
        }
    }

    protected void initSeriesView() {
        // Each call builds a new presenter, so a rerun from syncPlaylistState replaces
        // seriesHelper and the view's agent while keeping one collapse listener.
        seriesHelper = new SeriesPresenter(this, seriesVideoView, arguments) {
            @Override
            public void showView(boolean show) {
                if (show) {
                    showSeriesView();
                } else {
                    hideSeriesView();
                }
            }
        };
        seriesVideoView.setCollapseParent(collapseLayout);
        seriesVideoView.setAgent(new SeriesVideoView.SeriesAgent() {
            @Override
            public void onItemSelected(int position, VideoInfo targetInfo) {
                // Position 1 tells onRefreshEvent that the video was picked from the series list,
                // so it keeps the series view shown and selects the item.
                MainThreadBus.getInstance().post(new VideoSelectedEvent(targetInfo, 1));
            }

            @Override
            public void onSortClicked() {
                // Sort taps are ignored while a series load is running, so the order cannot flip
                // mid-load.
                if (seriesHelper.isLoading()) {
                    return;
                }
                seriesHelper.setAscending(!seriesHelper.isAscending());
                arguments.remove("media_id");
                arguments.remove("mid");
                if (arguments.containsKey("playlist_id")) {
                    seriesHelper.loadSeries(true);
                }
            }
        });

        if (collapseScrollListenerAdded) {
            return;
        }
        collapseScrollListenerAdded = true;
        collapseLayout.addScrollListener(new CollapsibleParent.OnCollapseScrollListener() {
            @Override
            public void onScrolled(boolean isScrollToMaxY, float maxScrollY) {
                // Turns the series animator on or off from how far the collapse layout has
                // scrolled: with collapseHeight 400, maxScrollY 0 gives 0 and deactivates it, 400
                // gives 1 and activates it, and values in between leave it as it was.
                int collapseHeight = collapseLayout.getCollapseHeight();
                if (collapseHeight > 0) {
                    float scale = Math.abs(maxScrollY / collapseHeight);
                    if (scale <= 0.001f) {
                        seriesScrollAnimator.setActive(false);
                    } else if (scale >= 0.999f) {
                        seriesScrollAnimator.setActive(true);
                    }
                }
            }
        });
    }

    /**
     * Applies a quality_index argument by comparing it with the stored quality for the current
     * network type (Wi-Fi or not) and saving it when it differs and is not negative.
     */
    private void applyQualityIndex() {
        if (arguments == null) {
            return;
        }
        String index = arguments.getString("quality_index");
        LogUtils.log("qualityIndex", "quality_index:" + index);
        if (TextUtils.isEmpty(index)) {
            return;
        }
        try {
            // The stored value is read before parsing, so qualityIndex holds it even when the
            // argument turns out to be invalid; a non-numeric argument throws
            // NumberFormatException, which is swallowed.
            qualityIndex = PlayParamsHelper.getSelectedQuality(NetUtils.isWifiConnected(BaseApp.getApp()));
            int newIndex = Integer.parseInt(index);
            if (qualityIndex == newIndex) {
                return;
            }
            // For example, stored 1 and argument "3" saves 3 and sets qualityOverridden, so
            // onDestroyView writes 1 back; a negative argument saves nothing and leaves the
            // argument in place.
            if (newIndex >= 0) {
                PlayParamsHelper.saveSelectedQuality(NetUtils.isWifiConnected(BaseApp.getApp()), newIndex);
                qualityOverridden = true;
                // Removing the argument keeps a later onPageRefreshed from applying the same value
                // again.
                arguments.remove("quality_index");
            }
        } catch (Exception ignored) {
        }
    }

    public void showLoading() {
        // ViewStub.inflate works only once, so the views are inflated on the first call and reused
        // afterwards.
        if (loadingView == null) {
            loadingView = loadingStub.inflate();
            loadingProgress = loadingView.findViewById(com.weibo.planetvideo.video.R.id.detail_loading_progress);
            loadingErrorView = loadingView.findViewById(com.weibo.planetvideo.video.R.id.loadingInfoErrorLayout);
            // Retry reruns the same loader, which calls showLoading again through the callback.
            loadingErrorView.setOnClickListener(v -> onRetryClick(v));
        }
        loadingProgress.setVisibility(View.VISIBLE);
        loadingErrorView.setVisibility(View.GONE);
    }

    private void onRetryClick(View v) {
        videoInfoLoader.load();
    }

    public void showError(Exception e) {
        // Inflates the loading views first if loading was never shown, so the error can appear on
        // its own.
        if (loadingProgress == null) {
            showLoading();
        }
        loadingProgress.setVisibility(View.GONE);
        TextView tv = loadingErrorView.findViewById(com.weibo.planetvideo.video.R.id.show_text);
        // Clearing the text first means a stale message never remains; a non-null exception with a
        // null message leaves the text empty rather than falling back.
        tv.setText(null);
        if (e != null) {
            tv.setText(e.getMessage());
        } else {
            tv.setText("服务器开小差了");
        }
        loadingErrorView.setVisibility(View.VISIBLE);
    }

    public void showVideoDetail() {
        // Does nothing until a loader or request has stored videoInfo.
        if (videoInfo == null) {
            return;
        }
        bindPlayerInfo();
        updateCoverQuality();

        // The bottom fragment is built once and added again only when it is not currently
        // attached.
        if (bottomFragment == null || !bottomFragment.isAdded()) {
            addBottomFragment();
        }
        // Sizes the player from AppHelper's height for this video, which also sets the player
        // animator's range.
        setPlayerHeight(AppHelper.getVideoHeight(getActivity(), videoInfo));
    }

    private void addBottomFragment() {
        // The bottom arguments are built only on first creation; bottom_bundle is merged in and
        // then removed so it is applied once.
        if (bottomFragment == null) {
            Bundle arguments = VideoDetailContainerFragment.buildArguments(videoInfo);
            arguments.putSerializable("key_statisticsInfo", getLastStatisticsInfo());
            Bundle detailBundle = this.arguments.getBundle("bottom_bundle");
            if (detailBundle != null) {
                arguments.putAll(detailBundle);
                this.arguments.remove("bottom_bundle");
            }
            bottomFragment = VideoDetailContainerFragment.newInstance(arguments);
            bottomFragment.setVideoView(scrollHelper);
        }
        // commitAllowingStateLoss lets the replace go through even after the host's state was
        // saved, where commit would throw.
        getFragment().getChildFragmentManager().beginTransaction().replace(R.id.detail_bottom_intro, bottomFragment, "VideoYoutubeBottomFragment").commitAllowingStateLoss();
    }

    /**
     * show 二级评论界面
     */
    private void showCommentDetail(Comment comment) {
        if (comment == null) {
            return;
        }
        // If a second-level comment page is already shown, nothing is added, so two comment pages
        // never stack.
        BasePageFragment commentFragment = (BasePageFragment) FragmentFinder.findFragment(getFragment().getChildFragmentManager(), SecCommentFragment.class);

        if (commentFragment != null) {
            return;
        }
        commentFragment = SecCommentFragment.newInstance(videoInfo, comment);
        commentFragment.setAnimArgs(new FragmentAnimArgs(com.weibo.planetvideo.video.R.anim.vertical_anim_slide_in,
                com.weibo.planetvideo.video.R.anim.vertical_anim_fade_out, com.weibo.planetvideo.video.R.anim.vertical_anim_fade_in,
                com.weibo.planetvideo.video.R.anim.vertical_anim_slide_out));
        getFragment().addChildFragment(commentFragment, R.id.detail_bottom_intro, true);

        // Turning off interception hands touches to the comment page; popCommentFragment turns it
        // back on when the page is popped.
        scrollerLayout.setShoudIntercept(false);
    }

    private boolean popCommentFragment() {
        FragmentManager fManager = getFragment().getChildFragmentManager();
        // Returns false when the child back stack is empty, so onBackPressed moves on to
        // minimizing the player.
        if (fManager.getBackStackEntryCount() <= 0) {
            return false;
        }
        getFragment().popChildFragment();
        scrollerLayout.setShoudIntercept(true);
        return true;
    }

    // GetVideoInfo方法
    private final VideoDetailLoader.DetailCallback videoInfoListener = new VideoDetailLoader.DetailCallback() {
        @Override
        public void showLoading() {
            VideoDetailFragment2.this.showLoading();
        }

        @Override
        public void showVideo(VideoInfo videoInfo) {
            // A null result is ignored, so the loading view stays up.
            if (videoInfo == null) {
                return;
            }
            // The playlist id is copied from the arguments onto each newly stored video, as in
            // updateVideo and applyVideoInfo.
            VideoDetailFragment2.this.videoInfo = videoInfo;
            VideoDetailFragment2.this.videoInfo.setPlaylistId(
                    BundleUtils.getLong(arguments, "playlist_id"));

            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }

            showVideoDetail();
            logDetailExposure();
        }

        @Override
        public void updateVideo(VideoInfo videoInfo) {
            // An update is applied only when the page is attached and the update is for the video
            // already shown; a late response for a different media id is dropped.
            if (VideoDetailFragment2.this.videoInfo == null || !getFragment().isAdded() || VideoDetailFragment2.this.videoInfo.getMediaId() != videoInfo.getMediaId()) {
                return;
            }
            VideoDetailFragment2.this.videoInfo = videoInfo;
            bindPlayerInfo();
            VideoDetailFragment2.this.videoInfo
                    .setPlaylistId(BundleUtils.getLong(arguments, "playlist_id"));
            if (playerWrapper != null) {
                playerWrapper.updateVideoInfo(VideoDetailFragment2.this.videoInfo);
            }
            // The bottom refresh is deferred through doInitHeavyRendering instead of running
            // immediately.
            doInitHeavyRendering(() -> refreshBottom());
        }

        private void refreshBottom() {
            if (!checkState()) {
                return;
            }
            Bundle arguments = VideoDetailContainerFragment.buildArguments(VideoDetailFragment2.this.videoInfo);
            // Sends refresh command 2, while refreshBottomFragment sends 0 for a full refresh
            // after a video switch.
            arguments.putInt("refresh_command", 2);
            bottomFragment.refreshPage(arguments);
        }

        @Override
        public void showEmpty() {
            // An empty result is shown as the error view with the fallback text, since the
            // exception is null.
            VideoDetailFragment2.this.showError(null);
        }

        @Override
        public void showError(Exception e) {
            VideoDetailFragment2.this.showError(e);
        }

        @Override
        public void finishLoading() {
            // Applies the play_mode and screen_cast arguments once loading finishes, without
            // syncing the playlist.
            handlePlayMode(false);
        }
    };

    private void bindPlayerInfo() {
        playerWrapper.loadVideo(videoInfo);
    }

    private void logDetailExposure() {
        if (videoInfo == null) {
            return;
        }
        String action_log = videoInfo.getAction_log();
        JSONObject jsonObject = new JSONObject();

        // A malformed action_log only prints the stack trace and leaves jsonObject as the empty
        // object created above, so the exposure log is still sent with act_code alone.
        if (!TextUtils.isEmpty(action_log)) {
            try {
                jsonObject = new JSONObject(action_log);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        BundleUtil.putJsonValue(jsonObject, "act_code", "4819");

        ActLog log = new ActLog(jsonObject);
        LogSender.send(log, this);
    }

    private void updateMiniPlayerBottom() {
        // 50dp converted to pixels with the display density; for example, a density of 3 gives
        // 150px.
        int miniPlayerBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dragAnimLayout.getContext().getResources().getDisplayMetrics());
        FragmentManager manager = getActivity().getSupportFragmentManager();
        boolean showContentBottom = false;
        // Walks the activity's fragments from the top down, skipping anything that is not a
        // BasePageFragment and any video detail page, and stops at the first other page; the
        // bottom inset is reserved only when that page is a ContentFragment.
        for (int i = manager.getFragments().size() - 1; i >= 0; i--) {
            Fragment fragment = manager.getFragments().get(i);
            if (fragment instanceof BasePageFragment) {
                if (!TextUtils.equals(((BasePageFragment) fragment).getPageType(), "video_detail")) {
                    if (fragment instanceof ContentFragment) {
                        showContentBottom = true;
                    }
                    break;
                }
            }
        }

        // For example, a stack of a ContentFragment under this page gives a 50dp inset and
        // miniPlayerBottomShown false, while a stack with no other page gives an inset of 0 and
        // true.
        if (showContentBottom) {
            miniPlayerBottomShown = false;
            dragAnimLayout.setMiniPlayerBottom(miniPlayerBottom);
        } else {
            miniPlayerBottomShown = true;
            dragAnimLayout.setMiniPlayerBottom(0);
        }
    }

    @Subscribe
    public void onOpenSecCommentDetailEvent(final CommentEvent event) {
        if (!checkState()) {
            return;
        }
        // When the player animator has a real range, the comment opens only after the player has
        // collapsed to its minimum; otherwise an expanded collapsible series list is collapsed
        // first, and only when neither applies does the comment open at once.
        ScrollAnimManager.ScrollAnimator animator = playerScrollAnimator;
        float minY = animator.getMin();
        float maxY = animator.getMax();
        if (maxY > minY) {
            collapsePlayerThen(new Runnable() {
                @Override
                public void run() {
                    showCommentDetail(event.getComment());
                }
            });
        } else {
            if (seriesVideoView.isCollapsible() && !collapseLayout.isCollapsed()) {
                collapseSeriesThen(new Runnable() {
                    @Override
                    public void run() {
                        showCommentDetail(event.getComment());
                    }
                });

            } else {
                showCommentDetail(event.getComment());
            }
        }
    }

    public boolean minimizePlayer() {
        if (playerWrapper != null) {
            playerWrapper.dismissControls();
        }
        // Returns false when the drag layout already reports status 1, so the caller can handle
        // the back press itself.
        boolean canvasCoordinate = dragAnimLayout.getStatus() == 1;

        if (canvasCoordinate) {
            return false;
        }
        // While the loading view is visible there is no video to shrink, so the detail page is
        // closed instead.
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            PageNavigator.closeVideoDetail(); // 释放页面
            PageNavigator.switchPage(null);
            return true;
        }

        if (playerWrapper != null) {
            playerWrapper.stopDragging();
        }
        dragAnimLayout.collapse();
        return true;
    }

    public boolean maximizePlayer() {
        if (playerWrapper != null) {
            playerWrapper.dismissControls();
        }
        // Mirrors minimizePlayer: returns false when the status is already 0 and closes the page
        // while loading is visible.
        boolean canvasCoordinate = dragAnimLayout.getStatus() == 0;
        if (canvasCoordinate) {
            return false;
        }
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            PageNavigator.closeVideoDetail(); // 释放页面
            PageNavigator.switchPage(null);
            return true;
        }

        if (playerWrapper != null) {
            playerWrapper.cancelDragging();
        }
        dragAnimLayout.expand();
        return true;
    }

    /**
     * 进入全屏(横屏)
     */
    public void enterFullScreen() {
        // The player's controller moves the playing view into the window's full-screen container.
        MainThreadBus.getInstance().post(new MediaControllerView.FullScreenEvent().setFullScreen(true));
        YoutubePlayManager.getInstance().setFullscreen(true);
        if (playerWrapper != null) {
            playerWrapper.resumePlayerView();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back handling goes in order: leave it to the host when detached or at status 1, then
        // hide the controls, then pop a comment page, and last minimize the player.
        if (!checkState()) {
            return false;
        }
        if (dragAnimLayout.getStatus() == 1) {
            return false;
        }
        if (playerWrapper.dismissControls()) {
            return true;
        }
        if (popCommentFragment()) {
            return true;
        }
        return minimizePlayer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playback state is reset on each resume, auto play restarts, and a SwitchEvent(false) is
        // posted; onDestroyView posts SwitchEvent(true).
        playerWrapper.resetPlayback(false);

        autoPlayController.start();
        MainThreadBus.getInstance().post(new SwitchEvent(false));
    }

    @Override
    public void onPause() {
        super.onPause();

        playerWrapper.setPlayingState(false);
        // Danmaku drafts are saved through the bus whenever the page pauses.
        MainThreadBus.getInstance().post(new SaveDanmakuEvent());
        autoPlayController.stop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Writes back the quality read in applyQualityIndex once an argument overrode it. A saved
        // automatic quality reads as -1, and writing -1 back removes the override.
        if (qualityOverridden) {
            PlayParamsHelper.saveSelectedQuality(NetUtils.isWifiConnected(BaseApp.getApp()), qualityIndex);
        }

        if (playerWrapper != null) {
            playerWrapper.dismissControls();
        }
        playerWrapper.releasePlayer();
        // Brightness and scale ratio go back to -1, the same value used when the player is
        // minimized, before the controller detaches and the manager is unregistered.
        BrightnessHelper.setScreenBrightness(getActivity(), -1);
        YoutubePlayManager.getInstance().setScaleRatio(-1);
        autoPlayController.detach();

        PlaybackState.active = false;
        MainThreadBus.getInstance().post(new SwitchEvent(true));
        YoutubePlayManager.unregister(youtubePlayManager);
        youtubePlayManager = null;
    }

    public VideoInfo getVideoInfo() {
        return videoInfo;
    }

    // 重新加载视频
    public void reloadVideo() {
        playerWrapper.setPlayingState(true);
        String mediaId = arguments.getString("media_id");
        // Auto play is off when the media id is already in the series list and on otherwise.
        if (seriesVideoView.indexOfMediaId(mediaId) > -1) {
            playerWrapper.setAutoPlay(false);
        } else {
            playerWrapper.setAutoPlay(true);
        }
        // Loads by media_id when present and otherwise from a serialized video_info argument; with
        // neither, nothing is requested.
        if (!TextUtils.isEmpty(mediaId)) {
            loadVideoDetail(mediaId, null);
        } else {
            VideoInfo info = (VideoInfo) arguments.getSerializable("video_info");
            if (info != null) {
                requestDetail(info);
            }
        }
        syncPlaylistState();
        maximizePlayer();
        // videoInfo here is still the value from before the new request unless a response has
        // already replaced it.
        setPlayerHeight(AppHelper.getVideoHeight(getActivity(), videoInfo));
    }

    private void syncPlaylistState() {
        String mediaId = arguments.getString("media_id");
        String playlistIdStr = arguments.getString("playlist_id");
        // Without a playlist_id the series list is hidden and nothing is synced.
        if (TextUtils.isEmpty(playlistIdStr)) {
            hideSeriesView();
            return;
        }
        String currentId = seriesVideoView.getCurrrentPlayListId();
        int state = BundleUtils.getInt(arguments, "order_type");
        boolean latest = seriesHelper.isAscending();
        // An order_type of 2 means descending; any other value, including an absent one, means
        // ascending.
        boolean ascending = (state == 2 ? false : true);
        // A change of sort order rebuilds the presenter and reloads the series.
        if (ascending != latest) {
            seriesHelper.setAscending(ascending);
            hideSeriesView();
            initSeriesView();
            seriesHelper.loadSeries(false);
        } else {
            // The list is kept and only the selection moves when it is visible, shows the same
            // playlist and already contains the media; any other case rebuilds it and reloads.
            if (seriesVideoView.getVisibility() == View.VISIBLE && TextUtils.equals(currentId, playlistIdStr) && seriesVideoView.indexOfMediaId(mediaId) > -1) {
                seriesVideoView.selectByMediaId(Long.parseLong(mediaId));
            } else {
                hideSeriesView();
                initSeriesView();
                seriesHelper.loadSeries(false);
            }
        }
    }

    private void showSeriesView() {
        // The visibility guards in showSeriesView and hideSeriesView keep adding and removing the
        // series animator paired with showing and hiding the list.
        if (seriesVideoView.getVisibility() != View.VISIBLE) {
            seriesVideoView.setVisibility(View.VISIBLE);
            addSeriesScrollAnimator();
        }
    }

    private void hideSeriesView() {
        if (seriesVideoView.getVisibility() != View.GONE) {
            seriesVideoView.setVisibility(View.GONE);
            if (seriesScrollAnimator != null && scrollHelper.getAnimators().contains(seriesScrollAnimator)) {
                scrollHelper.removeAnimator(seriesScrollAnimator);
            }
        }
    }

    private void setPlayerHeight(int videoHeight) {
        // While scrolling is disabled the player height and animator range are left as they are.
        if (!scrollerLayout.isScrollEnabled()) {
            return;
        }
        // The reference height is AppHelper's video height for no video.
        int statusBarHeight = AppHelper.getVideoHeight((Activity) getActivity(), null);
        // For example, a reference of 600 and a video height of 900 activates the animator with
        // range 600 to 900, so scrolling can shrink the player to 600; a video height of 500
        // deactivates it and leaves max below min, which the collapse checks treat as nothing to
        // collapse.
        heightExceedsScreen = videoHeight > statusBarHeight;
        playerWrapper.getLayoutParams().height = videoHeight;
        playerWrapper.requestLayout();
        // 先将高度设置好，再刷新动画
        playerScrollAnimator.setActive(heightExceedsScreen);
        playerScrollAnimator.setRange(statusBarHeight, videoHeight);
    }

    @Override
    public void onPageRefreshed(Bundle extras) {
        super.onPageRefreshed(extras);
        // A refreshed page may bring a new quality_index argument, so it is applied again.
        applyQualityIndex();
    }

    public boolean handlePlayMode(boolean loadPlaylist) {
        // Returns false only when there are no arguments, otherwise true.
        if (arguments == null) {
            return false;
        }
        String playMode = arguments.getString("play_mode");
        // play_mode is applied once and removed: fullscreen enters full screen, mini minimizes and
        // reports status 1, normal maximizes and reports status 0; unknown values are only
        // removed.
        if (!TextUtils.isEmpty(playMode)) {
            if ("fullscreen".equals(playMode)) {
                enterFullScreen();
            } else if ("mini".equals(playMode)) {
                minimizePlayer();
                dragStatusListener.onStatusChanged(1);
            } else if ("normal".equals(playMode)) {
                maximizePlayer();
                dragStatusListener.onStatusChanged(0);
            }
            arguments.remove("play_mode");
        } else {
            // With no play_mode, a page at status 1 reports status 0, but the player is actually
            // expanded only when loadPlaylist is true.
            if (dragAnimLayout.getStatus() == 1) {
                if (loadPlaylist) {
                    maximizePlayer();
                }
                dragStatusListener.onStatusChanged(0);
            }
        }
        String screen_cast = arguments.getString("screen_cast");
        // A screen_cast value of "1" pauses the player view and is consumed so it applies once.
        if (playerWrapper != null && "1".equals(screen_cast)) {
            playerWrapper.pausePlayerView();
            arguments.remove("screen_cast");
        }
        if (loadPlaylist) {
            syncPlaylistState();
        }
        return true;
    }

    @Subscribe
    public void onVideoUpandDownEvent(final ToggleState event) {
        LogUtils.log("cscscs", event.enabled);
        // A non-animated toggle is ignored while the drag layout reports status 0.
        if (!event.animated && dragAnimLayout.getStatus() == 0) {
            return;
        }
        getRoot().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs after 333ms and shifts the drag ranges by the 50dp inset only when the
                // inset state changes; for example, with a 150px inset, a drag range of 1000 and
                // miniPlayerBottomShown true, disabling gives 850 and false, and enabling later
                // restores 1000 and true.
                int miniPlayerBottom = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, dragAnimLayout.getContext().getResources().getDisplayMetrics());

                if (event.enabled) {
                    miniPlayerBottomLine.setVisibility(View.GONE);
                } else {
                    miniPlayerBottomLine.setVisibility(View.VISIBLE);
                }
                if (!event.enabled) {
                    if (miniPlayerBottomShown) {
                        dragAnimLayout.setMiniPlayerBottom(miniPlayerBottom);
                        dragAnimLayout.setDragRange(dragAnimLayout.getDragRange() - miniPlayerBottom);
                        dragAnimLayout.setDragRangeB(dragAnimLayout.getDragRangeB() - miniPlayerBottom);
                        miniPlayerBottomShown = false;
                    } else {
                        // When the state already matches, the ranges are set to their current
                        // values, so repeated toggles never shift them twice.
                        dragAnimLayout.setDragRange(dragAnimLayout.getDragRange());
                        dragAnimLayout.setDragRangeB(dragAnimLayout.getDragRangeB());
                    }
                    dragAnimLayout.collapse();
                    dragAnimLayout.requestLayout();
                } else {
                    if (!miniPlayerBottomShown) {
                        dragAnimLayout.setMiniPlayerBottom(0);
                        dragAnimLayout.setDragRange(dragAnimLayout.getDragRange() + miniPlayerBottom);
                        dragAnimLayout.setDragRangeB(dragAnimLayout.getDragRangeB() + miniPlayerBottom);
                        miniPlayerBottomShown = true;
                    } else {
                        dragAnimLayout.setDragRange(dragAnimLayout.getDragRange());
                        dragAnimLayout.setDragRangeB(dragAnimLayout.getDragRangeB());
                    }
                    dragAnimLayout.collapse();
                    dragAnimLayout.requestLayout();
                }
            }
        }, 333);
    }

    @Subscribe
    public void onPlaylistUpdate(PlaylistData data) {
        // Series results posted on the bus are passed to the player.
        playerWrapper.onSeriesResult(data);
    }

    @Subscribe
    public void onLocalVideoPlayEvent(ResetEvent resetEvent) {
        // A ResetEvent deactivates this page's player.
        playerWrapper.setPlayerActive(false);
    }

    @Subscribe
    public void onRefreshEvent(VideoSelectedEvent event) {
        if (event.getVideo() == null) {
            return;
        }
        // Position 1 is a selection from the series list; any other position drops playlist_id and
        // hides the list, which later playlist syncs read as having no playlist.
        if (event.getPosition() == 1) {
            showSeriesView();
            seriesVideoView.selectByMediaId(event.getVideo().getMediaId());
        } else {
            arguments.remove("playlist_id");
            hideSeriesView();
        }
        // videoInfo is replaced before the request, so the intro and player height below already
        // use the selected video.
        videoInfo = event.getVideo();
        requestDetail(videoInfo);

        if (!checkState()) {
            return;
        }
        // Only the first VideoDetailContainerFragment among the children gets the new intro info.
        for (Fragment fragment : getFragment().getChildFragmentManager().getFragments()) {
            if (fragment instanceof VideoDetailContainerFragment) {
                ((VideoDetailContainerFragment) fragment).updateIntroInfo(videoInfo);
                break;
            }
        }
        setPlayerHeight(AppHelper.getVideoHeight(getActivity(), videoInfo));
    }

    private void refreshBottomFragment() {
        if (!checkState()) {
            return;
        }
        // Resets the auto-next state, shows the current video, and applies play_mode before
        // refreshing the bottom fragment.
        AutoNextState.resetAutoPlayNextState();

        showVideoDetail();
        handlePlayMode(false);
        // handlePlayMode can reach minimizePlayer, which may close the page, so the state is
        // checked again before touching fragments.
        if (!checkState()) {
            return;
        }
        popCommentFragment();
        Bundle arguments = VideoDetailContainerFragment.buildArguments(videoInfo);
        Bundle arguments2 = this.arguments.getBundle("bottom_bundle");
        if (arguments2 != null) {
            arguments.putAll(arguments2);
            this.arguments.remove("bottom_bundle");
        }
        arguments.putInt("refresh_command", 0);
        // Refresh command 0, with bottom_bundle merged in and removed once; any open comment page
        // is popped first.
        bottomFragment.refreshPage(arguments);
    }

    private void updateCoverQuality() {
        if (videoInfo == null) {
            return;
        }

        CoverTag tag = videoInfo.getCoverTag();
        if (tag != null) {
            // The player is made visible only when the cover tag is shown and its display value
            // equals 2160; a tag that fails either test hides it, and a missing tag leaves
            // visibility unchanged.
            if (tag.isShown() && tag.getDisplayuality() == 2160) {
                playerWrapper.setPlayerVisible(true);
            } else {
                playerWrapper.setPlayerVisible(false);
            }
        }
    }

    private void requestDetail(VideoInfo info) {
        final String mMid = info.getMediaId() + "";
        String extJson = null;
        if (info != null && !TextUtils.isEmpty(info.getAction_log())) {
            try {
                // ext is taken from the action log's JSON; any failure while reading it leaves
                // extJson null.
                extJson = info.getAction_logJson().getString("ext");
            } catch (Exception e) {
            }
        }
        loadVideoDetail(mMid, extJson);
    }

    private void loadVideoDetail(String mId, String extJson) {
        IRequestService requestService = getAppService(IRequestService.class);
        RequestParam.Builder builder = new RequestParam.Builder(this);
        // GET request to api/video/show_detail with the ext and media_id query parameters.
        builder.setShortUrl("api/video/show_detail");
        builder.addGetParam("ext", extJson);
        builder.addGetParam("media_id", mId);
        builder.setRequestType(IRequestParam.RequestType.GET);

        requestService.request(
                builder.build(), new MTarget<VideoInfo>() {
                    @Override
                    public void onRequestSuccess(VideoInfo result) {
                        applyVideoInfo(result);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        // On failure the bottom fragment is still refreshed, using the video info
                        // already held.
                        refreshBottomFragment();
                    }

                    public void applyVideoInfo(VideoInfo info) {
                        // A null result is ignored, so neither the bottom fragment nor the log is
                        // refreshed.
                        if (info == null) {
                            return;
                        }
                        VideoDetailFragment2.this.videoInfo = info;
                        VideoDetailFragment2.this.videoInfo
                                .setPlaylistId(BundleUtils.getLong(arguments, "playlist_id"));

                        // Statistics from this page are appended to the new video before the
                        // bottom fragment refreshes and the exposure log is sent.
                        PlaybackUtils.appendStatistics(VideoDetailFragment2.this.videoInfo, VideoDetailFragment2.this);

                        refreshBottomFragment();
                        logDetailExposure();
                    }
                });
    }

    @Subscribe
    public void attemptToAutoNext(PlaceholderEvent event) {
        // An auto-next placeholder event hides the player view.
        playerWrapper.hidePlayerView();
    }

    @Override
    protected boolean isBackgroundRunning() {
        return BackgroundPlayManager.isEnabled();
    }

    public void dismissMiniPlayerBottom() {
        if (playerWrapper != null) {
            playerWrapper.dismissControls();
        }
        onVideoUpandDownEvent(new ToggleState(true));
    }

    @Subscribe
    public void changeScrollState(DelayedAction event) {
        ScrollAnimManager.ScrollAnimator animator = playerScrollAnimator;
        float minY = animator.getMin();
        float maxY = animator.getMax();

        // delayMillis selects the mode: 0 collapses the player, or else an expanded collapsible
        // series list; 1 expands the player; 3 resizes for the current video and 4 for no video;
        // in the two animated cases the action waits for the animation to end.
        if (event.delayMillis == 0) {
            if (maxY > minY) {
                collapsePlayerThen(event.action);
                return;
            } else {
                if (seriesVideoView.isCollapsible() && !collapseLayout.isCollapsed()) {
                    collapseSeriesThen(event.action);
                    return;
                }
            }
        } else if (event.delayMillis == 1) {
            if (maxY > minY) {
                expandPlayerThen(event.action);
                return;
            }
        } else if (event.delayMillis == 3) {
            setPlayerHeight(AppHelper.getVideoHeight(getActivity(), videoInfo));
        } else if (event.delayMillis == 4) {
            setPlayerHeight(AppHelper.getVideoHeight((Activity) getActivity(), null));
        }

        // In every other case the action runs immediately.
        if (event.action != null) {
            event.action.run();
        }
    }

    private void collapsePlayerThen(final Runnable action) {
        if (playerScrollAnimator != null) {
            if (action != null) {
                // The listener is one-shot: it runs the action when the minimum is reached and
                // then clears itself.
                playerScrollAnimator.setListener(new ScrollAnimManager.ScrollAnimator.ScrollAnimatorListener() {
                    @Override
                    public void onMaxReached() {

                    }

                    @Override
                    public void onMinReached() {
                        action.run();
                        playerScrollAnimator.setListener(null);
                    }
                });
            }
            playerScrollAnimator.animateTo(playerScrollAnimator.getMin(), 200);
        }
        if (seriesVideoView != null) {
            // The series list collapses alongside the player, but the action waits only on the
            // player animator.
            if (seriesVideoView.getVisibility() != View.GONE && seriesScrollAnimator != null) {
                seriesScrollAnimator.animateTo(seriesScrollAnimator.getMin(), 200);
            }
        }
    }

    private void expandPlayerThen(final Runnable action) {
        if (playerScrollAnimator != null) {
            if (action != null) {
                ScrollAnimManager.ScrollAnimator.ScrollAnimatorListener listener = new ScrollAnimManager.ScrollAnimator.ScrollAnimatorListener() {
                    @Override
                    public void onMaxReached() {
                        action.run();
                        playerScrollAnimator.setListener(null);
                    }

                    @Override
                    public void onMinReached() {

                    }
                };
                // The listener and the animation are both set only while scrolling is enabled.
                if (scrollerLayout.isScrollEnabled()) {
                    playerScrollAnimator.setListener(listener);
                }
            }
            if (scrollerLayout.isScrollEnabled()) {
                playerScrollAnimator.animateTo(playerScrollAnimator.getMax(), 200);
            }
        }
    }

    private void collapseSeriesThen(final Runnable action) {
        if (seriesScrollAnimator != null) {
            if (action != null) {
                // Same one-shot pattern as collapsePlayerThen, on the series animator.
                seriesScrollAnimator.setListener(new ScrollAnimManager.ScrollAnimator.ScrollAnimatorListener() {
                    @Override
                    public void onMaxReached() {

                    }

                    @Override
                    public void onMinReached() {
                        action.run();
                        seriesScrollAnimator.setListener(null);
                    }
                });
            }
            seriesScrollAnimator.animateTo(seriesScrollAnimator.getMin(), 200);
        }
    }

    private final DragAnimLayout.OnStatusChangeListener dragStatusListener = new DragAnimLayout.OnStatusChangeListener() {

        // A drag reports status 3 repeatedly; this flag makes startDragging run once per drag and
        // is cleared by any settled status.
        boolean draggingFlag;

        @Override
        public void onStatusChanged(int status) {
            // Status 2 hides the drag layout and releases the player.
            if (status == 2) {
                draggingFlag = false;
                dragAnimLayout.setVisibility(View.GONE);
                playerWrapper.releasePlayer();
                MainThreadBus.getInstance().post(new SwitchState(false));
            } else if (status == 0) {
                draggingFlag = false;
                MainThreadBus.getInstance().post(new SwitchState(false));

                playerWrapper.cancelDragging();
                // Status 0 restores the brightness from the manager's stored scale ratio, and
                // status 1 resets it to -1; only status 1 posts SwitchState(true).
                float ratio = YoutubePlayManager.getInstance().getScaleRatio();
                BrightnessHelper.setScreenBrightness(getActivity(), ratio);
            } else if (status == 1) {
                draggingFlag = false;
                MainThreadBus.getInstance().post(new SwitchState(true));

                playerWrapper.stopDragging();
                BrightnessHelper.setScreenBrightness(getActivity(), -1);
            } else if (status == 3) {
                if (!draggingFlag) {
                    MainThreadBus.getInstance().post(new SwitchState(false));
                    playerWrapper.startDragging();
                }
                draggingFlag = true;
            }
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.video_youtube_layout;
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
    public String getFid() {
        return "video_detail_v1";
    }

    @Override
    public String getUICode() {
        return "30000479";
    }
}
