package com.weibo.planetvideo.video.view.countdown;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
 * Full-screen landscape countdown. It shows the current video's author, follow state, like count
 * and a horizontal list of recommended videos.
 */
public class HorizontalFullScreenCountDownView extends CountDownView {

    private ImageView backButton;
    private ImageView moreButton;
    private TextView countDownPrefix;
    private TextView countDownProgress;
    private TextView countDownSuffix;
    private ImageView authorAvatar;
    private TextView authorName;
    private TextView authorGroupText;
    private TextView replayButton;
    private TextView playNextButton;
    private FollowBtn followButton;
    private View likeLayout;
    private AnimationView likeAnimation;
    private TextView likeCountText;
    private View transpondLayout;
    private ImageView transpondIcon;
    private View shareLayout;
    private ImageView shareIcon;
    private RecyclerView recommendVideoList;
    private CountDownVideoAdapter videoAdapter;

    public HorizontalFullScreenCountDownView(@NonNull Context context) {
        super(context);
        // The order matters. Listeners and the list setup both use views that initViews() looks
        // up.
        initViews();
        bindClickListeners();
        initRecyclerView();
    }

    @Override
    public int getLayoutId() {
        return R.layout.view_count_down_horizontal_screen;
    }

    private void initRecyclerView() {
        videoAdapter = new CountDownVideoAdapter(getContext(), 2);
        videoAdapter.setItemClickListener(this::onVideoItemClicked);
        recommendVideoList.setAdapter(videoAdapter);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recommendVideoList.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Only the left gap is set. The first item sits flush, and each later item gets
                // 20dp. With three items the offsets are 0, 20dp, 20dp. A view with no adapter
                // position, -1, also gets 20dp.
                if (position == 0) {
                    outRect.left = 0;
                } else {
                    outRect.left = DeviceUtils.dpToPx(20);
                }
            }
        };
        recommendVideoList.addItemDecoration(itemDecoration);

        recommendVideoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            // 列表是否停在起始位置
            private boolean atStart;

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                View firstVisibleView = layoutManager.findViewByPosition(firstVisiblePosition);
                int left;
                int leftMargin;
                if (firstVisibleView != null) {
                    left = firstVisibleView.getLeft();
                    leftMargin = ((RecyclerView.LayoutParams) firstVisibleView.getLayoutParams()).leftMargin;
                } else {
                    leftMargin = 0;
                    left = 0;
                }
                int paddingLeft = recyclerView.getPaddingLeft();
                // The test holds only for an exact match, since the absolute value is never below
                // 0. With 16px padding and a 0 margin, item 0 must have left == 16. When no first
                // view is found, both values are 0, so it counts as the start only when the
                // padding is 0.
                if (firstVisiblePosition == 0 && Math.abs(left - leftMargin - paddingLeft) <= 0) {
                    atStart = true;
                } else {
                    atStart = false;
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Dragging marks the list as on view at once. On idle the flag follows atStart.
                // Settling changes nothing. Receivers of the event read the flag from
                // AutoNextState.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    AutoNextState.getInstance().isCountDownListOnView = !atStart;
                    MainThreadBus.getInstance().post(new PlaceholderEvent());
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    AutoNextState.getInstance().isCountDownListOnView = true;
                    MainThreadBus.getInstance().post(new PlaceholderEvent());
                }
            }
        });
    }

    private void onVideoItemClicked(VideoInfo videoInfo) {
        if (listener != null) {
            listener.onVideoItemClick(videoInfo);
        }
    }

    private void bindClickListeners() {
        backButton.setOnClickListener(this::onBackClicked);
        moreButton.setOnClickListener(this::onMoreClicked);
        authorAvatar.setOnClickListener(this::onAuthorClicked);
        replayButton.setOnClickListener(this::onReplayClicked);
        playNextButton.setOnClickListener(this::onNextVideoClicked);
        likeLayout.setOnClickListener(this::onLikeClicked);
        transpondLayout.setOnClickListener(this::onTranspondClicked);
        shareLayout.setOnClickListener(this::onShareClicked);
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

    private void onLikeClicked(View view) {
        // The listener receives the like animation view, not the layout that was clicked.
        notifyLikeClick(likeAnimation);
    }

    private void onTranspondClicked(View view) {
        notifyTranspondClick();
    }

    private void onShareClicked(View view) {
        notifyShareClick();
    }

    private void initViews() {
        backButton = findViewById(R.id.iv_back_btn);
        moreButton = findViewById(R.id.iv_more_btn);
        countDownPrefix = findViewById(R.id.tv_count_down_prefix);
        countDownProgress = findViewById(R.id.tv_count_down_progress);
        countDownSuffix = findViewById(R.id.tv_count_down_suffix);
        authorAvatar = findViewById(R.id.iv_author_avatar);
        authorName = findViewById(R.id.tv_author_name);
        authorGroupText = findViewById(R.id.tv_author_group_text);
        replayButton = findViewById(R.id.tv_replay_btn);
        playNextButton = findViewById(R.id.tv_play_next_btn);
        followButton = findViewById(R.id.follow_button);
        likeLayout = findViewById(R.id.ll_video_youtube_like_btn);
        likeAnimation = findViewById(R.id.iv_video_youtube_like_btn);
        likeCountText = findViewById(R.id.tv_video_youtube_like_btn);
        transpondLayout = findViewById(R.id.ll_video_youtube_transpond_btn);
        transpondIcon = findViewById(R.id.iv_video_youtube_transpond_btn);
        shareLayout = findViewById(R.id.ll_video_youtube_share_btn);
        shareIcon = findViewById(R.id.iv_video_youtube_share_btn);
        recommendVideoList = findViewById(R.id.rv_recommend_video_list);

        if (ABModeHolder.isFollowMode()) {
            backButton.setImageResource(R.drawable.video_button_back_down);
        } else {
            backButton.setImageResource(com.weibo.planetvideo.video.R.drawable.common_button_back_white);
        }
    }

    @Override
    public void setCountDownProgress(int progress) {
        countDownProgress.setText(progress + "s");
    }

    @Override
    public void showCountDown() {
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
        // With no current video nothing is rebound, including the recommended list.
        if (currentVideo == null) {
            return;
        }

        UserInfo userInfo = currentVideo.getAuthor();
        String profileUrl = "";
        String avatarName = "";
        String groupText = "";
        if (userInfo != null) {
            profileUrl = userInfo.getOriginProfileUrl();
            avatarName = userInfo.getScreen_name();
            // The fan count uses the short format and the video count the full one. Both are empty
            // when there is no author.
            groupText = "\u7c89\u4e1d"
                    + AppHelper.formatCountShort(userInfo.getFollowers_count())
                    + " · " + AppHelper.formatCount(userInfo.getUser_video_count())
                    + "\u4e2a\u89c6\u9891";
        }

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
        authorGroupText.setText(groupText);
        // The follow button is hidden when there is no author or the author is already followed.
        // updateState runs only when the button is shown.
        if (userInfo == null || userInfo.isFollowing()) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
            followButton.updateState(userInfo, weiboContext);
        }

        // bindAttitude needs a non-null video. This call comes only after the null check above.
        bindAttitude(currentVideo);
        videoAdapter.setVideos(videos);
        // A full rebind, since the whole list is replaced.
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void bindAttitude(VideoInfo currentVideo) {
        likeAnimation.setSelect(currentVideo.isAttitude());
        int attitudeCount = currentVideo.getAttitudesCount();
        // A count of 0 or less shows the string resource instead of a number.
        if (attitudeCount > 0) {
            likeCountText.setText(AppHelper.formatCount(attitudeCount));
        } else {
            likeCountText.setText(R.string.notice_good);
        }

    }

    @Override
    public void reset() {
        // Scrolls back to the first item while items still exist, so a refill starts at position
        // 0. Then the list is cleared.
        if (videoAdapter.getItemCount() > 0) {
            recommendVideoList.scrollToPosition(0);
        }
        videoAdapter.clearVideos();
        videoAdapter.notifyDataSetChanged();
    }

    @Override
    public void setWeiboContext(StatisticsContext weiboContext) {
        super.setWeiboContext(weiboContext);
        // The adapter is created in the constructor, so it exists by the time this can be called.
        videoAdapter.setWeiboContext(weiboContext);
    }
}
