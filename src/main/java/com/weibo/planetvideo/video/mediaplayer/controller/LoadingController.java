/*
 * Shows a full-size overlay that switches between a loading panel and an error panel with a retry
 * message, driven by player callbacks. Info code 701 shows the loading panel, while preparation,
 * codes 702 and 3, and any ended info hide the overlay. Errors show the error panel, whose text
 * depends on network connectivity. Tapping the error panel stops playback.
 */
package com.weibo.planetvideo.video.mediaplayer.controller;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.ui.VideoController;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.base.BaseApp;
import com.weibo.planetvideo.framework.utils.AppHelper;
import com.weibo.planetvideo.framework.utils.NetUtils;

public class LoadingController extends VideoController {

    private RelativeLayout errorLayout;
    private TextView retryText;
    private RelativeLayout loadingLayout;

    @Override
    public View createView(Context context) {
        View view = View.inflate(getContext(), R.layout.video_layout_controller_loading, null);
        errorLayout = (RelativeLayout) view.findViewById(R.id.rt_video_load_error);
        loadingLayout = (RelativeLayout) view.findViewById(R.id.rt_video_loading);
        loadingLayout.setOnClickListener(view1 -> onLoadingClicked(view1));

        retryText = (TextView) errorLayout.findViewById(R.id.tv_video_retry);
        errorLayout.setOnClickListener(view1 -> onErrorRetryClicked(view1));
        return view;
    }

    // Consumes clicks on the loading layout
    private static void onLoadingClicked(View view) {
    }

    private void onErrorRetryClicked(View view) {
        // Tapping the error panel only stops playback; nothing in this class restarts it.
        stopPlayback();
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    public void showLoading() {
        super.showView();
        // The panels are only assigned in createView, so this check skips them until the view
        // exists.
        if (view != null) {
            loadingLayout.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        hideView();
    }

    @Override
    public void onInfoEnded(VideoPlayer mp, int what, int extra) {
        super.onInfoEnded(mp, what, extra);

        // The overlay is hidden for any ended info code, but only while its view is attached.
        if (isViewAttached()) {
            hideView();
        }
    }

    private void showError() {
        super.showView();
        if (view != null) {
            loadingLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            // Shows a generic retry text when any network is connected and a network-error retry
            // text otherwise; the two strings are read through different contexts.
            if (NetUtils.isAnyConnected(AppHelper.getAppContext())) {
                retryText.setText(getContext().getString(R.string.video_error_retry));
            } else {
                retryText.setText(BaseApp.getApp().getString(R.string.video_network_error_retry));
            }
        }
    }

    @Override
    public void onPrepared(VideoPlayer mp) {
        hideLoading();
    }

    @Override
    public void onError(VideoPlayer mp, int what, int extra, String msg) {
        showError();
    }

    @Override
    public void onInfo(VideoPlayer mp, int what, int extra) {
        // Code 701 shows the loading panel, codes 702 and 3 hide the overlay, and every other code
        // is ignored.
        if (what == 701) {
            showLoading();
            return;
        } else if (what != 702
                && what != 3) {
            return;
        }
        hideLoading();
    }
}
