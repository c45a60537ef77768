/*
 * Fills a video intro header with the title, the time and play count, an expandable description
 * with tag rows, and a bar of favourite, like, comment, share and repost buttons. setHost must be
 * called before bindVideo, which fills the views from a VideoInfo. Through bindCounts it also
 * schedules two StateChangeTask runnables: after 5 s the share icon starts a pop, settle and
 * endlessly repeating pulse, and after 20 s that is stopped and the plain icon restored. The
 * animating flag is shared by the animator chain, the share click and the attach and detach
 * callbacks, and dirty carries it across a detach so re-attaching restarts the animation.
 */
package com.weibo.planetvideo.video.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.cache.CacheEventDispatcher;
import com.weibo.planetvideo.composer.util.RepostHelper;
import com.weibo.planetvideo.feed.model.feedrecommend.SpannableText;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoTag;
import com.weibo.planetvideo.feed.view.AnimationView;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.umeng.UmengUtils;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;
import com.weibo.planetvideo.framework.utils.MediaApi;
import com.weibo.planetvideo.system.PlanetApplication;
import com.weibo.planetvideo.utils.share.ShareLauncher;
import com.weibo.planetvideo.utils.spannableparse.ClickSpanMovementMethod;
import com.weibo.planetvideo.video.event.IndexEvent;
import com.weibo.planetvideo.widgets.TagContainerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VideoYoutubeIntroHeaderView extends FrameLayout implements View.OnClickListener {

    /**
     * Last bound video; bindContent compares against it by identity to skip rebuilding the
     * description, and the click handlers read and change it.
     */
    private VideoInfo videoInfo;

    /**
     * Stages of the share-icon animation, each created on first use and reused: pop (120 ms), then
     * settle (640 ms), then the reset pulse (880 ms), which repeats while animating is true.
     */
    private ValueAnimator resetAnimator;
    private ValueAnimator popAnimator;
    private ValueAnimator settleAnimator;

    /**
     * True from the start of the pop until the reset task, a share click, a rebind or a detach
     * clears it; startPopAnimation ignores calls while it is set, and the pulse only repeats while
     * it is set.
     */
    private boolean animating = false;
    /**
     * Set on detach when the animation was running, so onAttachedToWindow knows to start it again.
     */
    private boolean dirty = false;

    private ViewGroup favContainer, likeContainer, shareContainer, commentContainer, transpondContainer;
    private ImageView shareButton, commentButton, transpondButton;
    private AnimationView favButton, likeButton;
    private TextView favoriteCountView, attitudeCountView, commentCountView, transpondCountView;

    TextView contentView;
    ImageView arrowView;
    private LinearLayout extraTagsLayout;
    /**
     * Whether the description has text to show; the arrow toggle only changes the description's
     * visibility when it is true.
     */
    private boolean hasContent;
    /**
     * Whether some tags did not fit the main row and were put in extra rows; the arrow toggle only
     * shows or hides those rows when it is true.
     */
    private boolean hasExtraTags;
    /**
     * Expanded state of the arrow; bindContent resets it to collapsed whenever it rebuilds.
     */
    private boolean contentExpanded;
    private TagContainerView tagContainer;

    /**
     * Supplies the source context, the span owner, login routing and the request context;
     * bindVideo does nothing until it is set.
     */
    private StatisticsContext host;

    /**
     * Posted on this view: popTask calls onStateChanged(1) to start the share animation, and
     * resetTask calls onStateChanged(0) to stop it.
     */
    StateChangeTask popTask;
    StateChangeTask resetTask;

    public VideoYoutubeIntroHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflation has to come before initViews, whose lookups need the inflated children.
        LayoutInflater.from(context).inflate(R.layout.view_video_youtube_intro_header, this);
        initViews();
    }

    public VideoYoutubeIntroHeaderView(Context context) {
        this(context, null);
    }

    public VideoYoutubeIntroHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initViews() {
        contentView = (TextView) findViewById(R.id.tv_content);
        arrowView = (ImageView) findViewById(R.id.iv_arrow);

        favButton = (AnimationView) findViewById(R.id.video_youtube_fav_btn);
        likeButton = (AnimationView) findViewById(R.id.video_youtube_like_btn);
        shareButton = (ImageView) findViewById(R.id.video_youtube_share_btn);
        commentButton = (ImageView) findViewById(R.id.video_youtube_comment_btn);
        transpondButton = (ImageView) findViewById(R.id.video_youtube_transpond_btn);
        favContainer = (ViewGroup) findViewById(R.id.ll_video_youtube_fav_btn);
        likeContainer = (ViewGroup) findViewById(R.id.ll_video_youtube_like_btn);
        shareContainer = (ViewGroup) findViewById(R.id.ll_video_youtube_share_btn);
        commentContainer = (ViewGroup) findViewById(R.id.ll_video_youtube_comment_btn);
        transpondContainer = (ViewGroup) findViewById(R.id.ll_video_youtube_transpond_btn);
        attitudeCountView = (TextView) findViewById(R.id.tv_attitude_count);
        commentCountView = (TextView) findViewById(R.id.tv_comment_count);
        favoriteCountView = (TextView) findViewById(R.id.tv_favorite_count);
        transpondCountView = (TextView) findViewById(R.id.tv_video_youtube_transpond_count);

        extraTagsLayout = (LinearLayout) findViewById(R.id.ll_extra_tags);
        tagContainer = (TagContainerView) findViewById(R.id.ll_video_tags);
        favContainer.setOnClickListener(this);
        likeContainer.setOnClickListener(this);
        shareContainer.setOnClickListener(this);
        commentContainer.setOnClickListener(this);
        transpondContainer.setOnClickListener(this);

        popTask = new StateChangeTask(1);
        resetTask = new StateChangeTask(0);
    }

    public void setHost(StatisticsContext host) {
        this.host = host;
    }

    public void bindVideo(VideoInfo videoInfo) {
        // bindContent needs host for span owners and extra tag rows, so binding waits for setHost;
        // a null video leaves the views as they are.
        if (videoInfo == null || host == null) {
            return;
        }

        // An empty or null title falls back to a generic string resource.
        String title = TextUtils.isEmpty(videoInfo.getTitle()) ?
                BaseApp.getApp().getString(R.string.a_mysterious_video) : videoInfo.getTitle();

        TextView titleView = (TextView) findViewById(R.id.video_mini_title);
        titleView.setText(title);

        bindContent(videoInfo);
        TextView timeView = (TextView) findViewById(R.id.tv_time);
        // Relative creation time and formatted play count, joined by a middle dot and followed by
        // a suffix meaning "views".
        timeView.setText
                (
                String.format
                        (
                        "%s·%s次观看",
                        DateUtils.formatRelativeTime(videoInfo.getCreateTime()),
                        AppHelper.formatCount(videoInfo.getPlayCount())
                        )
        );

        int reprostCount = videoInfo.getRespostsCount();
        // A zero or negative repost count shows the repost label instead of a number.
        String countStr = (reprostCount > 0) ? AppHelper.formatCount(reprostCount) : getContext().getString(R.string.transpond);
        transpondCountView.setText(countStr);

        bindCounts(videoInfo);

        // Stored last, so the identity check in bindContent compares the new video with the one
        // bound before; binding the same object again refreshes the title, time and counts but
        // keeps the description and its expand state.
        this.videoInfo = videoInfo;
    }

    private void bindContent(VideoInfo videoInfo) {
        if (videoInfo == this.videoInfo) {
            return;
        }

        // The description starts collapsed; only the arrow click makes it visible.
        contentView.setVisibility(View.GONE);
        contentView.setMovementMethod(ClickSpanMovementMethod.getInstance());

        /**
         * 描述
         */
        hasContent = false;
        // Styled spans take precedence over plain text; their owner is set to host so clicks on
        // them are handled through it.
        SpannableText statusContent = videoInfo.getStatusContent();
        if (statusContent != null) {
            if (statusContent.spannableContent != null) {
                hasContent = true;
                statusContent.spannableContent.setOwner(host);
                contentView.setText(statusContent.spannableContent, TextView.BufferType.SPANNABLE);
            } else if (!TextUtils.isEmpty(statusContent.text)) {
                hasContent = true;
                contentView.setText(statusContent.text);
            }
        } else {
            contentView.setText(null);
        }

        /**
         * 标签
         */

        int allTagCount = videoInfo.getVideoTag() != null ? videoInfo.getVideoTag().size() : 0;
        // fillTags returns how many tags fit in the main tag row; any left over go into extra rows
        // that appear only when expanded.
        int shownCount = tagContainer.fillTags(videoInfo.getVideoTag(), true);

        hasExtraTags = false;
        // Old extra rows are removed first so that rebinding does not stack them.
        extraTagsLayout.removeAllViews();
        if (videoInfo.getVideoTag() != null && shownCount < allTagCount) {
            hasExtraTags = true;
            addExtraTags(shownCount, videoInfo.getVideoTag());
        }
        extraTagsLayout.setVisibility(View.GONE);

        arrowView.setImageResource(R.drawable.common_arrow_down);
        contentExpanded = false;
        arrowView.setOnClickListener(this);

        // The arrow shows when there is plain description text or there are overflow tags; &&
        // binds tighter than ||, so the null check only guards the text test.
        if (statusContent != null && !TextUtils.isEmpty(statusContent.text) || hasExtraTags) {
            arrowView.setVisibility(VISIBLE);
        } else {
            arrowView.setVisibility(GONE);
        }
    }

    /**
     * Adds rows until every tag from index shown onward is placed: each pass hands the remaining
     * tags to a new TagContainerView, 24 dp tall with an 8 dp top margin, and advances shown by
     * how many it took. Example: with 10 tags and 4 in the main row, rows taking 4 and then 2
     * bring shown to 8 and then 10, and the next slice is empty, so the loop ends.
     */
    private void addExtraTags(int shown, List<VideoTag> tags) {
        int allTagCount = tags.size();
        while (true) {
            List<VideoTag> videoTags = sliceTags(shown, tags);
            if (videoTags.size() <= 0 || shown >= allTagCount) {
                break;
            }

            Context sourceContext = host.getSourceContext();
            TagContainerView tagContainerView = new TagContainerView(sourceContext);
            LinearLayout.LayoutParams layoutLP = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, KeyboardUtils.dipToPx(sourceContext, 24));
            layoutLP.topMargin = KeyboardUtils.dpToPx(8f);
            extraTagsLayout.addView(tagContainerView, layoutLP);
            shown += tagContainerView.fillTags(videoTags, true);
        }
    }

    /**
     * Returns a new list of the tags from index start to the end; a null list, or a start at or
     * past the end, gives an empty list.
     */
    private List<VideoTag> sliceTags(int start, List<VideoTag> tags) {
        List<VideoTag> result = new ArrayList<>();
        if (tags == null) {
            return result;
        }

        for (int i = start; i < tags.size(); i++) {
            result.add(tags.get(i));
        }

        return result;
    }

    /**
     * Sets the favourite and like states and labels; a count of zero or below shows the action's
     * label instead of a number.
     */
    private void bindCounts(VideoInfo videoInfo) {
        favButton.setSelect(videoInfo.isFavorite());
        if (!videoInfo.isFavorite()) {
            favoriteCountView.setText(R.string.favorite);
        } else {
            favoriteCountView.setText(R.string.favorited);
        }

        likeButton.setSelect(videoInfo.isAttitude());
        int likeCount = videoInfo.getAttitudesCount();
        if (likeCount > 0) {
            attitudeCountView.setText(AppHelper.formatCount(likeCount));
        } else {
            attitudeCountView.setText(R.string.notice_good);
        }

        int commentCount = videoInfo.getCommentsCount();
        if (commentCount > 0) {
            commentCountView.setText(AppHelper.formatCount(commentCount));
        } else {
            commentCountView.setText(R.string.comment);

        }
        // Restores the plain icon, since the share animation swaps it for another.
        shareButton.setImageResource(R.drawable.video_button_share);

        // Restarts the share-animation timers on every call, including calls from the like and
        // favourite animation callbacks: pop after 5 s, stop after 20 s. Removing them first keeps
        // only one of each pending.
        removeCallbacks(popTask);
        removeCallbacks(resetTask);
        postDelayed(popTask, 5000);
        postDelayed(resetTask, 20000);
        // A running pulse is stopped, then both flags are cleared so a pending pop can start again
        // and a later re-attach does not replay the old run.
        if (animating) {
            cancelResetAnimation();
        }
        animating = false;
        dirty = false;

    }

    @Override
    public void onClick(View v) {

        HashMap<String, String> params;
        switch (v.getId()) {

            // Toggles the expand state; the description and the extra tags are each shown or
            // hidden only when they have content, so an empty one stays gone.
            case R.id.iv_arrow: {
                contentExpanded = !contentExpanded;
                if (contentExpanded) {
                    arrowView.setImageResource(R.drawable.common_arrow_up);
                    if (hasContent) {
                        contentView.setVisibility(View.VISIBLE);
                    }

                    if (hasExtraTags) {
                        extraTagsLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    arrowView.setImageResource(R.drawable.common_arrow_down);
                    if (hasContent) {
                        contentView.setVisibility(View.GONE);
                    }

                    if (hasExtraTags) {
                        extraTagsLayout.setVisibility(View.GONE);
                    }
                }

                break;
            }
            case R.id.ll_video_youtube_comment_btn:
                /*
                    评论
                */
                params = new HashMap<>();
                // Logs an analytics event keyed by the media id, then posts IndexEvent(1) on the
                // main-thread bus.
                params.put("VideoID", "" + videoInfo.getMediaId());
                UmengUtils.onEvent(PlanetApplication.getApp(), "10008", params);

                MainThreadBus.getInstance().post(new IndexEvent(1));
                break;
            case R.id.ll_video_youtube_share_btn:
                /*
                    分享
                */
                ShareLauncher.shareVideo(host.getSourceContext(), videoInfo, 0);
                if (animating) {
                    onStateChanged(0);
                    removeCallbacks(resetTask);
                }

                params = new HashMap<>();
                params.put("VideoID", "" + videoInfo.getMediaId());
                UmengUtils.onEvent(PlanetApplication.getApp(), "10011", params);
                break;
            case R.id.ll_video_youtube_like_btn:
                /*
                    喜欢
                */
                params = new HashMap<>();
                params.put("VideoID", "" + videoInfo.getMediaId());
                UmengUtils.onEvent(PlanetApplication.getApp(), "10010", params);

                if (!AccountUtils.isLoggedIn()) {
                    Router.getInstance().build("login")
                            .navigate(host);
                    return;
                }
                // The like state and count are flipped locally first, so the cache event, the
                // toggle and the request all carry the new state. Example: liked with 12 likes, a
                // tap gives unliked with 11.
                videoInfo.setAttitude(!videoInfo.isAttitude());
                if(videoInfo.isAttitude()){
                    videoInfo.setAttitudesCount(videoInfo.getAttitudesCount() + 1);
                }else {
                    videoInfo.setAttitudesCount(videoInfo.getAttitudesCount() - 1);
                }
                // The listener is replaced on every tap; both callbacks resync the button and
                // rebind the counts, which also restarts the share-animation timers.
                likeButton.setOnViewClickListener(new AnimationView.OnViewClickListener() {
                    @Override
                    public void onAnimationFinished() {
                        likeButton.setSelect(videoInfo.isAttitude());
                        bindCounts(videoInfo);
                    }

                    @Override
                    public void onAnimationStarted() {

                    }

                    @Override
                    public void onClickSelected() {
                        likeButton.setSelect(videoInfo.isAttitude());
                        bindCounts(videoInfo);
                    }
                });

                CacheEventDispatcher.getInstance().dispatchCacheChanged(videoInfo.getMediaId(), videoInfo.isAttitude());

                likeButton.performToggle();
                // Sends the new like state with no result target.
                MediaApi.requestAttitude(host, videoInfo.getMediaId(), videoInfo.isAttitude(), 1, (MTarget) null);

                break;
            case R.id.ll_video_youtube_fav_btn:
                /*
                    收藏
                */
                params = new HashMap<>();
                params.put("VideoID", "" + videoInfo.getMediaId());
                UmengUtils.onEvent(PlanetApplication.getApp(), "10009", params);
                if (!AccountUtils.isLoggedIn()) {
                    Router.getInstance().build("login")
                            .navigate(host);
                    return;
                }
                // Only the favourite flag flips; its label comes from bindCounts, so there is no
                // count to adjust.
                videoInfo.setFavorite(!videoInfo.isFavorite());
                favButton.setOnViewClickListener(new AnimationView.OnViewClickListener() {
                    @Override
                    public void onAnimationFinished() {
                        favButton.setSelect(videoInfo.isFavorite());
                        bindCounts(videoInfo);
                    }

                    @Override
                    public void onAnimationStarted() {

                    }

                    @Override
                    public void onClickSelected() {
                        favButton.setSelect(videoInfo.isFavorite());
                        bindCounts(videoInfo);
                    }
                });
                //add or cancel
                favButton.performToggle();
                // Sends the new favourite state with the media id and mid, and no result callback.
                MediaApi.requestFavorite(host, videoInfo.getMediaId(), videoInfo.getMid(), videoInfo.isFavorite(), null);
                break;
            case R.id.ll_video_youtube_transpond_btn:
                //转发
                RepostHelper.openRepost(host, videoInfo);
                break;
        }
    }

    /**
     * State 1 starts the animation; any other value stops the pulse and restores the plain share
     * icon. Nothing happens if the share button is absent.
     */
    void onStateChanged(int state) {
        if (shareButton == null) {
            return;
        }

        if (state == 1) {
            startPopAnimation();
        } else {
            cancelResetAnimation();
            resetShareIcon();
        }
    }

    private void startPopAnimation() {
        // Starts only when the view is visible and nothing is already running, so a second pop
        // during a run is ignored.
        if (getVisibility() != VISIBLE || animating) {
            return;
        }

        animating = true;

        if (popAnimator == null) {
            // The pop stage uses mode 1, which runs computeSettleValues: over 120 ms the icon
            // shrinks from scale 1 to 0.5 and fades out after the first third.
            popAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(120);
            popAnimator.setInterpolator(new AccelerateInterpolator());
            popAnimator.addUpdateListener(new ScaleUpdateListener(shareButton, 1));
            popAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // At the end of the pop the icon is swapped, and the settle stage (mode 0,
                    // computePopValues) grows the new icon back in over 640 ms; the settle
                    // animator is built once, at the first pop's end.
                    shareButton.setImageResource(R.drawable.video_detail_wx_share);
                    if (settleAnimator == null) {
                        settleAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(640);
                        settleAnimator.setInterpolator(new DecelerateInterpolator());
                        settleAnimator.addUpdateListener(new ScaleUpdateListener(shareButton, 0));
                        settleAnimator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                // The pulse begins 640 ms after the settle ends.
                                startResetAnimation(640);
                            }
                        });
                    }
                    settleAnimator.start();
                }
            });
        }

        popAnimator.start();
    }

    /**
     * Scale goes 0.65 at f=0, to 1.05 at f=0.375, to 0.98 at 0.625, to 1.0 at f=1. Alpha starts at
     * 0 and rises to 1 at f=0.375, then is held at 1.
     */
    private static Pair<Float, Float> computePopValues(float fraction) {
        float scale;
        float alpha;

        if (fraction < 0.375f) {
            scale = 0.65f + 1.0667f * fraction;
        } else if (fraction < 0.625f) {
            scale = 1.155f - 0.28f * fraction;
        } else {
            scale = 0.947f + 0.053f * fraction;
        }

        if (fraction < 0.375f) {
            alpha = 2.667f * fraction;
        } else {
            alpha = 1f;
        }

        return new Pair<>(scale, alpha);
    }

    /**
     * Scale falls linearly from 1 at fraction 0 to 0.5 at 1. Alpha stays 1 up to one third, then
     * follows 1.5 - 1.5f, which is 1 at one third and reaches 0 at 1; at f=0.6 it is 0.6.
     */
    private static Pair<Float, Float> computeSettleValues(float fraction) {
        float alpha;

        if (fraction < 0.33333334f) {
            alpha = 1f;
        } else {
            alpha = 1.5f - 1.5f * fraction;
        }

        return new Pair<>(1f -0.5f * fraction, alpha);
    }

    /**
     * Piecewise-linear pulse: 1 rising to 1.2 by 0.136, down to 0.88 by 0.318, up to 1.08 by 0.5,
     * down to 1.0 by 0.727, then to 0.96 at 1. Each segment starts at the previous one's end
     * value; for example f=0.227 is halfway down the second segment, 1.2 - 0.16 = 1.04.
     */
    private static float computeResetScale(float fraction) {
        if (fraction < 0.136f) {
            return 1f + fraction / 0.136f * 0.20000005f;
        } else if (fraction < 0.318f) {
            return 1.2f - (fraction - 0.136f) * 0.32000005f / 0.18199998f;
        } else if (fraction < 0.5f) {
            return 0.88f + (fraction - 0.318f) * 0.2f / 0.18200001f;
        } else if (fraction < 0.727f) {
            return 1.08f - (fraction - 0.5f) * 0.08f / 0.227f;
        } else {
            return 1f - (fraction - 0.727f) * 0.04000002f / 0.273f;
        }
    }

    /**
     * Runs one 880 ms pulse after the given delay; the end listener chains another after 1040 ms
     * while animating is true, so the loop lasts until something clears it. The animator is built
     * once, and each call only updates the start delay.
     */
    private void startResetAnimation(long delay) {
        if (resetAnimator == null) {
            resetAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(880);
            resetAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            resetAnimator.addUpdateListener(new ScaleUpdateListener(shareButton, 2));
            resetAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (animating) {
                        // endless
                        startResetAnimation(1040);
                    }
                }
            });
        }

        resetAnimator.setStartDelay(delay);
        resetAnimator.start();
    }

    private void cancelResetAnimation() {
        // Only acts once the pulse animator exists and animating is set. animating is cleared
        // before end() because end() fires the end listener, which would otherwise chain another
        // pulse.
        if (resetAnimator != null && animating) {
            animating = false;
            if (resetAnimator.isRunning()) {
                resetAnimator.end();
            }
            resetAnimator.cancel();
        }
    }

    private void resetShareIcon() {
        shareButton.setImageResource(R.drawable.video_button_share);
    }

    /**
     * Cancel that skips null, used on detach for each animator.
     */
    public void cancelAnimator(ValueAnimator animator){
        if(animator != null){
            animator.cancel();
        }
    }

    /**
     * A detach during the share animation stopped it; the re-attach runs it again from the pop,
     * with the reset 15 s on as after a bind. A rebind in between clears dirty.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (dirty) {
            dirty = false;
            // Cancelling on detach fires the pop's end listener, which may have swapped in the
            // other icon, so the plain one is restored before the pop runs again.
            resetShareIcon();
            // Runs the pop at once instead of after the 5 s delay that a bind uses.
            post(popTask);
            postDelayed(resetTask, 15000);
        }
    }

    /**
     * Removes the scheduled pop and reset tasks and cancels all three animators. dirty keeps
     * whether the animation was running, for onAttachedToWindow.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(popTask);
        removeCallbacks(resetTask);
        // Read before animating is cleared on the next line.
        dirty = animating;
        // Cleared before cancelling, so the pulse's end listener, which cancel also fires, does
        // not chain another pulse.
        animating = false;
        // Cancelling fires each end listener, which starts the next stage, so the animators are
        // cancelled in chain order: pop, then settle, then reset.
        cancelAnimator(popAnimator);
        cancelAnimator(settleAnimator);
        cancelAnimator(resetAnimator);
    }

    /**
     * Fixed-state runnable posted on this view, so removeCallbacks can drop it before it runs.
     */
    private class StateChangeTask implements Runnable {
        int state;
        public StateChangeTask(int state) {
            this.state = state;
        }
        @Override
        public void run() {
            onStateChanged(state);
        }
    }

    static class ScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        /**
         * Held weakly; once the view is collected, updates are skipped.
         */
        private WeakReference<ImageView> viewRef;
        private int mode;

        ScaleUpdateListener(ImageView view, int mode) {
            this.viewRef = new WeakReference<>(view);
            this.mode = mode;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            ImageView view = viewRef.get();
            if (view == null) {
                return;
            }

            // Modes 0 and 1 set scale and alpha from computePopValues and computeSettleValues;
            // mode 2 changes scale only, leaving alpha as the earlier stages set it. Any other
            // mode does nothing.
            switch (mode) {
                case 0: {
                    Pair<Float, Float> values = computePopValues((Float) animation.getAnimatedValue());
                    view.setScaleX(values.first);
                    view.setScaleY(values.first);
                    view.setAlpha(values.second);
                    break;
                }
                case 1: {
                    Pair<Float, Float> values = computeSettleValues((Float) animation.getAnimatedValue());
                    view.setScaleX(values.first);
                    view.setScaleY(values.first);
                    view.setAlpha(values.second);
                    break;
                }
                case 2: {
                    float value = computeResetScale((Float) animation.getAnimatedValue());
                    view.setScaleX(value);
                    view.setScaleY(value);
                    break;
                }
            }
        }

    }

}
