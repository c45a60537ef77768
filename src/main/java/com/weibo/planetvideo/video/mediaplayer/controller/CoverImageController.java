/*
 * Supplies a black, center-cropped image view that fills the player as the video cover. loadCover
 * shows it and loads a picture, from the video's cover URL for online playback or from the
 * download task matched by the source's unique id for local playback. The player's info callbacks
 * hide it again.
 */
package com.weibo.planetvideo.video.mediaplayer.controller;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.ui.VideoController;
import com.weibo.imageloader.ImageLoader;
import com.weibo.planetvideo.download.manager.DownloadTask;
import com.weibo.planetvideo.download.manager.VideoDownloadManager;
import com.weibo.planetvideo.feed.model.feedrecommend.VideoInfo;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.DrawableUtils;

/**
 * 视频封面
 */

public class CoverImageController extends VideoController {

    @Override
    public View createView(Context context) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.BLACK);
        return imageView;
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
        );
    }

    @Override
    public void onInfo(VideoPlayer player, int what, int extra) {
        // Info code 3 from the player hides the cover.
        if (what == 3) {
            hideView();
        }
    }

    @Override
    public void onInfoEnded(VideoPlayer player, int what, int extra) {
        super.onInfoEnded(player, what, extra);
        if (isViewAttached()) {
            hideView();
        }
    }

    /**
     * The cover is shown even when no image loads, leaving its black background. A missing cover,
     * a null source or a missing task gives a null or empty address, and then no request is made.
     */
    public void loadCover(VideoInfo videoInfo, boolean isLocal) {
        showView();
        String coverSrc = null;
        if (!isLocal) {
            if (videoInfo != null && videoInfo.getCover() != null) {
                coverSrc = videoInfo.getCover().getUrl();
            }
        } else {
            if (getSource() != null) {
                DownloadTask task = VideoDownloadManager.getInstance().getTask(getSource().getUniqueId());
                if (task != null) {
                    // Local covers load from the task's play address, not from a cover URL.
                    coverSrc = task.getPlayUrl();
                } else {
                    coverSrc = "";
                }
            }
        }
        if (!TextUtils.isEmpty(coverSrc)) {
            ImageView imageView = (ImageView) view;
            // The rounded default drawable is shown until the image arrives.
            ImageLoader.with(BaseApp.getApp()).newRequest().load(coverSrc)
                    .placeholder(DrawableUtils.createRoundedDefaultDrawable(0f))
                    .build().into(imageView);
        }
    }

}
