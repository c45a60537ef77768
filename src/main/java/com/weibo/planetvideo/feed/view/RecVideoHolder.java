/*
 * Binds one recommended video card: cover image, title, duration, a line with the play count and
 * relative time, the author name, an optional cover-tag badge and a watch-progress bar. Tapping
 * the card opens the video page, and the overflow icon opens the shared VideoActionDialog. bind
 * passes the video to bindDetails, which sets the texts that stay on screen. bind also creates the
 * LayoutInflater that the menu needs, so the menu works only after at least one bind. Every branch
 * sets visibility or content explicitly, so a recycled holder shows nothing from its previous
 * video.
 */
package com.weibo.planetvideo.feed.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.imageloader.transform.RoundTransformation;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.CoverTag;
import com.weibo.planetvideo.feed.model.feedrecommend.PlayStartInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.AppProvider;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.widget.pulltorefresh.WeiboViewHolder;
import com.weibo.planetvideo.utils.channel.PageNavigator;
import com.weibo.planetvideo.utils.dialog.VideoActionDialog;

public class RecVideoHolder extends WeiboViewHolder {
    private ImageView coverImage = null;
    private ImageView menuMoreView = null;
    private TextView titleView = null;
    private TextView timeView = null;
    private TextView durationView = null;
    private TextView userNameView = null;
    private ImageView label4kView;
    /**
     * This context is passed in by the holder's creator and is used to load the cover; navigation
     * and the menu use getWeiboContext() instead.
     */
    private AppProvider weiboContext;
    private View itemView;
    private ProgressBar progressBar;

    /**
     * Created lazily on the first bind and kept for later menu calls.
     */
    private LayoutInflater layoutInflater;

    public RecVideoHolder(View view, AppProvider weiboContext) {
        super(view);
        coverImage = (ImageView) view.findViewById(R.id.video_avatar_image);
        menuMoreView = (ImageView) view.findViewById(R.id.iv_menu_more);
        titleView = (TextView) view.findViewById(R.id.video_title);
        timeView = (TextView) view.findViewById(R.id.video_info_time);
        durationView = (TextView) view.findViewById(R.id.video_duration);
        userNameView = (TextView) view.findViewById(R.id.video_user_name);
        label4kView = (ImageView) view.findViewById(R.id.video_4k_label);
        this.weiboContext = weiboContext;
        this.itemView = view;
        progressBar = (ProgressBar) view.findViewById(R.id.pb_history_progress);
    }

    public void bind(final VideoInfo videoInfo, int position) {
        if (layoutInflater == null) {
            layoutInflater = LayoutInflater.from(getWeiboContext().getSourceContext());
        }
        timeView.setText(DateUtils.formatRelativeTime(videoInfo.getCreateTime()));
        // Text set here is overwritten when bindDetails rewrites timeView with the play count and
        // time, so the play-count line is what stays on screen.
        if (TextUtils.isEmpty(AppHelper.formatCount(videoInfo.getCommentsCount()))) {
            timeView.setText(AppHelper.formatCount(videoInfo.getCommentsCount()) + "条评论");
        }
        bindDetails(videoInfo);
    }

    private void bindDetails(VideoInfo videoInfo) {
        // The duration comes from the video's origin duration and is formatted by DateUtils.
        durationView.setText(DateUtils.formatDurationSeconds(videoInfo.getOriginDuration()));
        if (TextUtils.isEmpty(videoInfo.getTitle())) {
            // A null or empty title falls back to a fixed string resource.
            titleView.setText(R.string.a_mysterious_video);
        } else {
            titleView.setText(videoInfo.getTitle());
        }

        String time = DateUtils.formatRelativeTime(videoInfo.getCreateTime());
        // Joins the formatted play count, a fixed suffix and the relative creation time into one
        // line.
        timeView.setText(AppHelper.formatCount(videoInfo.getPlayCount()) + "次观看 · " + time);

        UserInfo user = videoInfo.getAuthor();
        // A missing author yields an empty name, so the old text does not remain.
        String nickName = user == null ? "" : user.getScreen_name();
        userNameView.setText(nickName);

        // The cover loads with a placeholder, then the transform chain center-crops it and rounds
        // its corners with radius 8.
        if (videoInfo.getCover() != null && !TextUtils.isEmpty(videoInfo.getCover().getUrl())) {
            ImageLoader.with(weiboContext.getSourceContext()).load(videoInfo.getCover().getUrl())
                .placeholder(R.drawable.common_rec_loading_bg_corner_8)
                .transform(new com.bumptech.glide.load.Transformation[]{new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new RoundTransformation(8)})
                .centerCrop().into(coverImage);
        } else {
            // Without a cover URL the drawable is cleared so a recycled card drops its old image,
            // and a colour resource fills the background.
            coverImage.setImageDrawable(null);
            coverImage.setBackgroundResource(R.color.c_a3a3a3);
        }

        CoverTag coverTag = videoInfo.getCoverTag();
        if (coverTag != null) {
            String imgUrl = coverTag.getImgUrl();
            boolean isShown = coverTag.isShown();
            // The badge is visible only when the tag is flagged as shown and has an image URL;
            // every other case hides it.
            if (isShown && !TextUtils.isEmpty(imgUrl)) {
                label4kView.setVisibility(View.VISIBLE);
                ImageLoader.with(BaseApp.getApp()).load(imgUrl).centerCrop().into(label4kView);
            } else {
                label4kView.setVisibility(View.GONE);
            }
        } else {
            label4kView.setVisibility(View.GONE);
        }

        // Listeners are reattached on each bind so the lambdas capture the current video rather
        // than a previous one.
        menuMoreView.setOnClickListener((v) -> showMoreMenu(videoInfo, v));
        itemView.setOnClickListener((v) -> openVideo(videoInfo, v));

        PlayStartInfo playInfo = videoInfo.getPlayStartInfo();
        if (playInfo != null && playInfo.getPlayStartTime() > 0) {
            progressBar.setVisibility(View.VISIBLE);
            // The percentage is start time divided by origin duration, times 100, truncated to an
            // int; a start of 30 in a video of length 120 gives 25.
            int per = (int) (playInfo.getPlayStartTime() * 1.0 / videoInfo.getOriginDuration() * 100);
            progressBar.setProgress(per);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void showMoreMenu(VideoInfo videoInfo, View view) {
        // Relies on the inflater created in bind.
        VideoActionDialog.getInstance().show(layoutInflater, getWeiboContext(), videoInfo);
    }

    private void openVideo(VideoInfo video, View view) {
        PageNavigator.openVideo(getWeiboContext(), video);
    }
}
