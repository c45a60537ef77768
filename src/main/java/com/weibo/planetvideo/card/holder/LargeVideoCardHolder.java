/*
 * Binds one large-video feed card to a row with a header (avatar, name, meta line, tag), an inline
 * FeedPlayerView with an external seek bar, and like, comment and share buttons. The videoInfo
 * field holds the like state. The like button, the player's like callback and CacheEventDispatcher
 * events each update its attitude flag and count, then redraw the icon and text. bindData must run
 * before the click handlers and dialog builders, because it sets videoInfo and the lazily made
 * inflater. bindData also registers the holder as a cache listener, and release removes it. The
 * "more" button opens a share panel with extra ShareMenuItem actions; the ActionDialog builders
 * are used only when showActionSheet gets false.
 */
package com.weibo.planetvideo.card.holder;

import android.animation.Animator;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.sina.weibo.player.core.VideoPlayer;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.account.util.LoginAwareClickListener;
import com.weibo.planetvideo.cache.CacheEventDispatcher;
import com.weibo.planetvideo.cache.CacheListener;
import com.weibo.planetvideo.card.actions.CardActionHelper;
import com.weibo.planetvideo.card.model.LargeVideoInfoCard;
import com.weibo.planetvideo.card.model.style.LargeVideoInfoCardStyle;
import com.weibo.planetvideo.download.DownloadHelper;
import com.weibo.planetvideo.feed.model.feedrecommend.ForbidInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoTag;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.DefaultStatisticsContext;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.event.ForegroundEvent;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.share.ShareMenuItem;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.MediaApi;
import com.weibo.planetvideo.framework.utils.ToastUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.adapter.AdapterManager;
import com.weibo.planetvideo.utils.SpamReportHelper;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.dialog.ActionDialog;
import com.weibo.planetvideo.utils.share.ShareLauncher;
import com.weibo.planetvideo.utils.share.action.AbstractShareAction;
import com.weibo.planetvideo.utils.share.content.VideoShareContent;
import com.weibo.planetvideo.video.playback2.BackgroundPlayManager;
import com.weibo.planetvideo.video.mediaplayer.FeedPlayerView;
import com.weibo.planetvideo.video.mediaplayer.controller.MediaControllerView.FullScreenEvent;
import com.weibo.planetvideo.video.mediaplayer.controller.FeedMediaController.ProgressListener;
import com.weibo.planetvideo.video.playback.PlayerViewCallback;
import com.weibo.planetvideo.video.playback.exposure.ExposureBinder;
import com.weibo.planetvideo.widgets.ProportionFrameLayout;
import com.weibo.planetvideo.widgets.TagContainerView;

import java.util.ArrayList;
import java.util.List;

public class LargeVideoCardHolder extends BaseCardHolder implements CacheListener {

    private TextView titleView;
    private ImageView avatarView;
    private TextView nameView;
    private TextView groupText;
    private ImageView moreView;
    private TagContainerView tagContainer;
    private LinearLayout tagLayout;
    private FeedPlayerView playerView;
    private LinearLayout headerLayout;
    private CardView bodyCard;
    private ProportionFrameLayout ratioLayout;
    private SeekBar seekBar;
    private LinearLayout likeLayout, commentsLayout, shareLayout;
    private TextView likeText, commentText;
    private ImageView likeImage;
    private DownloadHelper downloadHelper;
    private LottieAnimationView likeLottie;

    /**
     * The video from the last successful bindData. toggleLike, shareVideo, the player like
     * callback and onCacheChanged all do nothing while it is null.
     */
    private VideoInfo videoInfo;
    /**
     * Created once, on the first bindData, from the statistics context's source context. The
     * ActionDialog item builders inflate with it, so they depend on an earlier bind.
     */
    private LayoutInflater inflater;
    /**
     * Created on the first progress callback. Until then the seek touch listener skips its timer
     * calls.
     */
    private Handler handler;
    /**
     * Built on the first state-1 progress callback and reused afterwards. Keeping one instance is
     * what lets removeCallbacks cancel a pending hide.
     */
    private Runnable hideControlsRunnable;

    /**
     * Field initializers have already run by the time this body runs after super(), so
     * progressCallback and seekTouchListener are non-null when they are handed to the player and
     * seek bar below.
     */
    public LargeVideoCardHolder(View view, StatisticsContext weiboContext) {
        super(view);
        this.weiboContext = weiboContext;
        titleView = view.findViewById(R.id.tv_large_video_title);
        avatarView = view.findViewById(R.id.iv_large_video_avatar);
        nameView = view.findViewById(R.id.tv_large_video_name);
        groupText = view.findViewById(R.id.tv_large_video_group_text);
        moreView = view.findViewById(R.id.iv_large_video_more);
        tagContainer = view.findViewById(R.id.ll_video_tag);
        tagLayout = view.findViewById(R.id.double_tag_layout);
        playerView = view.findViewById(R.id.feedPlayerView);
        playerView.setWeiboContext(getWeiboContext());
        playerView.setProgressCallBack(progressCallback);
        headerLayout = view.findViewById(R.id.header_view_layout);
        bodyCard = view.findViewById(R.id.body_view_layout);
        ratioLayout = view.findViewById(R.id.proportion_frame_layout);
        seekBar = view.findViewById(R.id.player_seek_bar);
        seekBar.setOnTouchListener(seekTouchListener);
        // Seek bar drags go to the player's own seek listener, so moving the bar seeks playback.
        // The touch listener set above only manages the hide timer and foreground events.
        seekBar.setOnSeekBarChangeListener(playerView.getSeekListener());
        likeLayout = view.findViewById(R.id.like_layout);
        commentsLayout = view.findViewById(R.id.comments_layout);
        shareLayout = view.findViewById(R.id.share_layout);
        likeText = view.findViewById(R.id.like_text);
        commentText = view.findViewById(R.id.comment_text);
        likeImage = view.findViewById(R.id.like_image);
        likeLayout.setOnClickListener(this::onLikeClick);
        commentsLayout.setOnClickListener(this::onCommentClick);
        shareLayout.setOnClickListener(this::onShareClick);
        // The helper wraps this player view; the download share action later opens its quality
        // selector.
        downloadHelper = new DownloadHelper(playerView);
        likeLottie = view.findViewById(R.id.like_lottie);
        // The like animation is loaded from app assets and starts hidden; showLikeAnimation
        // reveals it only while it plays.
        likeLottie.setImageAssetsFolder("lottie/like/images");
        likeLottie.setAnimation("lottie/like/data.json");
        likeLottie.setVisibility(View.GONE);
        playerView.setLikeCallback(new FeedPlayerView.LikeCallback() {
            @Override
            public void onLike() {
                if (videoInfo == null) {
                    return;
                }
                // A like from the player that arrives when the video is already liked only replays
                // the animation, so the count is not raised twice. Otherwise setLiked(true) raises
                // the count and also plays the animation.
                if (videoInfo.isAttitude()) {
                    showLikeAnimation();
                } else {
                    setLiked(true);
                }
            }
        });
        likeLottie.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the animation finishes, the overlay is hidden again, so it is only visible
                // during a run.
                likeLottie.cancelAnimation();
                likeLottie.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // A root view that implements PlayerViewCallback receives the player view once, at
        // construction.
        if (view instanceof PlayerViewCallback) {
            ((PlayerViewCallback) view).onPlayerView(playerView);
        }
    }


    private void onLikeClick(View v) {
        toggleLike();
    }


    /**
     * Opening comments also stops any like animation that is still playing on this row.
     */
    private void onCommentClick(View v) {
        openComments();
        hideLikeAnimation();
    }


    private void onShareClick(View view) {
        shareVideo();
    }


    /**
     * Flips the like state from the model's current flag. Before any bind it does nothing.
     */
    private void toggleLike() {
        if (videoInfo == null) {
            return;
        }
        if (videoInfo.isAttitude()) {
            setLiked(false);
        } else {
            setLiked(true);
        }
    }

    /**
     * Opens the video page with a nested "bottom_bundle" whose destination is "comment", plus the
     * media id as a string, so the page opens on its comment section.
     */
    private void openComments() {
        if (weiboContext == null) {
            return;
        }
        Bundle args = new Bundle();
        Bundle params = new Bundle();
        params.putString("destination", "comment");
        args.putBundle("bottom_bundle", params);
        args.putString("media_id", String.valueOf(videoInfo.getMediaId()));
        PageNavigator.openVideoPage(getWeiboContext(), args, false);
    }

    private void shareVideo() {
        if (videoInfo != null) {
            ShareLauncher.shareVideoWithActions(getWeiboContext().getSourceContext(), videoInfo, 0, null);
        }
    }

    /**
     * Updates the model and the views before the network request, and passes a null callback, so a
     * failed request does not roll the UI back. Example: a count of 9 and not liked becomes liked,
     * count 10, red icon, text formatCount(10), then requestAttitude is sent with true. Unlike
     * bindData, this always shows the number, even when it is 0.
     */
    private void setLiked(boolean isLiked) {
        if (videoInfo != null) {
            videoInfo.setAttitude(isLiked);
            if (isLiked) {
                videoInfo.setAttitudesCount(videoInfo.getAttitudesCount() + 1);
                likeImage.setImageResource(R.drawable.ic_paly_like_red);
                showLikeAnimation();
            } else {
                videoInfo.setAttitudesCount(videoInfo.getAttitudesCount() - 1);
                likeImage.setImageResource(R.drawable.ic_paly_like_deep);
            }
            likeText.setText(String.valueOf(AppHelper.formatCount(videoInfo.getAttitudesCount())));
            MediaApi.requestAttitude(getWeiboContext(), videoInfo.getMediaId(), videoInfo.isAttitude(), 1, null);
        }
    }

    /**
     * Starts only when not already running, so repeated likes do not restart the animation midway.
     */
    private void showLikeAnimation() {
        if (likeLottie != null && !likeLottie.isAnimating()) {
            likeLottie.setVisibility(View.VISIBLE);
            likeLottie.playAnimation();
        }
    }

    /**
     * Called by every navigating tap and by release, so the overlay does not stay visible on a row
     * that is left or recycled.
     */
    private void hideLikeAnimation() {
        if (likeLottie != null) {
            likeLottie.setVisibility(View.GONE);
            likeLottie.cancelAnimation();
        }
    }

    /**
     * A null card or null data returns before any view is touched, so the row keeps whatever the
     * previous bind showed. The style is applied first, then the model is stored and the views are
     * filled.
     */
    public void bindData(LargeVideoInfoCard card) {
        if (card == null || card.getData() == null) {
            return;
        }
        initBaseCardStyle(card.getCardStyle());
        applyStyle(card.getCardStyle());

        VideoInfo data = card.getData();
        videoInfo = data;
        if (inflater == null) {
            inflater = LayoutInflater.from(getWeiboContext().getSourceContext());
        }
        if (data == null) {
            itemView.setVisibility(View.GONE);
        } else {
            // Counts above zero are shown formatted. Zero or negative counts show a fixed
            // placeholder string instead.
            if (videoInfo.getCommentsCount() > 0) {
                commentText.setText(String.valueOf(AppHelper.formatCount(videoInfo.getCommentsCount())));
            } else {
                commentText.setText(com.weibo.planetvideo.R.string.comment);
            }
            if (videoInfo.getAttitudesCount() > 0) {
                likeText.setText(String.valueOf(AppHelper.formatCount(videoInfo.getAttitudesCount())));
            } else {
                likeText.setText(com.weibo.planetvideo.R.string.notice_good);
            }
            if (videoInfo.isAttitude()) {
                likeImage.setImageResource(R.drawable.ic_paly_like_red);
            } else {
                likeImage.setImageResource(R.drawable.ic_paly_like_deep);
            }
            if (itemView instanceof ExposureBinder) {
                ((ExposureBinder) itemView).setData(data, getWeiboContext());
            }
            playerView.bind(getWeiboContext(), data);
            itemView.setVisibility(View.VISIBLE);
            // With no author, the avatar source stays empty and nameView is left as it was.
            String avatar = "";
            if (data.getAuthor() != null) {
                avatar = data.getAuthor().getAvatar_hd();
                nameView.setText(data.getAuthor().getScreen_name());
            }
            ImageLoader.with(BaseApp.getApp()).load(avatar).asCircle().placeholder(R.drawable.login_head_log_out).into(avatarView);
            if (TextUtils.isEmpty(data.getTitle())) {
                titleView.setText(R.string.a_mysterious_video);
            } else {
                titleView.setText(data.getTitle());
            }

            // For businessType 2 the meta line is only the comment count. Otherwise it is the
            // relative creation time, then " · " and the count when the count is above zero.
            // Example: businessType 2 with 0 comments gives an empty builder, so groupText is
            // hidden.
            StringBuilder groupTextBuilder = new StringBuilder();
            int videoChannel = 0;
            if (card.getCardStyle() != null) {
                videoChannel = card.getCardStyle().businessType;
            }
            // business type 2 shows no creation time
            if (videoChannel == 2) {
                if (data.getCommentsCount() > 0) {
                    appendSeparated(groupTextBuilder, AppHelper.formatCount(data.getCommentsCount()).concat("条评论"));
                }
            } else {
                groupTextBuilder.append(DateUtils.formatRelativeTime(data.getCreateTime()));
                if (data.getCommentsCount() > 0) {
                    appendSeparated(groupTextBuilder, AppHelper.formatCount(data.getCommentsCount()).concat("条评论"));
                }
            }
            groupText.setText(groupTextBuilder);
            groupText.setVisibility(groupTextBuilder.length() > 0 ? View.VISIBLE : View.GONE);

            // The lambda below needs an effectively final copy, because videoChannel may be
            // reassigned above.
            int finalVideoChannel = videoChannel;
            // The listeners are rebound on every bind so each one captures this bind's card and
            // data rather than those of an earlier row.
            moreView.setOnClickListener(view -> onMoreClick(data, finalVideoChannel, card, view));
            itemView.setOnClickListener(view -> onCardClick(card, view));
            playerView.setOnClickListener(view -> onPlayerClick(card, view));
            avatarView.setOnClickListener(view -> onAvatarClick(data, view));
            nameView.setOnClickListener(view -> onNameClick(data, view));

            // Only the first recommended tag at index 0 is shown, with the container width capped
            // at 144dp converted to pixels.
            VideoTag videoTag = data.getFirstRecommendVideoTag(0);
            if (videoTag == null) {
                tagContainer.setVisibility(View.GONE);
            } else {
                tagContainer.setVisibility(View.VISIBLE);
                tagContainer.setData(videoTag, KeyboardUtils.dpToPx(144.0F));
            }
            if(tagContainer.getVisibility() == View.GONE && groupText.getVisibility() == View.GONE) {
                tagLayout.setVisibility(View.GONE);
            } else {
                tagLayout.setVisibility(View.VISIBLE);
            }
            tagLayout.setVisibility(View.GONE);
        }
        // Registration happens on each successful bind; release is where the holder unregisters.
        CacheEventDispatcher.getInstance().addListener(this);
    }

    /**
     * Always passes true, so the "more" button opens the share panel with extra actions.
     */
    private void onMoreClick(VideoInfo data, int finalVideoChannel, LargeVideoInfoCard card, View view) {
        showActionSheet(true, data, finalVideoChannel, card);
    }

    /**
     * Tapping the card and tapping the player behave alike: both go through openCard and stop the
     * like animation.
     */
    private void onCardClick(LargeVideoInfoCard card, View v) {
        openCard(card);
        hideLikeAnimation();
    }

    private void onPlayerClick(LargeVideoInfoCard card, View v) {
        openCard(card);
        hideLikeAnimation();
    }

    /**
     * Tapping the avatar and tapping the name both open the author's profile; a null author makes
     * this a no-op.
     */
    private void onAvatarClick(VideoInfo data, View v) {
        openUserProfile(data.getAuthor());
        hideLikeAnimation();
    }

    private void onNameClick(VideoInfo data, View v) {
        openUserProfile(data.getAuthor());
        hideLikeAnimation();
    }

    /**
     * Sets the "flag_not_upload" option on the shared player, if there is one, before leaving the
     * row. It then runs the "common_action" card action. Last, it routes to the video's scheme URI
     * when one is present, or falls back to the standard video page.
     */
    private void openCard(LargeVideoInfoCard card) {
        VideoPlayer sharedPlayer = playerView.getSharedPlayer();
        if (sharedPlayer != null) {
            sharedPlayer.setOption("flag_not_upload", Boolean.valueOf(true));
        }
        CardActionHelper.performAction(getWeiboContext(), "common_action", card);

        VideoInfo data = card.getData();
        if (!TextUtils.isEmpty(data.getScheme())) {
            Router.getInstance().build(Uri.parse(data.getScheme())).navigate(weiboContext);
        } else {
            openVideoDetail(data);
        }
    }

    /**
     * Starts from defaults in dp: header margins 0, avatar 28 by 28, card radius 12, card margins
     * start 0, top 10, end 6, bottom 0, cover ratio 0.5625 (16:9), and a white background. A null
     * style or null sub-style keeps those defaults.
     */
    private void applyStyle(LargeVideoInfoCardStyle style) {
        float headerMarginLeft = 0, headerMarginTop = 0, headerMarginRight = 0, headerMarginBottom = 0;
        float cardRadius = 12, cardMarginStart = 0;
        float cardMarginTop = 10, cardMarginEnd = 6, cardMarginBottom = 0;
        float avatarHeight = 28, avatarWidth = 28, coverRatio = 0.5625f;
        int cardBgColor = ContextCompat.getColor(bodyCard.getContext(), R.color.c_white);
        if (style != null) {
            if (style.headerStyle != null) {
                if (style.headerStyle.margin != null) {
                    headerMarginLeft = style.headerStyle.margin.left;
                    headerMarginTop = style.headerStyle.margin.top;
                    headerMarginRight = style.headerStyle.margin.right;
                    headerMarginBottom = style.headerStyle.margin.bottom;
                }
                if (style.headerStyle.avatarStyle != null) {
                    avatarHeight = style.headerStyle.avatarStyle.height;
                    avatarWidth = style.headerStyle.avatarStyle.width;
                }
            }
            if (style.bodyStyle != null) {
                // A present margin object replaces all four body margins, including the non-zero
                // defaults; for example, a margin with top 0 removes the default 10dp top gap.
                if (style.bodyStyle.margin != null ) {
                    cardMarginStart = style.bodyStyle.margin.left;
                    cardMarginTop = style.bodyStyle.margin.top;
                    cardMarginEnd = style.bodyStyle.margin.right;
                    cardMarginBottom = style.bodyStyle.margin.bottom;
                }
                // A radius of -1 means "use the default 12"; any other value, including 0, is used
                // as given.
                cardRadius = style.bodyStyle.radius == -1 ? 12 : style.bodyStyle.radius;
                String bodyBgColor = style.bodyStyle.bgColor;
                if (!TextUtils.isEmpty(bodyBgColor)) {
                    // Color.parseColor throws IllegalArgumentException for a string it cannot
                    // parse, so a bad bgColor breaks the bind.
                    cardBgColor = Color.parseColor(bodyBgColor);
                }
                // Only a positive ratio overrides the default; 0 or a negative value keeps 0.5625.
                if (style.bodyStyle.coverRatio > 0) {
                    coverRatio = style.bodyStyle.coverRatio;
                }
            }
        }
        LinearLayout.LayoutParams headerLayoutParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        // The dp values are scaled by mDensity and truncated to whole pixels. Example: 10dp at a
        // density of 3 gives 30px, and 0.5dp at 2.75 gives 1.375, which becomes 1px.
        headerLayoutParams.leftMargin = (int) (headerMarginLeft * mDensity);
        headerLayoutParams.rightMargin = (int) (headerMarginRight * mDensity);
        headerLayoutParams.topMargin = (int) (headerMarginTop * mDensity);
        headerLayoutParams.bottomMargin = (int) (headerMarginBottom * mDensity);
        headerLayout.setLayoutParams(headerLayoutParams);

        ViewGroup.LayoutParams avatarLayoutParams = avatarView.getLayoutParams();
        avatarLayoutParams.height = (int) (avatarHeight * mDensity);
        avatarLayoutParams.width = (int) (avatarWidth * mDensity);
        avatarView.setLayoutParams(avatarLayoutParams);

        LinearLayout.LayoutParams bodyLayoutParams = (LinearLayout.LayoutParams) bodyCard.getLayoutParams();
        bodyLayoutParams.leftMargin = (int) (cardMarginStart * mDensity);
        bodyLayoutParams.rightMargin = (int) (cardMarginEnd * mDensity);
        bodyLayoutParams.topMargin = (int) (cardMarginTop * mDensity);
        bodyLayoutParams.bottomMargin = (int) (cardMarginBottom * mDensity);
        ratioLayout.setRatio(coverRatio);
        bodyCard.setLayoutParams(bodyLayoutParams);
        bodyCard.setRadius(mDensity * cardRadius);
        bodyCard.setCardBackgroundColor(cardBgColor);
    }

    /**
     * Undoes the per-bind work: deactivates the player, hides the like overlay and unregisters
     * from cache events, so a released holder stops reacting to like changes.
     */
    public void release() {
        if (playerView != null) {
            playerView.deactivate();
        }
        hideLikeAnimation();
        CacheEventDispatcher.getInstance().removeListener(this);
    }

    /**
     * Empty text is skipped entirely, and the separator is added only between pieces. Example: an
     * empty builder plus "12" gives "12", and "1h" plus "12" gives "1h · 12".
     */
    private void appendSeparated(StringBuilder builder, String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (builder.length() > 0) {
            builder.append(" · ");
        }
        builder.append(text);
    }

    // Keeps the seek bar in sync with playback; in state 1 the bar is hidden again after 3 seconds
    private ProgressListener progressCallback = new ProgressListener() {
        // Each callback first cancels any pending hide, so the bar stays visible while callbacks
        // keep arriving. In state 3, a progress of -1 hides the bar; any other progress shows it
        // at that value. In every other state the bar is shown and set, and state 1 also schedules
        // a hide 3000 ms later. Example: state 1 with progress 40 shows the bar at 40 and hides it
        // after 3 seconds unless another callback comes first.
        @Override
        public void onProgressChanged(int progress, int state) {
            if (handler == null) {
                handler = new Handler();
            }
            if (hideControlsRunnable != null) {
                handler.removeCallbacks(hideControlsRunnable);
            }
            if (state == 3) {
                if (progress == -1) {
                    seekBar.setVisibility(View.INVISIBLE);
                } else {
                    seekBar.setProgress(progress);
                    seekBar.setVisibility(View.VISIBLE);
                }
            } else {
                if (seekBar.getVisibility() != View.VISIBLE) {
                    seekBar.setVisibility(View.VISIBLE);
                }
                seekBar.setProgress(progress);
                if (state == 1) {
                    if (hideControlsRunnable == null) {
                        hideControlsRunnable = new Runnable() {
                            @Override
                            public void run() {
                                seekBar.setVisibility(View.INVISIBLE);
                            }
                        };
                    }
                    handler.postDelayed(hideControlsRunnable, 3000);
                }
            }
        }
    };

    /**
     * While a finger is down, the pending hide is cancelled and ForegroundEvent(false) is posted.
     * On release, the 3000 ms hide is queued again and ForegroundEvent(true) is posted. Returning
     * false lets the SeekBar still handle the touch itself, so dragging keeps working.
     */
    View.OnTouchListener seekTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (handler != null) {
                        handler.removeCallbacks(hideControlsRunnable);
                    }
                    MainThreadBus.getInstance().post(new ForegroundEvent(false));
                    break;
                case MotionEvent.ACTION_UP:
                    if (handler != null) {
                        handler.postDelayed(hideControlsRunnable, 3000);
                    }
                    MainThreadBus.getInstance().post(new ForegroundEvent(true));
                    break;
            }
            return false;
        }
    };

    /**
     * The profile page gets the holder's statistics arguments plus the user as a Serializable
     * under "user".
     */
    private void openUserProfile(UserInfo user) {
        if (user == null) {
            return;
        }
        Bundle args = getStatisticsInfoArgs();
        args.putSerializable("user", user);
        PageNavigator.openUserProfilePage(args);
    }

    private void openVideoDetail(VideoInfo data) {
        if (data == null) {
            return;
        }
        PageNavigator.openVideo(getWeiboContext(), data);
    }

    /**
     * The simple style adds five actions to the share panel, in this order: watch later, dislike,
     * background play, download, report. Otherwise it builds an ActionDialog: for businessType 2
     * the order is watch later, share, complaint; for any other type it is share, then watch
     * later. A dislike row is added only when the video has forbid info, with an icon only for
     * businessType 2, and a blank spacer row always comes last.
     */
    private void showActionSheet(boolean isSimpleStyle, final VideoInfo videoInfo, int videoChannel, LargeVideoInfoCard card) {
        if (isSimpleStyle) {
            List<ShareMenuItem> extraActions = new ArrayList<>();
            extraActions.add(createWatchLaterShareItem(videoInfo));
            extraActions.add(createDislikeShareItem(card));
            extraActions.add(createBackstageItem());
            extraActions.add(createDownloadItem());
            extraActions.add(createReportItem(videoInfo));
            ShareLauncher.shareVideoWithActionsAt(getWeiboContext().getSourceContext(), videoInfo, 0, extraActions, true);
            return;
        }

        List<ActionDialog.ActionItem> actions = new ArrayList<>();
        if(videoChannel == 2) {
            actions.add(createAddToWatchLaterItem(videoInfo, true));
            actions.add(createShareItem(videoInfo, true));
            actions.add(createComplaintItem(videoInfo, true));
        } else {
            actions.add(createShareItem(videoInfo, true));
            actions.add(createAddToWatchLaterItem(videoInfo, true));
        }

        if (videoInfo.getForbidInfo() != null) {
            actions.add(createDislikeItem(videoInfo, card, videoChannel == 2));
        }

        actions.add(createBlankItem());
        new ActionDialog(getWeiboContext().getSourceContext(), actions, R.layout.simple_white_bg_dialog).show();
    }

    private ActionDialog.ActionItem createAddToWatchLaterItem(final VideoInfo videoInfo, boolean includeIcon) {
        // Whether the row has an icon selects between two layouts, and both provide the text view
        // id used below. Inflating with a null parent means the dialog adds the view itself.
        View view = inflater.inflate(getItemLayout(includeIcon), null);
        final ActionDialog.ActionItem item = new ActionDialog.ActionItem(view);
        TextView text = view.findViewById(R.id.simple_dialog_item_text);
        text.setText(R.string.add_to_later_watch_list);
        if (includeIcon) {
            ImageView icon = view.findViewById(R.id.simple_dialog_item_image);
            icon.setImageResource(R.drawable.icon_bottom_sheet_watch_later);
        }
        // LoginAwareClickListener splits the tap by login state. Logged in, the watch-later
        // request is sent and the row is dismissed at once, without waiting; the toast then
        // reports the result. Logged out, the login route opens with a prompt toast.
        view.setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View v) {
                MediaApi.requestWatchLater(getWeiboContext(), videoInfo.getMediaId(), videoInfo.getPlayHistoryId(), true, new MTarget<Object>() {
                    @Override
                    public void onRequestSuccess(Object o) {
                        super.onRequestSuccess(o);
                        ToastUtils.showShortRes(R.string.add_success);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        super.onFailure(e);
                        ToastUtils.showShortRes(R.string.add_failed);
                    }
                });
                item.dismiss();
            }

            @Override
            public void onNotLoggedIn(View v) {
                Router.getInstance().build("login").navigate(getWeiboContext());
                ToastUtils.showShortRes(R.string.login_please);
                item.dismiss();
            }
        });
        return item;
    }

    private ActionDialog.ActionItem createShareItem(final VideoInfo videoInfo, boolean includeIcon) {
        View view = inflater.inflate(getItemLayout(includeIcon), null);
        final ActionDialog.ActionItem item = new ActionDialog.ActionItem(view);
        TextView text = view.findViewById(R.id.simple_dialog_item_text);
        text.setText(R.string.share);
        if (includeIcon) {
            ImageView icon = view.findViewById(R.id.simple_dialog_item_image);
            icon.setImageResource(R.drawable.icon_bottom_sheet_share);
        }
        view.setOnClickListener(v -> shareVideoFromItem(videoInfo, item, v));
        return item;
    }

    /**
     * Shares with the same 0 argument as the share button, then closes the dialog row.
     */
    private void shareVideoFromItem(VideoInfo videoInfo, ActionDialog.ActionItem item, View v) {
        ShareLauncher.shareVideo(getWeiboContext().getSourceContext(), videoInfo, 0);
        item.dismiss();
    }

    private ActionDialog.ActionItem createComplaintItem(final VideoInfo videoInfo, boolean includeIcon) {
        View view = inflater.inflate(getItemLayout(includeIcon), null);
        final ActionDialog.ActionItem item = new ActionDialog.ActionItem(view);
        TextView text = view.findViewById(R.id.simple_dialog_item_text);
        text.setText(R.string.video_check_complaint);
        if (includeIcon) {
            ImageView icon = view.findViewById(R.id.simple_dialog_item_image);
            icon.setImageResource(R.drawable.icon_bottom_sheet_complaint);
        }

        view.setOnClickListener(new LoginAwareClickListener() {
            @Override
            public void onLoggedIn(View v) {
                // The complaint reports the post id from getMid, not the media id used by the like
                // and watch-later calls.
                long mid = videoInfo.getMid();
                SpamReportHelper.reportSpam(getWeiboContext(), String.valueOf(mid), 1);
                item.dismiss();
            }

            @Override
            public void onNotLoggedIn(View v) {
                Router.getInstance().build("login").navigate(getWeiboContext());
                ToastUtils.showShortRes(R.string.login_please);
                item.dismiss();
            }
        });
        return item;
    }

    private ActionDialog.ActionItem createBlankItem() {
        View view = inflater.inflate(R.layout.simple_dialog_blank_item, null);
        return new ActionDialog.ActionItem(view);
    }

    private ActionDialog.ActionItem createDislikeItem(final VideoInfo videoInfo, final LargeVideoInfoCard card, boolean includeIcon) {
        // The dislike layout has four reason slots. Only the first four forbid_content entries are
        // shown, each filling one slot in order, and further entries are ignored. This method
        // expects getForbid_content to return a list, because size() is called on it directly.
        View view = inflater.inflate(getDislikeLayout(includeIcon), null);
        final ActionDialog.ActionItem item = new ActionDialog.ActionItem(view);
        TextView text1 = view.findViewById(R.id.dislike_reason_1);
        TextView text2 = view.findViewById(R.id.dislike_reason_2);
        TextView text3 = view.findViewById(R.id.dislike_reason_3);
        TextView text4 = view.findViewById(R.id.dislike_reason_4);
        if (includeIcon) {
            ImageView icon = view.findViewById(R.id.simple_dialog_item_image);
            icon.setImageResource(R.drawable.icon_bottom_sheet_dislike);
        }

        ForbidInfo forbidInfo = videoInfo.getForbidInfo();
        // All reason taps send the same feed_back_ext together with their own forbid_type.
        final String feed_back_ext = forbidInfo.getFeed_back_ext();


        int len = forbidInfo.getForbid_content().size();
        if (len > 0) {
            final String forbid_type = forbidInfo.getForbid_content().get(0).forbid_type;
            final String forbid_text = forbidInfo.getForbid_content().get(0).forbid_text;
            text1.setVisibility(View.VISIBLE);
            text1.setText(forbid_text);
            // When logged in, tapping a reason sends the feedback, removes this card from the list
            // and closes the dialog; when logged out, it routes to login instead.
            text1.setOnClickListener(new LoginAwareClickListener() {
                @Override
                public void onLoggedIn(View v) {
                    MediaApi.requestFeedback(getWeiboContext(), forbid_type, feed_back_ext, null);
                    dislikeCard(card);
                    item.dismiss();
                }

                @Override
                public void onNotLoggedIn(View v) {
                    Router.getInstance().build("login").navigate(getWeiboContext());
                    ToastUtils.showShortRes(R.string.login_please);
                    item.dismiss();
                }
            });
        }
        if (len > 1) {
            final String forbid_type = forbidInfo.getForbid_content().get(1).forbid_type;
            final String forbid_text = forbidInfo.getForbid_content().get(1).forbid_text;
            text2.setVisibility(View.VISIBLE);
            text2.setText(forbid_text);
            text2.setOnClickListener(new LoginAwareClickListener() {
                @Override
                public void onLoggedIn(View v) {
                    MediaApi.requestFeedback(getWeiboContext(), forbid_type, feed_back_ext, null);
                    dislikeCard(card);
                    item.dismiss();
                }

                @Override
                public void onNotLoggedIn(View v) {
                    Router.getInstance().build("login").navigate(getWeiboContext());
                    ToastUtils.showShortRes(R.string.login_please);
                    item.dismiss();
                }
            });
        }
        if (len > 2) {
            final String forbid_type = forbidInfo.getForbid_content().get(2).forbid_type;
            final String forbid_text = forbidInfo.getForbid_content().get(2).forbid_text;
            text3.setVisibility(View.VISIBLE);
            text3.setText(forbid_text);
            text3.setOnClickListener(new LoginAwareClickListener() {
                @Override
                public void onLoggedIn(View v) {
                    MediaApi.requestFeedback(getWeiboContext(), forbid_type, feed_back_ext, null);
                    dislikeCard(card);
                    item.dismiss();
                }

                @Override
                public void onNotLoggedIn(View v) {
                    Router.getInstance().build("login").navigate(getWeiboContext());
                    ToastUtils.showShortRes(R.string.login_please);
                    item.dismiss();
                }
            });
        }
        if (len > 3) {
            final String forbid_type = forbidInfo.getForbid_content().get(3).forbid_type;
            final String forbid_text = forbidInfo.getForbid_content().get(3).forbid_text;
            text4.setVisibility(View.VISIBLE);
            text4.setText(forbid_text);
            text4.setOnClickListener(new LoginAwareClickListener() {
                @Override
                public void onLoggedIn(View v) {
                    MediaApi.requestFeedback(getWeiboContext(), forbid_type, feed_back_ext, null);
                    dislikeCard(card);
                    item.dismiss();
                }

                @Override
                public void onNotLoggedIn(View v) {
                    Router.getInstance().build("login").navigate(getWeiboContext());
                    ToastUtils.showShortRes(R.string.login_please);
                    item.dismiss();
                }
            });
        }
        return item;
    }

    /**
     * Looks the card up in the adapter through an editor. It removes the row, notifies the adapter
     * and shows a toast only when the card is found. An index below 0 means the card is already
     * gone, so nothing happens.
     */
    private void dislikeCard(LargeVideoInfoCard card) {
        AdapterManager.Editor editor = getDelegate().edit();
        int position = editor.indexOf(card);
        if (position >= 0) {
            editor.removeAt(position);
            editor.notifyItemRemoved(position);
            ToastUtils.showShortRes(R.string.will_reduce_such_content);
        }
    }

    private ShareMenuItem createDislikeShareItem(LargeVideoInfoCard  videoInfoCard) {
        // shouldShow is where the tap is handled here. It reads the videoInfo field, not the card
        // argument. Only the first entry whose type is "1" is sent, with feed_back_ext in the second
        // slot, and that card is removed. With no such entry nothing is sent. It returns true on
        // every path.
        return new AbstractShareAction(new VideoShareContent(getWeiboContext().getSourceContext())) {
            @Override
            public boolean shouldShow(View panelView) {
                if (videoInfo == null) {
                    return true;
                }
                ForbidInfo forbidInfo = videoInfo.getForbidInfo();
                if (forbidInfo == null) {
                    return true;
                }
                List<ForbidInfo.ForbidContent> contents = forbidInfo.getForbid_content();
                if (contents == null || contents.size() == 0) {
                    return true;
                } else {
                    for (ForbidInfo.ForbidContent content : contents) {
                        if ("1".equals(content.forbid_type)) {
                            MediaApi.requestFeedback(getWeiboContext(), content.forbid_type, forbidInfo.getFeed_back_ext(), null);
                            dislikeCard(videoInfoCard);
                            return true;
                        }
                    }
                }
                return true;
            }
        }.setLabel("不感兴趣").setIconRes(R.drawable.ic_action_dislike);
    }

    private ShareMenuItem createDownloadItem() {
        // Strings and the icon are read once when the panel is built, then captured by the action.
        String label = BaseApp.getApp().getString(R.string.cache);
        int icon = R.drawable.playback_page_download;
        return new AbstractShareAction(new VideoShareContent(getWeiboContext().getSourceContext())) {
            @Override
            public boolean shouldShow(View panelView) {
                // Guests are first taken out of full screen through a FullScreenEvent, then sent
                // to login. Signed-in users get the download quality selector of the helper bound
                // to this player.
                if (AccountUtils.isGuest()) {
                    MainThreadBus.getInstance().post(new FullScreenEvent().setFullScreen(false));
                    Router.getInstance().build("login").navigate(getWeiboContext());
                    return true;
                }
                downloadHelper.showQualitySelector();
                return true;
            }
        }.setLabel(label).setIconRes(icon);
    }

    private ShareMenuItem createReportItem(VideoInfo video) {
        String label = BaseApp.getApp().getString(R.string.video_check_complaint);
        int icon = R.drawable.playback_page_report;
        return new AbstractShareAction(new VideoShareContent(getWeiboContext().getSourceContext())) {
            @Override
            public boolean shouldShow(View panelView) {
                // A null video reports nothing, but the action still returns true like the other
                // panel actions.
                if (video != null) {
                    long mid = video.getMid();
                    SpamReportHelper.reportSpam(getWeiboContext(), String.valueOf(mid), 1);
                }
                return true;
            }
        }.setLabel(label).setIconRes(icon);
    }

    private ShareMenuItem createBackstageItem() {
        // The icon reflects the background-play setting at build time; a tap later swaps it in
        // place.
        int currentIcon = BackgroundPlayManager.isEnabled() ? R.drawable.playback_page_backstage_selected : R.drawable.playback_page_backstage;
        String label = BaseApp.getApp().getString(R.string.bg_play_video);
        String disableToast = BaseApp.getApp().getString(R.string.bg_play_video_disable);
        String enableToast = BaseApp.getApp().getString(R.string.bg_play_video_enable);
        return new AbstractShareAction(new VideoShareContent(getWeiboContext().getSourceContext())) {
            @Override
            public boolean shouldShow(View panelView) {
                // Each tap shows the toast for the new state, swaps the panel's iv_icon image to
                // match, then flips the global setting. Example: when enabled, the disable toast
                // appears, the unselected icon is set, and setEnabled(false) is called.
                if (BackgroundPlayManager.isEnabled()) {
                    ToastUtils.showShort(disableToast);
                    ImageView imageView = panelView.findViewById(com.weibo.planetvideo.R.id.iv_icon);
                    imageView.setImageDrawable(BaseApp.getApp().getResources().getDrawable(R.drawable.playback_page_backstage));
                } else {
                    ImageView imageView = panelView.findViewById(com.weibo.planetvideo.R.id.iv_icon);
                    imageView.setImageDrawable(BaseApp.getApp().getResources().getDrawable(R.drawable.playback_page_backstage_selected));
                    ToastUtils.showShort(enableToast);
                }
                BackgroundPlayManager.setEnabled(!BackgroundPlayManager.isEnabled());
                return true;
            }
        }.setLabel(label).setIconRes(currentIcon);
    }

    private ShareMenuItem createWatchLaterShareItem(VideoInfo videoInfo) {
        String label = BaseApp.getApp().getString(R.string.watch_later);
        String toastSuccess = BaseApp.getApp().getString(R.string.add_success);
        String toastFail = BaseApp.getApp().getString(R.string.add_failed);
        return new AbstractShareAction(new VideoShareContent(getWeiboContext().getSourceContext())) {
            @Override
            public boolean shouldShow(View panelView) {
                // Only logged-in users trigger the request; otherwise the tap does nothing and
                // still returns true. A missing statistics context is replaced on the holder
                // itself, so later calls that read weiboContext see this default.
                if (AccountUtils.isLoggedIn()) {
                    if (weiboContext == null) {
                        weiboContext = new DefaultStatisticsContext(BaseApp.getAppContext());
                    }
                    MediaApi.requestWatchLater(weiboContext, videoInfo.getMediaId(), videoInfo.getPlayHistoryId(), true, new MTarget<Object>() {
                        @Override
                        public void onRequestSuccess(Object o) {
                            super.onRequestSuccess(o);
                            ToastUtils.showShort(toastSuccess);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                            ToastUtils.showShort(toastFail);
                        }
                    });
                }
                return true;
            }
        }.setLabel(label).setIconRes(R.drawable.ic_watch_later);
    }

    @Override
    public void onCacheChanged(long mediaId, boolean like) {
        if (videoInfo == null) {
            return;
        }
        if (videoInfo.getMediaId() == mediaId) {
            videoInfo.setAttitude(like);
            videoInfo.setAttitudesCount(videoInfo.getAttitudesCount() + (like ? 1 : -1));
            if (like) {
                likeImage.setImageResource(R.drawable.ic_paly_like_red);
            } else {
                likeImage.setImageResource(R.drawable.ic_paly_like_deep);
            }
            likeText.setText(String.valueOf(AppHelper.formatCount(videoInfo.getAttitudesCount())));
        }
    }

    /**
     * Maps the icon flag to the plain or with-icon item layout used by the ActionDialog builders.
     */
    private int getItemLayout(boolean includeIcon) {
        return includeIcon ? R.layout.simple_dialog_item_left_with_icon : R.layout.simple_dialog_item_left;
    }

    /**
     * Same choice as getItemLayout, for the four-slot dislike layout.
     */
    private int getDislikeLayout(boolean includeIcon) {
        return includeIcon ? R.layout.simple_dialog_item_dislike_with_icon : R.layout.simple_dialog_item_dislike;
    }
}
