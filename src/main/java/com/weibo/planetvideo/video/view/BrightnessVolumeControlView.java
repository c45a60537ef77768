/*
 * Frame layout that inflates the video value-control layout and caches its child views. These are
 * a quick-seek block with play time and duration texts, a volume block with a progress bar and
 * icon, and a brightness block with a progress bar. Only the view references are stored; no values
 * are set here.
 */
package com.weibo.planetvideo.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weibo.planetvideo.R;

public class BrightnessVolumeControlView extends FrameLayout {

    private View mQuickContent;
    private TextView mPlayTime;
    private TextView mPlayDuration;
    private View mVoiceContent;
    private ProgressBar mVoiceProgress;
    private ImageView mVoiceImage;
    private View mBrightContent;
    private ProgressBar mBrightProgress;

    public BrightnessVolumeControlView(Context context) {
        this(context, null);
    }

    public BrightnessVolumeControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so each instance inflates the layout only once.
     */
    public BrightnessVolumeControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with this view as parent, so the layout's children attach directly and
        // initViews can find them by id.
        View.inflate(context, R.layout.video_value_control_layout, this);
        initViews();
    }

    private void initViews() {
        mQuickContent = findViewById(R.id.quick_content);
        mPlayTime = (TextView) findViewById(R.id.video_play_time);
        mPlayDuration = (TextView) findViewById(R.id.video_play_duration);
        mVoiceContent = findViewById(R.id.voice_content_layout);
        mVoiceProgress = (ProgressBar) findViewById(R.id.voice_progress);
        mVoiceImage = (ImageView) findViewById(R.id.voice_image);
        mBrightContent = findViewById(R.id.bright_content_layout);
        mBrightProgress = (ProgressBar) findViewById(R.id.bright_progress);
    }
}
