/*
 * Shows a popup over a tapped danmaku with its text, a like control and a report entry, placed
 * just above or below the danmaku and hidden automatically. show stores the danmaku, asks
 * DanmakuUtils for its like status and binds the content; the status callback rebinds on the
 * view's own queue while the view is not GONE. A main-looper handler holds a single hide runnable
 * that show schedules and that the like, report and hide paths cancel. hide fades the container
 * out and sets the view GONE only when the 200 ms fade ends.
 */
package com.weibo.planetvideo.danmaku.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.api.ApiRequests;
import com.weibo.planetvideo.danmaku.DanmakuUtils;
import com.weibo.planetvideo.danmaku.item.BaseDanmaku;
import com.weibo.planetvideo.framework.account.AccountUtils;
import com.weibo.planetvideo.framework.base.StatisticsContext;
import com.weibo.planetvideo.framework.common.network.target.MTarget;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.framework.route.Router;
import com.weibo.planetvideo.framework.utils.DeviceUtils;
import com.weibo.planetvideo.video.mediaplayer.controller.MediaControllerView;

/**
 * 弹幕点赞弹窗
 */
public class DanmakuDetailView extends FrameLayout {

    /**
     * Bound to the main looper, so the timed hide runs on the UI thread whichever thread built the
     * view.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so that removeCallbacks cancels exactly the runnable posted in show.
     */
    private Runnable hideRunnable = () -> onHideTimeout();

    private void onHideTimeout() {
        hide();
    }

    private TextView danmakuText;
    private TextView likeCountText;
    private TextView reportText;
    private ImageView likeIcon;
    private ImageView reportIcon;
    private ViewGroup container;
    private BaseDanmaku danmaku;

    private View likeButton;

    public DanmakuDetailView(Context context) {
        this(context, null);
    }

    public DanmakuDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated into this FrameLayout, so each findViewById below searches the
        // inflated children.
        inflate(context, R.layout.video_danmaku_detail_view, this);
        container = findViewById(R.id.detailContainer);
        // A clickable card consumes its own taps, so they do not reach the outer listener that
        // hides the popup.
        container.setClickable(true);
        danmakuText = findViewById(R.id.danmakuTextView);
        likeButton = findViewById(R.id.likeIconView);
        likeCountText = findViewById(R.id.likeCountView);
        likeIcon = findViewById(R.id.like_icon);
        reportIcon = findViewById(R.id.reportIconView);
        reportText = findViewById(R.id.reportTextView);

        // Taps outside the card land on this view and dismiss it.
        setOnClickListener(view -> onContainerClick(view));
        likeButton.setOnClickListener(view -> onLikeClick(view));
        // The icon and the count share the same like handler.
        likeCountText.setOnClickListener(view -> onLikeClick(view));
    }

    private void onContainerClick(View view) {
        hide();
    }

    private void onLikeClick(View view) {
        // The auto-hide is cancelled first so it cannot fire during the like or login flow, and it
        // is not rescheduled here.
        handler.removeCallbacks(hideRunnable);
        // For guests a FullScreenEvent with fullScreen false is posted, and the login route opens
        // only when the context is a StatisticsContext.
        if (AccountUtils.isGuest()) {
            MainThreadBus.getInstance().post(new MediaControllerView.FullScreenEvent().setFullScreen(false));
            if (getContext() instanceof StatisticsContext) {
                Router.getInstance().build("login").navigate((StatisticsContext) getContext());
            }
            return;
        }
        // A tap on a danmaku that is already liked just closes the popup and sends no request.
        if (likeIcon.isSelected()) {
            hide();
            return;
        }
        BaseDanmaku danmaku = this.danmaku;
        if (danmaku == null) {
            return;
        }

        // mark && count +1
        DanmakuUtils.markLiked(danmaku);
        // The views change before the request is sent, and the count shown is read after markLiked
        // has run.
        likeCountText.setSelected(true);
        likeIcon.setSelected(true);
        likeCountText.setText(String.valueOf(this.danmaku.getDisplayCount()));
        // The server identifies the danmaku by its source time, converted to a string.
        ApiRequests.reportDanmakuLike(String.valueOf(danmaku.getSourceTime()), new MTarget<Boolean>() {
        });
        // The popup closes one second later through the view's own message queue, not through the
        // hide handler.
        postDelayed(this::hide, 1000);
    }

    public void show(BaseDanmaku danmaku) {
        this.danmaku = danmaku;
        // The status arrives through onLikeStateChanged, which can be after bindContent below has
        // drawn the cached state.
        DanmakuUtils.queryLikeStatus(danmaku, this::onLikeStateChanged);

        bindContent();

        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
        // The card goes below the danmaku when the space above it (its top) is smaller than its
        // height. For example, top 30 and bottom 80 give a height of 50; since 30 < 50, topMargin
        // becomes 80 minus 6 dp.
        if (danmaku.getTop() < danmaku.getBottom() - danmaku.getTop()) {
            layoutParams.topMargin = (int) (danmaku.getBottom() - DeviceUtils.dpToPx(6));
        } else {
            layoutParams.topMargin = (int) (danmaku.getTop() - DeviceUtils.dpToPx(6));
        }
        container.setLayoutParams(layoutParams);
        // The view is made visible before the enter animation starts on the container.
        setVisibility(VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.video_danmaku_detail_enter);
        container.startAnimation(animation);

        // 5.2 秒后自动隐藏
        handler.postDelayed(hideRunnable, 5200);
    }

    private void onLikeStateChanged(boolean isLike) {
        // Status results that arrive after the popup was hidden are dropped.
        if (getVisibility() == GONE) {
            return;
        }
        // Rebinding is posted so the views are changed on the UI thread even when the callback
        // comes from another thread.
        post(() -> onLikeStateRefresh());
    }

    private void onLikeStateRefresh() {
        bindContent();
    }

    /**
     * Reads everything from the current danmaku, so the same call serves both show and the later
     * status refresh.
     */
    private void bindContent() {
        if (danmaku == null) {
            return;
        }

        likeCountText.setSelected(danmaku.isShowing());
        likeIcon.setSelected(danmaku.isShowing());
        danmakuText.setText(new SpannableStringBuilder(danmaku.getDisplayText()).append(" "));
        // A count of zero or less shows the notice_good string instead of a number.
        if (danmaku.getDisplayCount() > 0) {
            likeCountText.setText(String.valueOf(danmaku.getDisplayCount()));
        } else {
            likeCountText.setText(getResources().getString(R.string.notice_good));
        }

        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) danmakuText.getLayoutParams();
        // Pinned danmaku get a 2 dp bottom margin under the text and others get 1 dp;
        // requestLayout applies the changed params.
        marginLayoutParams.bottomMargin = DeviceUtils.dpToPx(danmaku.pinned ? 2 : 1);
        danmakuText.requestLayout();
    }

    public void setOnReportClickListener(ReportClickListener reportListener) {
        // One listener serves both the report icon and its label, capturing the given
        // reportListener; no report listener is attached before this is called.
        OnClickListener listener = view -> onReportItemClick(reportListener, view);
        reportIcon.setOnClickListener(listener);
        reportText.setOnClickListener(listener);
    }

    private void onReportItemClick(ReportClickListener reportListener, View view) {
        // The popup starts hiding before the listener runs, and the listener receives the current
        // danmaku field.
        handler.removeCallbacks(hideRunnable);
        hide();
        reportListener.onReportClick(danmaku);
    }

    public void hide() {
        // Any path that hides also stops the pending auto-hide.
        handler.removeCallbacks(hideRunnable);
        AlphaAnimation animation = new AlphaAnimation(1f, 0f);
        animation.setDuration(200);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility changes only after the fade, so until then getVisibility still
                // reports VISIBLE.
                setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        container.startAnimation(animation);
    }

    /**
     * Implemented by the owner to open reporting for the danmaku chosen in the popup.
     */
    public interface ReportClickListener {
        void onReportClick(BaseDanmaku danmaku);
    }
}
