/*
 * Shows a full-size overlay with a video's cover details: duration, play count, an optional tag
 * image and a watch-progress bar. bindVideoInfo shows the controller and fills these views from a
 * VideoInfo. The overlay hides itself when the player reports info code 3. setupViews caches the
 * child views once at creation, and bindVideoInfo null-checks each one, so a view missing from the
 * layout is skipped.
 */
package com.weibo.planetvideo.video.mediaplayer.controller;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.ui.VideoController;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.feed.model.feedrecommend.CoverTag;
import com.weibo.planetvideo.feed.model.feedrecommend.PlayStartInfo;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.DateUtils;
import com.weibo.planetvideo.framework.utils.DrawableUtils;

public class VideoInfoController extends VideoController {

    private View coverView;
    private TextView durationView;
    private TextView playCountView;
    private ProgressBar progressBar;
    private ImageView fourKLabel;

    @Override
    public View createView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_video_info_controller_view, null);
        setupViews(view);
        return view;
    }

    /**
     * Any id absent from the inflated layout leaves its field null, which bindVideoInfo tolerates.
     */
    void setupViews(View view) {
        coverView = view.findViewById(R.id.v_video_cover);
        durationView = (TextView) view.findViewById(R.id.tv_large_video_duration);
        playCountView = (TextView) view.findViewById(R.id.tv_large_video_play_count);
        fourKLabel = view.findViewById(R.id.video_4k_label);
        progressBar = view.findViewById(R.id.pb_history_progress);
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onInfo(VideoPlayer mp, int what, int extra) {
        if (what == 3) {
            hideView();
        }
    }

    public void bindVideoInfo(VideoInfo videoInfo) {
        // A null info leaves the controller untouched, neither shown nor filled.
        if (videoInfo == null) {
            return;
        }

        super.showView();

        if (durationView != null) {
            // The duration text comes from the origin duration via
            // DateUtils.formatDurationSeconds.
            durationView.setText(DateUtils.formatDurationSeconds(videoInfo.getOriginDuration()));
        }
        if (coverView != null) {
            // Every bind gives the cover a new gradient drawable.
            coverView.setBackground(DrawableUtils.createGradientDrawable(0.0F));
        }

        if (fourKLabel != null) {
            CoverTag coverTag = videoInfo.getCoverTag();
            // Without a cover tag, the label is hidden.
            if (coverTag != null) {
                String imgUrl = coverTag.getImgUrl();
                // The tag image loads only when the tag is marked shown and has a non-empty URL.
                // Otherwise the label is hidden, so a label made visible by an earlier bind does
                // not stay visible.
                if (coverTag.isShown() && !TextUtils.isEmpty(imgUrl)) {
                    fourKLabel.setVisibility(View.VISIBLE);
                    ImageLoader.with(BaseApp.getApp()).load(imgUrl).applyDefaultOptions().into(fourKLabel);
                } else {
                    fourKLabel.setVisibility(View.GONE);
                }
            } else {
                fourKLabel.setVisibility(View.GONE);
            }
        }

        if (playCountView != null) {
            playCountView.setText(AppHelper.formatCount(videoInfo.getPlayCount()));
        }

        if (progressBar != null) {
            PlayStartInfo playStartInfo = videoInfo.getPlayStartInfo();
            // The bar appears only for a positive start time; a zero or missing start hides it.
            if (playStartInfo != null && playStartInfo.getPlayStartTime() > 0) {
                progressBar.setVisibility(View.VISIBLE);
                // Watched share of the video in percent
                int progress = (int) ((1.0 * playStartInfo.getPlayStartTime() / videoInfo.getOriginDuration()) * 100);
                // For example, a start time of 30 against an origin duration of 120 gives
                // 1.0*30/120 = 0.25, times 100 = 25. The 1.0 factor avoids integer division
                // rounding the share down to 0, and the cast drops any fraction.
                progressBar.setProgress(progress);
            } else {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}
