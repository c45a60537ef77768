/*
 * Shows a playback-speed picker over the player, with one picker for portrait and one for
 * landscape stacked in one container and only the matching one visible. Picking a speed forwards
 * it to the listener from setSpeedListener and closes the picker; a tap on blank space only closes
 * it. Showing and hiding also set isShowSpeedController in the shared AutoNextState and post a
 * PlaceholderEvent on the main-thread bus.
 */
package com.weibo.planetvideo.video.mediaplayer.controller;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sina.weibo.player.ui.VideoController;
import com.weibo.planetvideo.framework.event.MainThreadBus;
import com.weibo.planetvideo.video.event.PlaceholderEvent;
import com.weibo.planetvideo.video.mediaplayer.speed.PlayerSpeedView;
import com.weibo.planetvideo.video.model.AutoNextState;
import com.weibo.planetvideo.video.playback2.PlaybackUtils;
import com.weibo.planetvideo.video.view.DisallowInterceptFrameLayout;
import com.weibo.planetvideo.video.view.SpeedRadioGroup;

public class SpeedController extends VideoController {
    private FrameLayout container;
    private PlayerSpeedView normalSpeedView;  // 竖屏状态
    private PlayerSpeedView secondarySpeedView;  // 横屏状态
    private SpeedRadioGroup.SpeedChangeListener speedListener;

    @Override
    public View createView(Context context) {
        container = new DisallowInterceptFrameLayout(context);
        normalSpeedView = new PlayerSpeedView(context, false);
        secondarySpeedView = new PlayerSpeedView(context, true);
        // One listener serves both pickers; even with no speedListener set, a pick still closes
        // the picker.
        SpeedRadioGroup.SpeedChangeListener listener = new SpeedRadioGroup.SpeedChangeListener() {
            @Override
            public void onChanged(float speed) {
                if (speedListener != null) {
                    speedListener.onChanged(speed);
                }
                hideView();
            }
        };
        normalSpeedView.setSpeedListener(listener);
        secondarySpeedView.setSpeedListener(listener);
        View.OnClickListener onBlanClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideView();
            }
        };
        normalSpeedView.setOnBlanClickListener(onBlanClickListener);
        secondarySpeedView.setOnBlanClickListener(onBlanClickListener);
        // -1, -1 is MATCH_PARENT for width and height.
        container.addView(normalSpeedView, -1, -1);
        container.addView(secondarySpeedView, -1, -1);
        return container;
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public void setSpeedListener(SpeedRadioGroup.SpeedChangeListener speedListener) {
        this.speedListener = speedListener;
    }

    public void setSpeed(float speed) {
        // Shows first so the picker for the current orientation is visible, then marks the speed
        // on both pickers so each holds the same selection. createView must already have run,
        // since both pickers are created there.
        showView();
        normalSpeedView.setSpeed(speed);
        secondarySpeedView.setSpeed(speed);
    }

    @Override
    public void showView() {
        super.showView();
        if (container != null) {
            // Orientation is read again on every show; with no container yet, only the shared flag
            // and the event are updated.
            if (PlaybackUtils.isLandscape(getSharedPlayer())) {
                normalSpeedView.setVisibility(View.GONE);
                secondarySpeedView.setVisibility(View.VISIBLE);
            } else {
                normalSpeedView.setVisibility(View.VISIBLE);
                secondarySpeedView.setVisibility(View.GONE);
            }
        }

        AutoNextState.getInstance().isShowSpeedController = true;
        MainThreadBus.getInstance().post(new PlaceholderEvent());
    }

    @Override
    public void hideView() {
        super.hideView();

        AutoNextState.getInstance().isShowSpeedController = false;
        MainThreadBus.getInstance().post(new PlaceholderEvent());
    }
}
