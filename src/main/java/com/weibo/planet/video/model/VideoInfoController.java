/*
 * Shows a red text overlay of player debug values. getView must run first, because it creates the
 * TextView that showMessage writes to. onStart keeps the player and reads its size and decoder
 * names from MediaInfo. onProgressUpdate and onSpeedChanged update position, duration, fps and
 * speed, then redraw the text. onStop drops every gathered value by replacing the info object.
 */
package com.weibo.planet.video.model;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weibo.planet.video.mediaplayer.ControllerPlugin;

import tv.danmaku.ijk.media.player.AbstractMediaPlayer;
import tv.danmaku.ijk.media.player.MediaInfo;

public class VideoInfoController implements ControllerPlugin{
    private TextView mTextView;
    private AbstractMediaPlayer mMediaPlayer;
    private VideoDebugInfo mInfo = new VideoDebugInfo();
    @Override
    public View getView(Context context) {
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.RED);
        return mTextView;
    }

    @Override
    public void onProgressUpdate(int currentPosition, int duration) {
        mInfo.currentPosition = currentPosition;
        mInfo.duration = duration;
        // This reads from the player saved by onStart, so onStart with a non-null player has to
        // come before any progress update.
        mInfo.fps = mMediaPlayer.getVideoOutputFramesPerSecond();
        showMessage();
    }

    @Override
    public FrameLayout.LayoutParams getLayoutParams(Context context) {
        return null;
    }

    @Override
    public void onStart(AbstractMediaPlayer player) {
        // A null player is ignored, leaving the earlier player and readings in place.
        if (player == null) {
            return;
        }
        mMediaPlayer = player;
        mInfo.width = mMediaPlayer.getVideoWidth();
        mInfo.height = mMediaPlayer.getVideoHeight();
        MediaInfo info = player.getMediaInfo();
        mInfo.videoDecoder = info.mVideoDecoder;
        mInfo.audioDecoder = info.mAudioDecoder;
        mInfo.videoDecoderImpl = info.mVideoDecoderImpl;
        mInfo.audioDecoderImpl = info.mAudioDecoderImpl;
    }

    @Override
    public void onStop(AbstractMediaPlayer player) {
        // A new object resets every reading to zero or null. mMediaPlayer is kept, and the text is
        // not redrawn until the next update.
        mInfo = new VideoDebugInfo();
    }

    @Override
    public void onSpeedChanged(AbstractMediaPlayer player, float speed) {
        mInfo.speed = speed;
        showMessage();
    }

    private void showMessage() {
        StringBuilder sb = new StringBuilder();
        // The order of these calls sets the line order of the overlay. bandWidth, bitrate,
        // protocol, resourceType and the quality fields are not included.
        appendIfEmpty(sb, "width", mInfo.width);
        appendIfEmpty(sb, "height", mInfo.height);
        appendIfEmpty(sb, "videoDecoder", mInfo.videoDecoder);
        appendIfEmpty(sb, "videoDecoderImpl", mInfo.videoDecoderImpl);
        appendIfEmpty(sb, "audioDecoder", mInfo.audioDecoder);
        appendIfEmpty(sb, "audioDecoderImpl", mInfo.audioDecoderImpl);
        appendIfEmpty(sb, "fps", mInfo.fps);
        appendIfEmpty(sb, "speed", mInfo.speed);
        appendIfEmpty(sb, "currentPosition", mInfo.currentPosition);
        appendIfEmpty(sb, "duration", mInfo.duration);
        mTextView.setText(sb.toString());
    }

    /**
     * Only values whose text form is empty are skipped. A null becomes "null" and a 0 still
     * prints, so after onStop the overlay shows "width : 0" and "videoDecoder : null".
     */
    private void appendIfEmpty(StringBuilder sb, String key, Object object) {
        if (TextUtils.isEmpty("" + object)) {
            return;
        }
        sb.append(key)
                .append(" : ")
                .append(object)
                .append("\n");
    }
}
