/*
 * A list row for one series video, showing a cover, title, author, duration, and either a watching
 * marker or a watch-history progress bar. bind stores the VideoInfo and then fills the image, text
 * and state. updateState can be called again on its own to refresh the highlight when the shared
 * StateBean's current position changes. Without a StateBean, every row is drawn as not playing.
 */
package com.weibo.planetvideo.video.view.series.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.PlayStartInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.UserInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.DrawableUtils;
import com.weibo.planetvideo.framework.view.RoundedImageView;
import com.weibo.planetvideo.video.model.StateBean;

public class SeriesVideoItemView extends LinearLayout {

    private TextView titleView;
    private RoundedImageView imageView;
    private TextView durationView;
    private View watchingStateView;
    private View shaderView;
    private VideoInfo videoInfo;
    private TextView screenNameView;
    private ProgressBar progressBar;
    private Drawable placeholder;
    /**
     * Shared selection state; a row is highlighted when its position equals
     * getCurrentItemPosition.
     */
    private StateBean stateBean;

    public SeriesVideoItemView(Context context) {
        this(context, null);
    }

    public SeriesVideoItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeriesVideoItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.series_video_item_layout, this);
        titleView = findViewById(R.id.tv_title);
        imageView = findViewById(R.id.iv_image);
        durationView = findViewById(R.id.tv_duration);
        watchingStateView = findViewById(R.id.fl_play_state_watching);
        shaderView = findViewById(R.id.shaderView);
        screenNameView = findViewById(R.id.tv_screen_name);
        progressBar = findViewById(R.id.pb_history_progress);
        // The shader and placeholder both use an 8.0F radius so they match the rounded cover.
        shaderView.setBackground(DrawableUtils.createGradientDrawable(8.0F));
        placeholder = DrawableUtils.createRoundedDefaultDrawable(8.0F);
    }

    public void bind(VideoInfo video, int position) {
        // The video must be stored first, because the image, title and state steps all read
        // videoInfo.
        videoInfo = video;
        bindImage();
        bindTitleAndAuthor();
        updateState(position);
    }


    /**
     * The current row gets the watching marker and red text, and its progress bar is hidden. Other
     * rows start with the bar visible, and the check below may still hide it.
     */
    public void updateState(int position) {
        String duration = "";
        if (stateBean != null && stateBean.getCurrentItemPosition() == position) {
            watchingStateView.setVisibility(VISIBLE);
            titleView.setTextColor(getContext().getResources().getColor(R.color.follow_button_follow_color_red));
            screenNameView.setTextColor(getContext().getResources().getColor(com.weibo.planetvideo.video.R.color.c_ff4f54_t60));
            progressBar.setVisibility(GONE);
        } else {
            watchingStateView.setVisibility(GONE);
            titleView.setTextColor(getContext().getResources().getColor(R.color.appbar_title_text_color_black));
            screenNameView.setTextColor(getContext().getResources().getColor(R.color.input_hint_text_color_grey));
            progressBar.setVisibility(VISIBLE);
        }
        if (videoInfo != null) {
            double originDuration = videoInfo.getOriginDuration();
            // A zero or negative duration leaves the duration text empty.
            if (originDuration > 0) {
                duration = DateUtils.formatDurationSeconds(originDuration);
            }
        }
        durationView.setText(duration);

        // watch history progress is only shown for items that are not playing
        PlayStartInfo playStartInfo = videoInfo.getPlayStartInfo();
        if (progressBar.getVisibility() == View.VISIBLE) {
            if (null != playStartInfo && playStartInfo.getPlayStartTime() > 0) {

                // Truncated percentage of start time over duration. For example, a start of 45
                // with a duration of 180 gives 25.
                int percent = (int) (playStartInfo.getPlayStartTime() * 1.0 / videoInfo.getOriginDuration() * 100);
                progressBar.setProgress(percent);
            } else {
                progressBar.setVisibility(GONE);
            }
        }
    }

    /**
     * Overrides only the title colour, and the next updateState replaces it again.
     */
    public void setThemeColor(int onPlayingColor) {
        titleView.setTextColor(onPlayingColor);
    }

    /**
     * Returns an empty string when there is no video or cover, which bindImage treats as having no
     * image.
     */
    private String getPicUrl() {
        if (videoInfo == null || videoInfo.getCover() == null) {
            return "";
        }
        return videoInfo.getCover().getUrl();
    }

    private void bindTitleAndAuthor() {
        titleView.setText(videoInfo.getTitle());
        UserInfo userInfo = videoInfo.getAuthor();
        String authorName = "";
        // The "@" prefix is added only when a screen name exists; otherwise the author text is
        // cleared.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getScreen_name())) {
            authorName = "@" + userInfo.getScreen_name();
        }
        screenNameView.setText(authorName);
    }

    private void bindImage() {
        String pic_url = getPicUrl();
        if (!TextUtils.isEmpty(pic_url)) {
            // The rounded placeholder shows until the cover loads.
            ImageLoader.with(this).load(pic_url).placeholder(placeholder).into(imageView);
        } else {
            imageView.setImageDrawable(placeholder);
        }
    }

    public void setStateBean(StateBean stateBean) {
        this.stateBean = stateBean;
    }
}
