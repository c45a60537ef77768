/*
 * Overlay with a mute toggle and a percentage progress bar for the player it is attached to. The
 * muted field holds the state. setMuted applies it to the shared player's volume, the icon and
 * audio focus, and onSharedPlayerChanged reapplies it to each new player. The view shows on start
 * and hides on attach, detach, pause, completion and error.
 */
package com.weibo.planetvideo.video.mediaplayer.controller;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.sina.weibo.player.core.VideoPlayer;
import com.sina.weibo.player.ui.VideoController;
import com.weibo.planetvideo.R;
import com.weibo.planetvideo.video.playback2.AudioFocusManager;
import com.weibo.planetvideo.video.playback2.VideoUnmuteSettings;

public class MuteController extends VideoController implements View.OnClickListener {
    private boolean autoHide = true;
    private ImageView muteButton;
    private ProgressBar progressBar;
    private boolean muted;
    int duration = 0;

    @Override
    public View createView(Context context) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.layout_mute_controller_view, null);
        muteButton = (ImageView) rootView.findViewById(R.id.imgMute);
        muteButton.setOnClickListener(this);
        muteButton.setVisibility(View.GONE);
        // Shows a muted state set before the view existed, since updateMuteIcon does nothing while
        // the button is null.
        updateMuteIcon(muted);

        progressBar = rootView.findViewById(R.id.progressBar);
        return rootView;
    }

    @Override
    public FrameLayout.LayoutParams createLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public void onClick(View v) {
        // Both calls read muted before it flips, so the global setting receives the same negated
        // value that setMuted applies.
        setGlobalMute(!muted);
        setMuted(!muted);
        String muteDesc = "mute:" + (muted ? "1" : "0");
    }

    protected void setGlobalMute(boolean unmute) {
        VideoUnmuteSettings.setVideoUnmute(unmute);
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        updateMuteIcon(muted);
        VideoPlayer videoPlayer = getSharedPlayer();
        if (videoPlayer != null) {
            // Volume 0 or 1, together with the audio-focus call, keeps sound and focus in step;
            // with no shared player only the icon and focus change.
            videoPlayer.setVolume(muted ? 0f : 1f);
        }
        if (muted) {
            AudioFocusManager.getInstance().abandonFocus(getContext());
        } else {
            AudioFocusManager.getInstance().requestFocus(getContext());
        }
    }

    private void updateMuteIcon(boolean muted) {
        if (muteButton != null) {
            muteButton.setImageResource(
                    muted
                            ? R.drawable.video_ic_playlist_mute
                            : R.drawable.video_ic_playlist_unmute);
        }
    }

    @Override
    public void onSharedPlayerChanged(VideoPlayer newPlayer) {
        if (newPlayer != null) {
            // Carries the mute state over to a new player, so swapping players does not bring
            // sound back.
            newPlayer.setVolume(muted ? 0f : 1f);
        }
    }

    @Override
    public void onAttached() {
        hideView();
    }

    @Override
    public void onDetached() {
        hideView();
    }

    @Override
    public void onStarted(VideoPlayer mp) {
        if (autoHide) {
            showView();
        }
    }

    @Override
    public void onBufferEnd(VideoPlayer player) {
        super.onBufferEnd(player);
        // Resets the bar to 0 using the last known duration; before any progress report the
        // duration is 0 and the bar is left as it is.
        updateProgressBar(0, duration);
    }

    @Override
    public void onPaused(VideoPlayer mp) {
        hideView();
    }

    @Override
    public void onCompleted(VideoPlayer mp) {
        hideView();
        // Audio focus is given up on completion whether or not the player is muted.
        AudioFocusManager.getInstance().abandonFocus(getContext());
    }

    @Override
    public void onError(VideoPlayer player, int what, int extra, String message) {
        hideView();
    }

    @Override
    public void onProgress(VideoPlayer player, int currentPosition, int duration) {
        this.duration = duration;
        updateProgressBar(currentPosition, duration);
    }

    private void updateProgressBar(int currentPosition, int duration) {
        if (duration <= 0) {
            return;
        }
        // Percent of the duration, computed in long to avoid overflow: 45000 of 90000 ms gives 50.
        int progress = (int) (currentPosition * 100L / duration);
        progressBar.setProgress(progress);
    }

}
