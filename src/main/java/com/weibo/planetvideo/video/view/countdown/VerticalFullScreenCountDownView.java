package com.weibo.planetvideo.video.view.countdown;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.Transformation;
import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.RoundTransformation;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.feed.view.AnimationView;
import com.weibo.planetvideo.framework.abtest.ABModeHolder;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DeviceUtils;
import com.weibo.planetvideo.video.event.PlaceholderEvent;
import com.weibo.planetvideo.video.model.AutoNextState;
import com.weibo.planetvideo.widgets.FollowBtn;

import java.util.List;

/**
 * <p>
 * 纵屏模式下，倒计时页面
 * <p>
 */
public class VerticalFullScreenCountDownView extends CountDownView {

    private TextView countDownTitle;    // 页面标题
    private TextView countDownProgress; // 倒计时
    private TextView countDownSuffix;   // 倒计时后缀文案

    private ImageView backButton;
    private ImageView moreButton;

    private ImageView authorAvatar;
    private TextView authorName;
    private TextView authorDesc;
    private TextView authorGroupText;
    private FollowBtn followButton;

    private TextView replayButton;   // 重播按钮
    private TextView playNextButton; // 播放下一个按钮

    private RecyclerView recommendList; // 视频列表

    private View likeLayout;
    private AnimationView likeIcon;
    private TextView likeCount;

    private View transpondLayout;
    private ImageView transpondIcon;

    private View shareLayout;
    private ImageView shareIcon;

    private CountDownVideoAdapter videoAdapter;

    /**
     * bindViews must run first, because the listener and RecyclerView setup both dereference the
     * fields it fills.
     */
    public VerticalFullScreenCountDownView(Context context) {
        super(context);
        bindViews();
        bindClickListeners();
        initRecyclerView();
    }

    @Override
    public void setCountDownProgress(int progress) {
        // The value is shown as given plus an "s", with no clamping: 5 becomes "5s", and -1
        // becomes "-1s".
        countDownProgress.setText(progress + "s");
    }

    @Override
    public void showCountDown() {
        // The number and its suffix are always toggled together. GONE also frees their layout
        // space, so the title sits alone.
        countDownProgress.setVisibility(View.VISIBLE);
        countDownSuffix.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCountDown() {
        countDownProgress.setVisibility(View.GONE);
        countDownSuffix.setVisibility(View.GONE);
    }

    @Override
    public void setCountDownTitle(String title) {
        countDownTitle.setText(title);
    }

    @Override
    public void bindData(StatisticsContext weiboContext, VideoInfo currentVideo, VideoInfo nextVideo, List<VideoInfo> videos) {
        // With no current video, nothing is rebound; author views and the list keep what they
        // showed before.
        if (currentVideo == null) return;
        UserInfo author = currentVideo.getAuthor();
        // Empty defaults mean a null author clears the name and group text and falls through to
        // the placeholder avatar.
        String avatarUrl = "";
        String authorNameText = "";
        String authorGroupStr = "";
        if (author != null) {
            avatarUrl = author.getOriginProfileUrl(); // 作者头像
            authorNameText = author.getScreen_name(); // 作者名称

            // Followers use the short count format and video count the full one, joined as
            // "粉丝<followers> · <videos>个视频".
            authorGroupStr = "粉丝" + AppHelper.formatCountShort(author.getFollowers_count()) + " · " + AppHelper.formatCount(author.getUser_video_count()) + "个视频";
        }

        // A null or empty URL sets the placeholder directly. Otherwise the same drawable is passed
        // to the loader alongside the URL.
        if (!TextUtils.isEmpty(avatarUrl)) {
            ImageLoader.with(BaseApp.getApp())
                    .load(avatarUrl)
                    .transform(new Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundTransformation(12)})
                    .placeholder(com.weibo.planetvideo.video.R.drawable.login_head_log_out)
                    .into(authorAvatar);
        } else {
            authorAvatar.setImageResource(com.weibo.planetvideo.video.R.drawable.login_head_log_out);
        }

        authorName.setText(authorNameText);
        // The description is always blanked here; nothing in this view fills it.
        authorDesc.setText("");

        authorGroupText.setText(authorGroupStr);

        // The button is hidden when there is no author or the author is already followed.
        // updateState runs only when it is shown.
        if (author == null || author.isFollowing()) {
            followButton.setVisibility(GONE);
        } else {
            followButton.setVisibility(VISIBLE);
            followButton.updateState(author, weiboContext);
        }

        // currentVideo is known non-null here; bindAttitude itself does no null check.
        bindAttitude(currentVideo);

        // The adapter copies the list and does not notify itself, so the notify call must follow.
        videoAdapter.setVideos(videos);
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void bindAttitude(VideoInfo currentVideo) {
        // 点赞按钮
        likeIcon.setSelect(currentVideo.isAttitude());
        int attitudeCount = currentVideo.getAttitudesCount();
        // Zero or a negative count shows the string resource instead of a number.
        if (attitudeCount > 0) {
            likeCount.setText(AppHelper.formatCount(attitudeCount));
        } else {
            likeCount.setText(R.string.notice_good);
        }
    }

    @Override
    public void reset() {
        // Scroll back to the first row only while rows still exist, so the next bindData starts at
        // the top.
        if (videoAdapter.getItemCount() > 0) {
            recommendList.scrollToPosition(0);
        }
        videoAdapter.clearVideos();
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void setWeiboContext(StatisticsContext weiboContext) {
        super.setWeiboContext(weiboContext);
        // The adapter keeps its own reference, which it passes to the per-item action dialog, so
        // it must be forwarded here.
        videoAdapter.setWeiboContext(weiboContext);
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_count_down_vertical_screen;
    }

    private void initRecyclerView() {
        videoAdapter = new CountDownVideoAdapter(getContext(), CountDownVideoAdapter.TYPE_VERTICAL_SCREEN_LIST);
        videoAdapter.setItemClickListener(videoInfo -> onVideoSelected(videoInfo));
        recommendList.setAdapter(videoAdapter);
        recommendList.setLayoutManager(new LinearLayoutManager(getContext()));
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@androidx.annotation.NonNull Rect outRect, @androidx.annotation.NonNull View view, @androidx.annotation.NonNull RecyclerView parent, @androidx.annotation.NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Only the first row sits flush. Every other row gets 20dp above it, including
                // views whose adapter position is NO_POSITION (-1).
                if (position == 0) {
                    outRect.top = 0;
                } else {
                    outRect.top = DeviceUtils.dpToPx(20);
                }
            }
        };
        recommendList.addItemDecoration(itemDecoration);
        recommendList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // Recomputed on every scroll callback and starts false, so an IDLE before any scroll
            // reports the list as on view.
            private boolean atTop;

            @Override
            public void onScrolled(@androidx.annotation.NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // On an empty list this is NO_POSITION, the child lookup is null, and top and
                // margin stay 0. atTop is then false.
                int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
                View firstChild = layoutManager.findViewByPosition(firstItemPosition);
                int top = 0;
                int topMargin = 0;
                if (firstChild != null) {
                    top = firstChild.getTop();
                    RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) firstChild.getLayoutParams();
                    topMargin = layoutParams.topMargin;
                }
                // True only when row 0's top edge exactly equals its top margin. With a 0 margin,
                // top 0 gives true, and scrolling 5px down gives top -5, so false.
                atTop = (firstItemPosition == 0 && (Math.abs(top - topMargin) <= 0));
            }

            @Override
            public void onScrollStateChanged(@androidx.annotation.NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The flag must be written before posting, since the event carries no data and
                // subscribers read AutoNextState. SETTLING posts nothing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    AutoNextState.getInstance().isCountDownListOnView = !atTop;
                    MainThreadBus.getInstance().post(new PlaceholderEvent());
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // Any drag marks the list as on view, even one that ends back at the top. The
                    // following IDLE corrects it.
                    AutoNextState.getInstance().isCountDownListOnView = true;
                    MainThreadBus.getInstance().post(new PlaceholderEvent());
                }
            }
        });
    }

    private void onVideoSelected(VideoInfo videoInfo) {
        // With no listener set, the selection is dropped.
        if (listener != null) {
            listener.onVideoItemClick(videoInfo);
        }
    }

    private void onBackClick(@SuppressWarnings("unused") View view) {
        notifyBackClick();
    }

    private void onMoreClick(@SuppressWarnings("unused") View view) {
        notifyMoreClick();
    }

    private void onAvatarClick(@SuppressWarnings("unused") View view) {
        notifyAuthorClick();
    }

    private void onReplayClick(@SuppressWarnings("unused") View view) {
        notifyReplayClick();
    }

    private void onPlayNextClick(@SuppressWarnings("unused") View view) {
        notifyNextVideoClick();
    }

    private void onLikeClick(@SuppressWarnings("unused") View view) {
        notifyLikeClick(likeIcon);
    }

    private void onTranspondClick(@SuppressWarnings("unused") View view) {
        notifyTranspondClick();
    }

    private void onShareClick(@SuppressWarnings("unused") View view) {
        notifyShareClick();
    }

    private void bindViews() {
        backButton = findViewById(R.id.iv_back_btn);
        moreButton = findViewById(R.id.iv_more_btn);
        countDownTitle = findViewById(R.id.tv_count_down_prefix);
        countDownProgress = findViewById(R.id.tv_count_down_progress);
        countDownSuffix = findViewById(R.id.tv_count_down_suffix);

        authorAvatar = findViewById(R.id.iv_author_avatar);
        authorName = findViewById(R.id.tv_author_name);
        authorDesc = findViewById(R.id.tv_author_desc);

        authorGroupText = findViewById(R.id.tv_author_group_text);

        replayButton = findViewById(R.id.tv_replay_btn);
        playNextButton = findViewById(R.id.tv_play_next_btn);

        followButton = findViewById(R.id.follow_button);

        likeLayout = findViewById(R.id.ll_video_youtube_like_btn);
        likeIcon = findViewById(R.id.iv_video_youtube_like_btn);
        likeCount = findViewById(R.id.tv_video_youtube_like_btn);

        transpondLayout = findViewById(R.id.ll_video_youtube_transpond_btn);
        transpondIcon = findViewById(R.id.iv_video_youtube_transpond_btn);

        shareLayout = findViewById(R.id.ll_video_youtube_share_btn);
        shareIcon = findViewById(R.id.iv_video_youtube_share_btn);

        recommendList = findViewById(R.id.rv_recommend_video_list);

        // The back icon depends on the AB mode read once at construction; later mode changes do
        // not update it.
        if (ABModeHolder.isFollowMode()) {
            backButton.setImageResource(R.drawable.video_button_back_down);
        } else {
            backButton.setImageResource(com.weibo.planetvideo.video.R.drawable.common_button_back_white);
        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this::onBackClick);
        moreButton.setOnClickListener(this::onMoreClick);
        authorAvatar.setOnClickListener(this::onAvatarClick);
        replayButton.setOnClickListener(this::onReplayClick);
        playNextButton.setOnClickListener(this::onPlayNextClick);
        // Like, transpond and share listen on their whole layouts, not the icons. Like also hands
        // its icon to the base class.
        likeLayout.setOnClickListener(this::onLikeClick);
        transpondLayout.setOnClickListener(this::onTranspondClick);
        shareLayout.setOnClickListener(this::onShareClick);
    }
}
