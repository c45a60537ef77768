package com.weibo.planetvideo.video.view.countdown;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Transformation;
import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.RoundTransformation;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.Cover;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.abtest.ABModeHolder;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.DrawableUtils;
import com.weibo.planetvideo.video.event.PlaceholderEvent;
import com.weibo.planetvideo.video.model.AutoNextState;

import java.util.List;

/**
 * Half-screen countdown. It shows the next video's cover, title and author. Both the cover and the
 * play-next button lead to the next video.
 */
public class HalfScreenCountDownView extends CountDownView {

    private ImageView backButton;
    private ImageView moreButton;
    private TextView countDownPrefix;
    private TextView countDownProgress;
    private TextView countDownSuffix;
    private ImageView nextVideoCover;
    private TextView nextVideoTitle;
    private ImageView authorAvatar;
    private TextView authorName;
    private TextView replayButton;
    private TextView playNextButton;

    public HalfScreenCountDownView(@NonNull Context context) {
        super(context);
        // The views must be looked up before listeners are bound, or the binding would hit null
        // fields.
        initViews();
        bindClickListeners();
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_count_down_half_screen;
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this::onBackClicked);
        moreButton.setOnClickListener(this::onMoreClicked);
        authorAvatar.setOnClickListener(this::onAuthorClicked);
        replayButton.setOnClickListener(this::onReplayClicked);
        nextVideoCover.setOnClickListener(this::onNextVideoClicked);
        playNextButton.setOnClickListener(this::onPlayNextClicked);
    }

    private void onBackClicked(View view) {
        notifyBackClick();
    }

    private void onMoreClicked(View view) {
        notifyMoreClick();
    }

    private void onAuthorClicked(View view) {
        notifyAuthorClick();
    }

    private void onReplayClicked(View view) {
        notifyReplayClick();
    }

    private void onNextVideoClicked(View view) {
        notifyNextVideoClick();
    }

    private void onPlayNextClicked(View view) {
        // Same callback as a cover click, so both targets behave the same way.
        notifyNextVideoClick();
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back_btn);
        moreButton = findViewById(R.id.iv_more_btn);
        countDownPrefix = findViewById(R.id.tv_count_down_prefix);
        countDownProgress = findViewById(R.id.tv_count_down_progress);
        countDownSuffix = findViewById(R.id.tv_count_down_suffix);
        nextVideoCover = findViewById(R.id.iv_next_video_cover);
        nextVideoTitle = findViewById(R.id.tv_next_video_title);
        authorAvatar = findViewById(R.id.iv_author_avatar);
        authorName = findViewById(R.id.tv_author_name);
        replayButton = findViewById(R.id.tv_replay_btn);
        playNextButton = findViewById(R.id.tv_play_next_btn);

        // The back icon depends on the AB mode at construction time. A later mode change does not
        // update an existing view.
        if (ABModeHolder.isFollowMode()) {
            backButton.setImageResource(R.drawable.video_button_back_down);
        } else {
            backButton.setImageResource(com.weibo.planetvideo.video.R.drawable.common_button_back_white);
        }
    }

    @Override
    public void setCountDownProgress(int progress) {
        // Appends the unit, so 5 shows as "5s".
        countDownProgress.setText(progress + "s");
    }

    @Override
    public void showCountDown() {
        // Only the number and the suffix are toggled. The prefix title stays visible either way.
        countDownProgress.setVisibility(VISIBLE);
        countDownSuffix.setVisibility(VISIBLE);
    }

    @Override
    public void hideCountDown() {
        countDownProgress.setVisibility(GONE);
        countDownSuffix.setVisibility(GONE);
    }

    @Override
    public void setCountDownTitle(String title) {
        countDownPrefix.setText(title);
    }

    @Override
    public void bindData(StatisticsContext weiboContext, VideoInfo currentVideo, VideoInfo nextVideo, List<VideoInfo> videos) {
        // With no next video nothing is rebound, so the views keep whatever the previous bind
        // left. currentVideo and videos are not used here.
        if (nextVideo == null) {
            return;
        }

        Cover cover = nextVideo.getCover();
        // A missing cover and a cover without a URL both fall through to the default drawable.
        String coverUrl = cover != null ? cover.getUrl() : "";
        GradientDrawable defaultCoverDrawable = DrawableUtils.createRoundedDefaultDrawable(0f);
        // TextUtils.isEmpty also treats null as empty, so a null URL takes the else branch.
        if (!TextUtils.isEmpty(coverUrl)) {
            ImageLoader.with(BaseApp.getApp())
                    .load(coverUrl)
                    .b(defaultCoverDrawable)
                    .P()
                    .T()
                    .into(nextVideoCover);
        } else {
            nextVideoCover.setImageDrawable(defaultCoverDrawable);
        }

        UserInfo userInfo = nextVideo.getAuthor();
        String profileUrl = "";
        String avatarName = "";
        if (userInfo != null) {
            profileUrl = userInfo.getOriginProfileUrl();
            avatarName = userInfo.getScreen_name();
        }

        // The avatar falls back to the logged-out head image when there is no author or no profile
        // URL. The loader gets the same image as its placeholder.
        if (!TextUtils.isEmpty(profileUrl)) {
            ImageLoader.with(BaseApp.getApp())
                    .load(profileUrl)
                    .transform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundTransformation(12)})
                    .placeholder(com.weibo.planetvideo.video.R.drawable.login_head_log_out)
                    .into(authorAvatar);
        } else {
            authorAvatar.setImageResource(com.weibo.planetvideo.video.R.drawable.login_head_log_out);
        }

        authorName.setText(avatarName);
        nextVideoTitle.setText(nextVideo.getTitle());
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The flag is cleared and the event posted only if the list was marked on view. Detaching
        // twice posts once.
        if(AutoNextState.getInstance().isCountDownListOnView) {
            AutoNextState.getInstance().isCountDownListOnView = false;
            MainThreadBus.getInstance().post(new PlaceholderEvent());
        }
    }
}
