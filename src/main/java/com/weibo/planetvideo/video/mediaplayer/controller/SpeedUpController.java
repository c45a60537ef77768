/*
 * Plays a looping Lottie animation from bundled assets over the player while the view is shown,
 * and cancels it when hidden.
 */
package com.weibo.planetvideo.video.mediaplayer.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.sina.weibo.player.ui.VideoController;
import com.weibo.planetvideo.R;

public class SpeedUpController extends VideoController {
    private LottieAnimationView speedAnimView;

    @Override
    public View createView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.video_speed_up_layout, null);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        speedAnimView = (LottieAnimationView) view.findViewById(R.id.speed_anim);
        // The image folder and the JSON both sit under the lottie/longpress_speedup assets path;
        // the folder must be set so the animation's images resolve.
        speedAnimView.setImageAssetsFolder("lottie/longpress_speedup/images");
        speedAnimView.setAnimation("lottie/longpress_speedup/data.json");
    }

    @Override
    public void showView() {
        super.showView();
        if (speedAnimView != null) {
            speedAnimView.loop(true);
            speedAnimView.playAnimation();
        }
    }

    @Override
    public void hideView() {
        // Cancelled before the base hide so the animation does not keep running on a hidden view.
        if (speedAnimView != null) {
            speedAnimView.cancelAnimation();
        }
        super.hideView();
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
