/*
 * Renders a feed card for one video with its author, title, friends'-like avatars, a player and
 * like, comment and share buttons, and sends taps to video pages, profiles, a share sheet or an
 * action menu. bindCard stores the card's VideoInfo in the videoInfo field. Like toggling, player
 * like gestures, cache callbacks and the menu actions all read and change that field later. Likes
 * change the count and icon on screen first and then send a MediaApi request. bindCard also
 * registers the holder with CacheEventDispatcher so like changes for the same media id are
 * mirrored, and release undoes that and deactivates the player. Player progress drives a seek bar
 * that can hide itself three seconds after an update.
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
import com.weibo.planetvideo.card.model.FriendsLikeInfoCard;
import com.weibo.planetvideo.card.model.data.FriendsLikeInfoData;
import com.weibo.planetvideo.card.model.style.LargeVideoInfoCardStyle;
import com.weibo.planetvideo.card.view.FriendsLikeView;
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
import com.weibo.planetvideo.video.mediaplayer.FeedPlayerView;
import com.weibo.planetvideo.video.mediaplayer.controller.FeedMediaController;
import com.weibo.planetvideo.video.mediaplayer.controller.MediaControllerView;
import com.weibo.planetvideo.video.playback.PlayerViewCallback;
import com.weibo.planetvideo.video.playback.exposure.ExposureBinder;
import com.weibo.planetvideo.video.playback2.BackgroundPlayManager;
import com.weibo.planetvideo.widgets.ProportionFrameLayout;
import com.weibo.planetvideo.widgets.TagContainerView;

import java.util.ArrayList;
import java.util.List;


/**
 * As a CacheListener, the holder receives like changes keyed by media id once bindCard has
 * registered it, and stops receiving them when release removes it.
 */
public class FriendsLikeCardHolder extends BaseCardHolder implements CacheListener {
    private TextView titleView, nameView;
    private TextView groupTextView;
    private ImageView avatarView;
    private ImageView moreView;
    private TagContainerView tagContainer;
    private FriendsLikeView friendsLikeView;
    private LinearLayout doubleTagLayout;
    private FeedPlayerView feedPlayerView;
    private LinearLayout headerLayout;
    private CardView bodyCardView;
    private ProportionFrameLayout proportionLayout;
    private LinearLayout friendsLikeWrapper;
    /**
     * Built on the player view in the constructor; the download menu action calls it to show the
     * quality selector.
     */
    private DownloadHelper downloader;


    private LinearLayout likeLayout;
    private LinearLayout commentsLayout;
    private LinearLayout shareLayout;
    private TextView likeText;
    private TextView commentText;
    private ImageView likeImage;

    private LottieAnimationView likeLottie;
    private SeekBar seekBar;
    /**
     * Created lazily in bindCard from the statistics context's source context. Every dialog item
     * builder inflates through it, so those builders only work after a bindCard call has got past
     * its null checks.
     */
    private LayoutInflater inflater;

    /**
     * Video of the most recently bound card, or null until a bind with a non-null videoInfo. Like
     * handlers, the player like callback and the dislike action return early or skip their work
     * when it is null.
     */
    private VideoInfo videoInfo;

    /**
     * Created on the first progress callback, so the seek bar touch listener finds it null before
     * any progress arrives.
     */
    private Handler handler;
    /**
     * Built once on the first state-1 update and reused afterwards, so removeCallbacks with this
     * same instance can cancel a pending hide.
     */
    private Runnable hideRunnable;
    /**
     * Receives player progress and mirrors it on seekBar. Every call first cancels any pending
     * hide, so at most one hide is waiting and each update restarts the delay.
     */
    private FeedMediaController.ProgressListener progressListener = new FeedMediaController.ProgressListener() {
        @Override
        public void onProgressChanged(int progress, int state) {
            if (handler == null) {
                handler = new Handler();
            }
            if (hideRunnable != null) {
                handler.removeCallbacks(hideRunnable);
            }
            // State 3 sets the bar directly: a progress of -1 hides it, any other value shows it
            // at that progress. It returns before a hide can be scheduled, so the bar stays as set
            // until another update.
            if (state == 3) {
                if (progress == -1) {
                    seekBar.setVisibility(View.INVISIBLE);
                } else {
                    seekBar.setProgress(progress);
                    seekBar.setVisibility(View.VISIBLE);
                }
                return;
            }
            // All other states make the bar visible and update its progress before deciding on the
            // auto-hide.
            if (seekBar.getVisibility() != View.VISIBLE) {
                seekBar.setVisibility(View.VISIBLE);
            }
            seekBar.setProgress(progress);
            // Only state 1 schedules the hide. Example: a state-1 update with progress 40 shows
            // the bar at 40 and hides it 3000 ms later, unless a newer update arrives and cancels
            // that hide first.
            if (state == 1) {
                if (hideRunnable == null) {
                    hideRunnable = new Runnable() {
                        @Override
                        public void run() {
                            seekBar.setVisibility(View.INVISIBLE);
                        }
                    };
                }
                handler.postDelayed(hideRunnable, 3000);
            }
        }
    };

    /**
     * Ignores events for any other media id. For the bound video it sets the like flag and moves
     * the count by exactly one: a count of 5 becomes 6 on like and 4 on unlike. The text always
     * shows the formatted number, even 0, unlike bindCard, which shows a label for zero.
     */
    @Override
    public void onCacheChanged(long mediaId, boolean like) {
        if (videoInfo == null) {
            return;
        }
        if (videoInfo.getMediaId() == mediaId) {
            videoInfo.setAttitude(like);
            int likeCount = videoInfo.getAttitudesCount();
            videoInfo.setAttitudesCount(like ? ++likeCount : --likeCount);
            if (like) {
                likeImage.setImageResource(R.drawable.ic_paly_like_red);
            } else {
                likeImage.setImageResource(R.drawable.ic_paly_like_deep);
            }
            likeText.setText(String.valueOf(AppHelper.formatCount(videoInfo.getAttitudesCount())));
        }
    }

    /**
     * Pressing the bar cancels the pending hide and posts ForegroundEvent(false); lifting
     * reschedules the 3000 ms hide and posts ForegroundEvent(true). Before the first progress
     * update the handler is null, so only the events are posted. Returning false lets the SeekBar
     * handle the touch itself, so dragging still moves the thumb.
     */
    View.OnTouchListener seekTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_UP:
                    if (handler != null) {
                        handler.postDelayed(hideRunnable, 3000);
                    }
                    MainThreadBus.getInstance().post(new ForegroundEvent(true));
                    break;
                case MotionEvent.ACTION_DOWN:
                    if (handler != null) {
                        handler.removeCallbacks(hideRunnable);
                    }
                    MainThreadBus.getInstance().post(new ForegroundEvent(false));
                    break;
            }

            return false;
        }
    };

    /**
     * Looks up every view once, connects the player's progress to the seek bar and the seek bar's
     * changes back to the player, and attaches the button and animation listeners. No video data
     * is touched here; that happens in bindCard.
     */
    public FriendsLikeCardHolder(View itemView, StatisticsContext weiboContext) {
        super(itemView);
        this.weiboContext = weiboContext;
        titleView = (TextView) itemView.findViewById(R.id.tv_large_video_title);
        avatarView = (ImageView) itemView.findViewById(R.id.iv_large_video_avatar);
        nameView = (TextView) itemView.findViewById(R.id.tv_large_video_name);
        groupTextView = (TextView) itemView.findViewById(R.id.tv_large_video_group_text);
        moreView = (ImageView) itemView.findViewById(R.id.iv_large_video_more);
        tagContainer = (TagContainerView) itemView.findViewById(R.id.ll_video_tag);
        doubleTagLayout = (LinearLayout) itemView.findViewById(R.id.double_tag_layout);
        feedPlayerView = (FeedPlayerView) itemView.findViewById(R.id.feedPlayerView);
        feedPlayerView.setWeiboContext(getWeiboContext());
        feedPlayerView.setProgressCallBack(progressListener);
        headerLayout = (LinearLayout) itemView.findViewById(R.id.header_view_layout);
        bodyCardView = (CardView) itemView.findViewById(R.id.body_view_layout);
        proportionLayout = (ProportionFrameLayout) itemView.findViewById(R.id.proportion_frame_layout);

        friendsLikeWrapper = itemView.findViewById(R.id.friends_like_wrapper);
        friendsLikeView = (FriendsLikeView) itemView.findViewById(R.id.friends_like_view);


        seekBar = (SeekBar) itemView.findViewById(R.id.player_seek_bar);
        seekBar.setOnTouchListener(seekTouchListener);
        // Thumb drags go to the player's own seek listener, so moving the bar seeks the video.
        seekBar.setOnSeekBarChangeListener(feedPlayerView.getSeekListener());

        likeLayout = itemView.findViewById(R.id.like_layout);
        commentsLayout =  itemView.findViewById(R.id.comments_layout);
        shareLayout =  itemView.findViewById(R.id.share_layout);
        likeText =  itemView.findViewById(R.id.like_text);
        commentText =  itemView.findViewById(R.id.comment_text);
        likeImage =  itemView.findViewById(R.id.like_image);
        // The like, comment and share buttons are wired once here and act on whatever videoInfo
        // the latest bind stored.
        likeLayout.setOnClickListener(v -> onLikeClick(v));
        commentsLayout.setOnClickListener(v -> onCommentClick(v));
        shareLayout.setOnClickListener(v -> onShareClick(v));

        downloader = new DownloadHelper(feedPlayerView);
        likeLottie = (LottieAnimationView)itemView.findViewById(R.id.like_lottie);
        // The animation loads its images folder and JSON from assets and starts hidden; it is made
        // visible only while playing.
        likeLottie.setImageAssetsFolder("lottie/like/images");
        likeLottie.setAnimation("lottie/like/data.json");
        likeLottie.setVisibility(View.GONE);

        // A like coming from the player never removes a like: if the video is already liked it
        // only replays the animation, otherwise it likes through updateAttitude, which also
        // animates and sends the request.
        feedPlayerView.setLikeCallback(new FeedPlayerView.LikeCallback() {
            @Override
            public void onLike() {
                if (videoInfo == null) {
                    return;
                }
                if (videoInfo.isAttitude()) {
                    showLikeAnimation();
                } else {
                    updateAttitude(true);
                }
            }
        });
        likeLottie.addAnimatorListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            // Cancelling and hiding at the end leaves the overlay off the card and not animating,
            // so the next showLikeAnimation call passes its isAnimating check and can play again.
            @Override
            public void onAnimationEnd(Animator animation) {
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

        // Item views implementing PlayerViewCallback are handed the player view once at
        // construction.
        if (itemView instanceof PlayerViewCallback) {
            PlayerViewCallback callback = (PlayerViewCallback)itemView;
            callback.onPlayerView(feedPlayerView);
        }



    }

    private void onLikeClick(View v) {
        toggleAttitude();
    }

    /**
     * Opens the comment destination of the video page and stops any running like animation on this
     * card.
     */
    private void onCommentClick(View v) {
        openComments();
        hideLikeAnimation();
    }

    private void onShareClick(View v) {
        shareCard();
    }


    /**
     * Flips the current like state through updateAttitude; does nothing until a video has been
     * bound.
     */
    private void toggleAttitude() {
        if (videoInfo == null) {
            return;
        }

        if (videoInfo.isAttitude()) {
            updateAttitude(false);
        } else {
            updateAttitude(true);
        }
    }


    /**
     * Opens the video page for this media id with a nested "bottom_bundle" whose "destination" is
     * "comment". Needs both the context and a bound video, otherwise it returns without
     * navigating.
     */
    private void openComments() {
        if (weiboContext == null || videoInfo == null) {
            return;
        }
        Bundle bundle = new Bundle();
        Bundle bottomBundle = new Bundle();
        bottomBundle.putString("destination", "comment");
        bundle.putBundle("bottom_bundle", bottomBundle);
        bundle.putString("media_id", String.valueOf(videoInfo.getMediaId()));
        PageNavigator.openVideoPage(getWeiboContext(), bundle, false);
    }

    /**
     * Shares with no extra actions (a null list), unlike the more-menu, which passes its own
     * action items.
     */
    private void shareCard() {//分享
        if (videoInfo != null) {
            ShareLauncher.shareVideoWithActions(getWeiboContext().getSourceContext(), videoInfo, 0, null);
        }
    }

    /**
     * Changes the state on screen first: sets the flag, moves the count by one, swaps the icon,
     * and animates on like. Only then is the request sent, with the new state and a null callback,
     * so its result is not handled here. Example: 0 likes plus a like shows "1"; unliking from 1
     * shows the formatted 0 instead of the label bindCard uses.
     */
    private void updateAttitude(boolean doAttitude) {
        if (null != videoInfo) {
            videoInfo.setAttitude(doAttitude);
            if (doAttitude) {
                videoInfo.setAttitudesCount(videoInfo.getAttitudesCount() + 1);
                likeImage.setImageResource(R.drawable.ic_paly_like_red);
                showLikeAnimation();
            } else {
                videoInfo.setAttitudesCount(videoInfo.getAttitudesCount() - 1);
                likeImage.setImageResource(R.drawable.ic_paly_like_deep);
            }
            likeText.setText(String .valueOf(AppHelper.formatCount(videoInfo.getAttitudesCount())));

            MediaApi.requestAttitude(getWeiboContext(), videoInfo.getMediaId(), videoInfo.isAttitude(), 1, null);
        }
    }


    /**
     * Starting is skipped while an animation is running, so repeated likes do not restart it.
     */
    private void showLikeAnimation() {
        if (likeLottie != null && !likeLottie.isAnimating()) {
            likeLottie.setVisibility(View.VISIBLE);
            likeLottie.playAnimation();
        }
    }

    /**
     * Used by the navigation taps so the animation does not keep running over a card the user is
     * leaving.
     */
    private void hideLikeAnimation() {
        if (likeLottie != null) {
            likeLottie.setVisibility(View.GONE);
            likeLottie.cancelAnimation();
        }
    }

    /**
     * Returns early on a null card or data, and again after the style is applied when
     * data.videoInfo is null; in that case nothing is bound and the holder is not registered for
     * cache events. Otherwise it fills every view from the video, attaches the per-card click
     * handlers and finally registers the cache listener.
     */
    public void bindCard(FriendsLikeInfoCard card) {
        if (card == null || card.getData() == null) {
            return;
        }

        initBaseCardStyle(card.getCardStyle());
        applyCardStyle(card.getCardStyle());

        FriendsLikeInfoData data = card.getData();
        // Created only once; later binds reuse it for the dialog items.
        if (inflater == null) {
            inflater = LayoutInflater.from(getWeiboContext().getSourceContext());
        }

        if (data == null) {
            itemView.setVisibility(View.GONE);
        } else {
            VideoInfo videoInfo = data.videoInfo;
            if (videoInfo == null) {
                return;
            }
            this.videoInfo = videoInfo;

            // Counts of zero or below show a fixed label instead of a number; the like count is
            // handled the same way below.
            if (videoInfo.getCommentsCount() > 0) {
                commentText.setText(String.valueOf(AppHelper.formatCount(videoInfo.getCommentsCount())));
            } else {
                commentText.setText(R.string.comment);
            }

            if (videoInfo.getAttitudesCount() > 0) {
                likeText.setText(String.valueOf(AppHelper.formatCount(videoInfo.getAttitudesCount())));
            } else {
                likeText.setText(R.string.notice_good);
            }
            if (videoInfo.isAttitude()) {
                likeImage.setImageResource(R.drawable.ic_paly_like_red);
            } else {
                likeImage.setImageResource(R.drawable.ic_paly_like_deep);
            }

            FriendsLikeInfoData.AvatarStack avatarStack = data.avatarStack;

            // Taps anywhere on the wrapper are forwarded as a click on friendsLikeView, so the
            // whole strip acts like that view.
            friendsLikeWrapper.setOnClickListener(v -> onFriendsLikeClick(v));

            friendsLikeView.setData(videoInfo, avatarStack);

            // Item views implementing ExposureBinder are given the video and the context on each
            // bind.
            if (itemView instanceof ExposureBinder) {
                ((ExposureBinder)itemView).setData(videoInfo, getWeiboContext());
            }

            feedPlayerView.bind(getWeiboContext(), videoInfo);

            itemView.setVisibility(View.VISIBLE);
            // With no author the url stays empty when passed to the loader and the name text is
            // not set in this bind.
            String profileUrl = "";
            if (videoInfo.getAuthor() != null) {
                profileUrl = videoInfo.getAuthor().getAvatar_hd();
                nameView.setText(videoInfo.getAuthor().getScreen_name());
            }
            ImageLoader.with(BaseApp.getApp())
                    .load(profileUrl)
                    .circleCrop()
                    .placeholder(R.drawable.login_head_log_out)
                    .into(avatarView);

            if (TextUtils.isEmpty(videoInfo.getTitle())) {
                titleView.setText(R.string.a_mysterious_video);
            } else {
                titleView.setText(videoInfo.getTitle());
            }

            // The subtitle depends on businessType from the style, which is 0 without one. For
            // types other than 2 it starts with the relative creation time and adds the comment
            // segment when the count is above 0. Type 2 gets only the comment segment. Example:
            // type 0 with 12 comments gives the time, " · ", then the formatted 12 and its label;
            // type 2 with no comments gives an empty string, which hides the view.
            StringBuilder subTitle = new StringBuilder();
            int businessType = 0;
            if (card.getCardStyle() != null) {
                LargeVideoInfoCardStyle cardStyle = card.getCardStyle();
                businessType = cardStyle.businessType;
            }
            if (businessType != 2) {
                subTitle.append(DateUtils.formatRelativeTime(videoInfo.getCreateTime()));
                if (videoInfo.getCommentsCount() > 0) {
                    appendSegment(subTitle, AppHelper.formatCount(videoInfo.getCommentsCount()).concat("条评论"));
                }
            } else {
                if (videoInfo.getCommentsCount() > 0) {
                    appendSegment(subTitle, AppHelper.formatCount(videoInfo.getCommentsCount()).concat("条评论"));
                }
            }
            groupTextView.setText(subTitle);
            groupTextView.setVisibility(subTitle.length() > 0 ? View.VISIBLE : View.GONE);

            // Copied into a final local so the lambda can capture it; showMoreDialog receives it
            // as ownerId.
            final int ownerId = businessType;
            moreView.setOnClickListener(v -> onCoverMoreClick(videoInfo, ownerId, card, v));

            itemView.setOnClickListener(v -> onItemClick(card, v));

            feedPlayerView.setOnClickListener(v -> onPlayerClick(card, v));

            avatarView.setOnClickListener(v -> onAvatarClick(videoInfo, v));
            nameView.setOnClickListener(v -> onNameClick(videoInfo, v));

            // Uses the first recommended tag at index 0; the container is hidden when there is
            // none and otherwise gets the tag with a width of 144 dp converted to pixels.
            VideoTag tagExt = videoInfo.getFirstRecommendVideoTag(0);
            if (tagExt == null) {
                tagContainer.setVisibility(View.GONE);
            } else {
                tagContainer.setVisibility(View.VISIBLE);
                tagContainer.setData(tagExt, KeyboardUtils.dpToPx(144.0F));
            }
            if (tagContainer.getVisibility() == View.GONE && groupTextView.getVisibility() == View.GONE) {
                doubleTagLayout.setVisibility(View.GONE);
            } else {
                doubleTagLayout.setVisibility(View.VISIBLE);
            }
            doubleTagLayout.setVisibility(View.GONE);
        }

        // Registration is reached only after a non-null videoInfo has been bound; release is the
        // matching removal.
        CacheEventDispatcher.getInstance().addListener(this);
    }

    /**
     * Delegates to the avatar strip's own click handling.
     */
    private void onFriendsLikeClick(View v) {
        friendsLikeView.performClick();
    }

    /**
     * Always passes true for fromHolder, so the more button opens the share sheet with the
     * holder's action items.
     */
    private void onCoverMoreClick(VideoInfo videoInfo, int ownerId, FriendsLikeInfoCard card, View v) {
        showMoreDialog(true, videoInfo, ownerId, card);
    }

    private void onPlayerClick(FriendsLikeInfoCard card, View v) {
        openCard(card);
        hideLikeAnimation();
    }

    private void onItemClick(FriendsLikeInfoCard card, View v) {
        openCard(card);
        hideLikeAnimation();
    }

    private void onAvatarClick(VideoInfo videoInfo, View v) {
        openUserProfile(videoInfo.getAuthor());
        hideLikeAnimation();
    }

    private void onNameClick(VideoInfo videoInfo, View v) {
        openUserProfile(videoInfo.getAuthor());
        hideLikeAnimation();
    }

    /**
     * Sets "flag_not_upload" on the shared player, if there is one, before leaving, then runs the
     * "common_action" card action. It navigates to the video's scheme when one is set and
     * otherwise opens the video page. card.getData() is read without a check, so the card must be
     * one bindCard accepted.
     */
    private void openCard(FriendsLikeInfoCard card) {
        VideoPlayer player = feedPlayerView.getSharedPlayer();
        if (player != null) {
            player.setOption("flag_not_upload", true);
        }

        CardActionHelper.performAction(getWeiboContext(), "common_action", card);
        VideoInfo videoInfo = card.getData().videoInfo;
        if (!TextUtils.isEmpty(videoInfo.getScheme())) {
            Router.getInstance().build(Uri.parse(videoInfo.getScheme())).navigate(weiboContext);
        } else {
            openVideo(videoInfo);
        }

    }


    /**
     * Starts from defaults in dp and overrides them with each non-null part of the style, then
     * converts to pixels by multiplying by mDensity and truncating to int. Example: with mDensity
     * 3 the default body top margin of 10 dp becomes 30 px and the radius of 12 becomes 36 px. A
     * null style keeps every default, including the white background.
     */
    private void applyCardStyle(LargeVideoInfoCardStyle cardStyle) {
        float bodyTopMargin = 10f;
        float bodyBottomMargin = 0f;
        float bodyLeftMargin = 0f;
        float bodyRightMargin = 6f;
        float headerBottomMargin = 0f;
        float headerLeftMargin = 0f;
        float headerRightMargin = 0f;
        float headerTopMargin = 0f;
        float ratio = 9f / 16f;
        float avatarHeight = 28f;
        float avatarWidth = 28f;
        float radius = 12f;

        int color = ContextCompat.getColor(bodyCardView.getContext(), R.color.c_white);
        if (cardStyle != null) {
            if (cardStyle.headerStyle != null) {
                // Header margins are replaced together only when the margin object exists; a
                // missing one keeps all four at 0.
                if (cardStyle.headerStyle.margin != null) {
                    headerLeftMargin = cardStyle.headerStyle.margin.left;
                    headerRightMargin = cardStyle.headerStyle.margin.right;
                    headerTopMargin = cardStyle.headerStyle.margin.top;
                    headerBottomMargin = cardStyle.headerStyle.margin.bottom;
                }
                if (cardStyle.headerStyle.avatarStyle != null) {
                    avatarHeight = cardStyle.headerStyle.avatarStyle.height;
                    avatarWidth = cardStyle.headerStyle.avatarStyle.width;
                }
            }
            if (cardStyle.bodyStyle != null) {
                if (cardStyle.bodyStyle.margin != null) {
                    bodyLeftMargin = cardStyle.bodyStyle.margin.left;
                    bodyTopMargin = cardStyle.bodyStyle.margin.top;
                    bodyRightMargin = cardStyle.bodyStyle.margin.right;
                    bodyBottomMargin = cardStyle.bodyStyle.margin.bottom;
                }
                // A radius of -1 selects the default of 12 dp; any other value, including 0, is
                // used as given.
                radius = cardStyle.bodyStyle.radius;
                if (radius == -1) {
                    radius = 12f;
                }
                String backgroundColor = cardStyle.bodyStyle.bgColor;
                // A non-empty bgColor must be a string Color.parseColor accepts, such as
                // "#RRGGBB"; an empty or missing one keeps the white default.
                if (!TextUtils.isEmpty(backgroundColor)) {
                    color = Color.parseColor(backgroundColor);
                }
                // A coverRatio of zero or below falls back to 9/16; positive values are kept.
                ratio = cardStyle.bodyStyle.coverRatio;
                if (ratio > 0) {

                } else {
                    ratio = 9f / 16f;
                }
            }
        }
        // The casts require the header and body views to sit directly in a LinearLayout.
        LinearLayout.LayoutParams headerParams = (LinearLayout.LayoutParams) headerLayout.getLayoutParams();
        headerParams.leftMargin = (int) (headerLeftMargin * mDensity);
        headerParams.rightMargin = (int) (headerRightMargin * mDensity);
        headerParams.topMargin = (int) (headerTopMargin * mDensity);
        headerParams.bottomMargin = (int) (headerBottomMargin * mDensity);
        headerLayout.setLayoutParams(headerParams);
        ViewGroup.LayoutParams imgParams = avatarView.getLayoutParams();
        // 使用dp设置avatar大小
        imgParams.height = (int) (avatarHeight * mDensity);
        imgParams.width = (int) (avatarWidth * mDensity);
        avatarView.setLayoutParams(imgParams);

        LinearLayout.LayoutParams bodyParams = (LinearLayout.LayoutParams) bodyCardView.getLayoutParams();
        bodyParams.leftMargin = (int) (bodyLeftMargin * mDensity);
        bodyParams.rightMargin = (int) (bodyRightMargin * mDensity);
        bodyParams.topMargin = (int) (bodyTopMargin * mDensity);
        bodyParams.bottomMargin = (int) (bodyBottomMargin * mDensity);
        // The cover ratio goes to the proportion layout that holds the player, which sets the
        // cover's shape.
        proportionLayout.setRatio(ratio);
        bodyCardView.setLayoutParams(bodyParams);
        bodyCardView.setRadius(radius * mDensity);
        bodyCardView.setCardBackgroundColor(color);
    }

    /**
     * Deactivates the player and stops cache callbacks. Pair each bind with this call so a
     * released holder no longer changes its like count when another screen likes the same media.
     */
    public void release() {
        if (feedPlayerView != null) {
            feedPlayerView.deactivate();
        }
        CacheEventDispatcher.getInstance().removeListener(this);
    }

    /**
     * Skips empty segments and puts " · " only between segments. Example: an empty builder plus
     * "5" gives "5"; a builder holding a time plus "5" gives the time, " · ", "5".
     */
    private void appendSegment(StringBuilder builder, String segment) {
        if (TextUtils.isEmpty(segment)) {
            return;
        }
        if (builder.length() > 0) {
            builder.append(" · ");
        }
        builder.append(segment);
    }

    /**
     * Does nothing without an author; otherwise the user is added as a Serializable to the
     * statistics arguments bundle before the profile page is opened.
     */
    private void openUserProfile(UserInfo user) {
        if (user == null) {
            return;
        }
        Bundle bundle = getStatisticsInfoArgs();
        bundle.putSerializable("user", user);
        PageNavigator.openUserProfilePage(bundle);
    }

    private void openVideo(VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        PageNavigator.openVideo(getWeiboContext(), videoInfo);
    }

    /**
     * With fromHolder true it opens the share sheet with five actions added in this order: watch
     * later, dislike, background play, download, complaint. Otherwise it builds an ActionDialog.
     * For ownerId 2 it adds watch later, share and complaint with icons; for other ids it adds
     * share then watch later. Dislike is added only when the video has forbid info, and a blank
     * item always comes last.
     */
    private void showMoreDialog(boolean fromHolder, VideoInfo videoInfo, int ownerId, FriendsLikeInfoCard card) {
        if (fromHolder) {
            List<ShareMenuItem> actionItems = new ArrayList<>();
            ShareMenuItem watchLater = createWatchLaterAction(videoInfo);
            actionItems.add(watchLater);
            ShareMenuItem dislike = createDislikeAction(card);
            actionItems.add(dislike);
            ShareMenuItem bgPlay = createBackgroundPlayAction();
            actionItems.add(bgPlay);
            ShareMenuItem download = createDownloadAction();
            actionItems.add(download);
            ShareMenuItem complaint = createComplaintAction(videoInfo);
            actionItems.add(complaint);

            ShareLauncher.shareVideoWithActionsAt(getWeiboContext().getSourceContext(), videoInfo, 0, actionItems, true);
            return;
        }

        List<ActionDialog.ActionItem> actions = new ArrayList<>();
        if (ownerId == 2) {
            ActionDialog.ActionItem watchLaterItem = createWatchLaterItem(videoInfo, true);
            actions.add(watchLaterItem);
            ActionDialog.ActionItem shareItem = createShareItem(videoInfo, true);
            actions.add(shareItem);
            ActionDialog.ActionItem complaintItem = createComplaintItem(videoInfo, true);
            actions.add(complaintItem);
        } else {
            ActionDialog.ActionItem shareItem = createShareItem(videoInfo, true);
            actions.add(shareItem);
            ActionDialog.ActionItem watchLaterItem = createWatchLaterItem(videoInfo, true);
            actions.add(watchLaterItem);
        }

        if (videoInfo.getForbidInfo() != null) {

            // The dislike entry gets an icon only for ownerId 2.
            ActionDialog.ActionItem dislikeItem = createDislikeItem(videoInfo, card, ownerId == 2 ? true : false);
            actions.add(dislikeItem);
        }
        ActionDialog.ActionItem blankItem = createBlankItem();
        actions.add(blankItem);
        new ActionDialog(getWeiboContext().getSourceContext(), actions, R.layout.simple_white_bg_dialog).show();
    }

    /**
     * The item dismisses the dialog right after the request is sent, so the success or failure
     * toast can appear after the dialog is gone. Users who are not logged in are sent to the
     * "login" route with a toast instead.
     */
    private ActionDialog.ActionItem createWatchLaterItem(VideoInfo videoInfo, boolean needDrawableIcon) {
        View view = inflater.inflate(getDialogItemLayout(needDrawableIcon), null);
        final ActionDialog.ActionItem item = new ActionDialog.ActionItem(view);
        TextView textView = (TextView) view.findViewById(R.id.simple_dialog_item_text);
        textView.setText(R.string.add_to_later_watch_list);
        if (needDrawableIcon) {
            ImageView imageView = (ImageView) view.findViewById(R.id.simple_dialog_item_image);
            imageView.setImageResource(R.drawable.icon_bottom_sheet_watch_later);
        }
        view.setOnClickListener(new LoginAwareClickListener() {

            @Override
            public void onLoggedIn(View v) {
                MediaApi.requestWatchLater(getWeiboContext(), videoInfo.getMediaId(), videoInfo.getPlayHistoryId(), true, new MTarget<Object>() {

                    @Override
                    public void onRequestSuccess(Object result) {
                        super.onRequestSuccess(result);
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

    /**
     * Tapping shares the video with the plain share call and then closes the dialog.
     */
    private ActionDialog.ActionItem createShareItem(VideoInfo videoInfo, boolean needDrawableIcon) {
        View view = inflater.inflate(getDialogItemLayout(needDrawableIcon), null);
        final ActionDialog.ActionItem item = new ActionDialog.ActionItem(view);
        TextView textView = (TextView) view.findViewById(R.id.simple_dialog_item_text);
        textView.setText(R.string.share);
        if (needDrawableIcon) {
            ImageView imageView = (ImageView) view.findViewById(R.id.simple_dialog_item_image);
            imageView.setImageResource(R.drawable.icon_bottom_sheet_share);
        }
        view.setOnClickListener(v -> shareVideo(videoInfo, item, v));

        return item;
    }

    private void shareVideo(VideoInfo videoInfo, ActionDialog.ActionItem item, View v) {
        ShareLauncher.shareVideo(getWeiboContext().getSourceContext(), videoInfo, 0);
        item.dismiss();
    }

    /**
     * Logged-in taps report the video's mid as a string with type 1; users who are not logged in
     * are sent to login.
     */
    private ActionDialog.ActionItem createComplaintItem(VideoInfo videoInfo, boolean needDrawableIcon) {
        View view = inflater.inflate(getDialogItemLayout(needDrawableIcon), null);
        final ActionDialog.ActionItem item = new ActionDialog.ActionItem(view);
        TextView textView = (TextView) view.findViewById(R.id.simple_dialog_item_text);
        textView.setText(R.string.video_check_complaint);
        if (needDrawableIcon) {
            ImageView imageView = (ImageView) view.findViewById(R.id.simple_dialog_item_image);
            imageView.setImageResource(R.drawable.icon_bottom_sheet_complaint);
        }
        view.setOnClickListener(new LoginAwareClickListener() {

            @Override
            public void onLoggedIn(View v) {
                long mMid = videoInfo.getMid();
                SpamReportHelper.reportSpam(getWeiboContext(), String.valueOf(mMid), 1);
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

    /**
     * The blank item has no click listener.
     */
    private ActionDialog.ActionItem createBlankItem() {
        View view = inflater.inflate(R.layout.simple_dialog_blank_item, null);
        return new ActionDialog.ActionItem(view);
    }

    /**
     * Fills up to four reason views from the first four forbid_content entries; views with no
     * matching entry keep their layout visibility and have no listener. Example: two entries wire
     * reasons 1 and 2 and leave 3 and 4 untouched. Each wired reason, once logged in, sends
     * feedback with its own type and the shared ext, removes the card and dismisses the dialog.
     * Callers must ensure forbid info is non-null.
     */
    private ActionDialog.ActionItem createDislikeItem(VideoInfo videoInfo, FriendsLikeInfoCard card, boolean needDrawableIcon) {
        View view = inflater.inflate(getDislikeItemLayout(needDrawableIcon), null);
        final ActionDialog.ActionItem item = new ActionDialog.ActionItem(view);
        TextView dislikeReason1 = (TextView) view.findViewById(R.id.dislike_reason_1);
        TextView dislikeReason2 = (TextView) view.findViewById(R.id.dislike_reason_2);
        TextView dislikeReason3 = (TextView) view.findViewById(R.id.dislike_reason_3);
        TextView dislikeReason4 = (TextView) view.findViewById(R.id.dislike_reason_4);
        if (needDrawableIcon) {
            ImageView imageView = (ImageView) view.findViewById(R.id.simple_dialog_item_image);
            imageView.setImageResource(R.drawable.icon_bottom_sheet_dislike);
        }
        ForbidInfo forbidInfo = videoInfo.getForbidInfo();
        // One feedback ext is read once and sent with whichever reason is tapped.
        String forbid_ext = forbidInfo.getFeed_back_ext();
        if (forbidInfo.getForbid_content().size() > 0) {
            String forbid_type = forbidInfo.getForbid_content().get(0).forbid_type;
            String forbid_text = forbidInfo.getForbid_content().get(0).forbid_text;
            dislikeReason1.setVisibility(View.VISIBLE);
            dislikeReason1.setText(forbid_text);
            dislikeReason1.setOnClickListener(new LoginAwareClickListener() {

                @Override
                public void onLoggedIn(View v) {
                    MediaApi.requestFeedback(getWeiboContext(), forbid_type, forbid_ext, null);
                    reduceSimilarContent(card);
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


        if (forbidInfo.getForbid_content().size() > 1) {
            String forbid_type = forbidInfo.getForbid_content().get(1).forbid_type;
            String forbid_text = forbidInfo.getForbid_content().get(1).forbid_text;
            dislikeReason2.setVisibility(View.VISIBLE);
            dislikeReason2.setText(forbid_text);
            dislikeReason2.setOnClickListener(new LoginAwareClickListener() {

                @Override
                public void onLoggedIn(View v) {
                    MediaApi.requestFeedback(getWeiboContext(), forbid_type, forbid_ext, null);
                    reduceSimilarContent(card);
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

        if (forbidInfo.getForbid_content().size() > 2) {
            String forbid_type = forbidInfo.getForbid_content().get(2).forbid_type;
            String forbid_text = forbidInfo.getForbid_content().get(2).forbid_text;
            dislikeReason3.setVisibility(View.VISIBLE);
            dislikeReason3.setText(forbid_text);
            dislikeReason3.setOnClickListener(new LoginAwareClickListener() {

                @Override
                public void onLoggedIn(View v) {
                    MediaApi.requestFeedback(getWeiboContext(), forbid_type, forbid_ext, null);
                    reduceSimilarContent(card);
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

        if (forbidInfo.getForbid_content().size() > 3) {
            String forbid_type = forbidInfo.getForbid_content().get(3).forbid_type;
            String forbid_text = forbidInfo.getForbid_content().get(3).forbid_text;
            dislikeReason4.setVisibility(View.VISIBLE);
            dislikeReason4.setText(forbid_text);
            dislikeReason4.setOnClickListener(new LoginAwareClickListener() {

                @Override
                public void onLoggedIn(View v) {
                    MediaApi.requestFeedback(getWeiboContext(), forbid_type, forbid_ext, null);
                    reduceSimilarContent(card);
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

    //Do reduce like dislike content
    private void reduceSimilarContent(FriendsLikeInfoCard card) {
        // Removal happens only when the card is still in the adapter. After an earlier removal
        // indexOf returns a negative index, so a second dislike neither removes another item nor
        // shows the toast again.
        AdapterManager.Editor editor = getDelegate().edit();
        int index = editor.indexOf(card);
        if (index >= 0) {
            editor.removeAt(index);
            editor.notifyItemRemoved(index);
            ToastUtils.showShortRes(R.string.will_reduce_such_content);
        }
    }

    /**
     * All the work happens inside shouldShow, which returns true on every path. With no bound
     * video or an empty reason list nothing is sent or removed. With no forbid info the card is
     * removed without feedback. Otherwise the loop below decides.
     */
    private ShareMenuItem createDislikeAction(FriendsLikeInfoCard card) {
        AbstractShareAction dislikeAction = new AbstractShareAction(new VideoShareContent(getWeiboContext().getSourceContext())) {
            @Override
            public boolean shouldShow(View ignored) {
                if (videoInfo == null) {
                    return true;
                }
                ForbidInfo forbidInfo = videoInfo.getForbidInfo();
                if (forbidInfo == null) {
                    reduceSimilarContent(card);
                    return true;
                }
                List<ForbidInfo.ForbidContent> forbidContents = forbidInfo.getForbid_content();
                if (forbidContents == null || forbidContents.size() == 0) {
                    return true;
                }
                // Only the first entry with type "1" sends feedback, with the shared feedback ext.
                // With no such entry, nothing is sent and the card stays.
                for (ForbidInfo.ForbidContent forbidContent : forbidContents) {
                    if ("1".equals(forbidContent.forbid_type)) {
                        MediaApi.requestFeedback(getWeiboContext(), forbidContent.forbid_type, forbidInfo.getFeed_back_ext(), null);
                        reduceSimilarContent(card);
                        break;
                    }
                }
                return true;
            }

        };
        return dislikeAction.setLabel("不感兴趣").setIconRes(R.drawable.ic_action_dislike);
    }

    /**
     * Guests get a non-fullscreen event posted and are sent to login; everyone else gets the
     * download quality selector.
     */
    private ShareMenuItem createDownloadAction() {
        final String label = BaseApp.getApp().getString(R.string.cache);
        AbstractShareAction download = new AbstractShareAction(new VideoShareContent(getWeiboContext().getSourceContext())) {
            @Override
            public boolean shouldShow(View v) {
                if (AccountUtils.isGuest()) {
                    MainThreadBus.getInstance().post(new MediaControllerView.FullScreenEvent().setFullScreen(false));
                    Router.getInstance().build("login").navigate(getWeiboContext());
                    return true;
                }
                downloader.showQualitySelector();
                return true;
            }
        };
        return download.setLabel(label).setIconRes(R.drawable.playback_page_download);
    }

    /**
     * Reports the video's mid with type 1 with no login check here, unlike the dialog complaint
     * item; a null video reports nothing.
     */
    private ShareMenuItem createComplaintAction(final VideoInfo videoInfo) {
        final String label = BaseApp.getApp().getString(R.string.video_check_complaint);
        AbstractShareAction spam = new AbstractShareAction(new VideoShareContent(getWeiboContext().getSourceContext())) {
            @Override
            public boolean shouldShow(View v) {
                if (videoInfo != null) {
                    long mMid = videoInfo.getMid();
                    SpamReportHelper.reportSpam(getWeiboContext(), String.valueOf(mMid), 1);
                }
                return true;
            }
        };
        return spam.setLabel(label).setIconRes(R.drawable.playback_page_report);
    }

    /**
     * The starting icon reflects the setting when the menu is built. On tap, the toast and icon
     * show the state being switched to before the setting is flipped. Example: while enabled, a
     * tap shows the disable message, sets the unselected icon and turns background play off.
     */
    private ShareMenuItem createBackgroundPlayAction() {
        int iconRes = BackgroundPlayManager.isEnabled() ? R.drawable.playback_page_backstage_selected : R.drawable.playback_page_backstage;
        final String label = BaseApp.getApp().getString(R.string.bg_play_video);
        final String closeBgPlay = BaseApp.getApp().getString(R.string.bg_play_video_disable);
        final String openBgPlay = BaseApp.getApp().getString(R.string.bg_play_video_enable);
        AbstractShareAction backgroundPlay = new AbstractShareAction(new VideoShareContent(getWeiboContext().getSourceContext())) {
            @Override
            public boolean shouldShow(View v) {
                if (BackgroundPlayManager.isEnabled()) {
                    ToastUtils.showShort(closeBgPlay);
                    ((ImageView) (v.findViewById(R.id.iv_icon))).setImageDrawable(BaseApp.getApp().getResources().getDrawable(R.drawable.playback_page_backstage));
                } else {
                    ((ImageView) (v.findViewById(R.id.iv_icon))).setImageDrawable(BaseApp.getApp().getResources().getDrawable(R.drawable.playback_page_backstage_selected));
                    ToastUtils.showShort(openBgPlay);
                }
                BackgroundPlayManager.setEnabled(!BackgroundPlayManager.isEnabled());
                return true;
            }
        };
        return backgroundPlay.setLabel(label).setIconRes(iconRes);
    }


    /**
     * Only logged-in users trigger a request; for others the tap does nothing more. A null
     * statistics context is replaced with a DefaultStatisticsContext stored in the shared field,
     * so later calls reuse it. The result toasts use strings read when the action is built.
     */
    private ShareMenuItem createWatchLaterAction(final VideoInfo videoInfo) {
        final String label = BaseApp.getApp().getString(R.string.watch_later);
        final String watchLaterSuccess = BaseApp.getApp().getString(R.string.add_success);
        final String watchLaterFailed = BaseApp.getApp().getString(R.string.add_failed);
        int iconRes = R.drawable.ic_watch_later;

        AbstractShareAction watchLater = new AbstractShareAction(new VideoShareContent(getWeiboContext().getSourceContext())) {
            @Override
            public boolean shouldShow(View v) {
                if (AccountUtils.isLoggedIn()) {
                    if (weiboContext == null) {
                        weiboContext = new DefaultStatisticsContext(BaseApp.getAppContext());
                    }
                    MediaApi.requestWatchLater(weiboContext, videoInfo.getMediaId(), videoInfo.getPlayHistoryId(), true, new MTarget<Object>() {

                        @Override
                        public void onRequestSuccess(Object result) {
                            super.onRequestSuccess(result);
                            ToastUtils.showShort(watchLaterSuccess);
                        }

                        @Override
                        public void onFailure(Exception e) {
                            super.onFailure(e);
                            ToastUtils.showShort(watchLaterFailed);
                        }
                    });
                }
                return true;
            }
        };
        return watchLater.setLabel(label).setIconRes(iconRes);
    }

    /**
     * The icon layout is used only when an icon will be set; findViewById for the image view
     * relies on that layout.
     */
    private int getDialogItemLayout(boolean needDrawableIcon) {
        return needDrawableIcon ? R.layout.simple_dialog_item_left_with_icon : R.layout.simple_dialog_item_left;
    }

    /**
     * Picks the icon variant of the dislike layout under the same rule as getDialogItemLayout.
     */
    private int getDislikeItemLayout(boolean needDrawableIcon) {
        return needDrawableIcon ? R.layout.simple_dialog_item_dislike_with_icon : R.layout.simple_dialog_item_dislike;
    }
}
