/*
 * Overlay for video playback that shows one of three panels: seek time text, volume level with a
 * mute icon, or brightness level. The constructor inflates the layout and caches its panels, and
 * after that callers show a panel with showQuickInfo or updateVolumeOrBrightness. hideAll or
 * clearOverlays hide all three panels. Showing a panel never hides another, so callers hide first
 * when switching.
 */
package com.weibo.planet.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weibo.planetvideo.R;

public class NewBrightnessVolumeControlView extends FrameLayout {


    private View quickContent;
    private TextView playTimeText;
    private TextView playDurationText;

    private View voiceContent;
    private ProgressBar voiceProgress;
    private ImageView voiceImage;

    private View brightContent;
    private ProgressBar brightProgress;

    public NewBrightnessVolumeControlView(Context context) {
        this(context, null);
    }

    public NewBrightnessVolumeControlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewBrightnessVolumeControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //inflate布局

        inflate(context, R.layout.video_value_control_layout,this);
        // findViewById finds the layout's children only once inflate has attached them to this
        // view, so this call must come after it.
        findViews();
    }

    private void findViews(){
        quickContent = findViewById(R.id.quick_content);
        playTimeText = findViewById(R.id.video_play_time);
        playDurationText = findViewById(R.id.video_play_duration);
        voiceContent = findViewById(R.id.voice_content_layout);
        voiceProgress = findViewById(R.id.voice_progress);
        voiceImage = findViewById(R.id.voice_image);
        brightContent = findViewById(R.id.bright_content_layout);
        brightProgress = findViewById(R.id.bright_progress);
    }

    public void hideAll(){
        quickContent.setVisibility(GONE);
        voiceContent.setVisibility(GONE);
        brightContent.setVisibility(GONE);
    }

    /**
     * 快进，快退显示
     */
    public void showQuickInfo(boolean slide, String newTime, String totalTimeStr,float seekTimePosition){
        quickContent.setVisibility(VISIBLE);
        // The " / " suffix joins with the duration view, so the pair reads, for example, "01:20 /
        // 03:45".
        playTimeText.setText(newTime + " / ");
        playDurationText.setText(totalTimeStr);
    }

    /**
     * 音量，亮度显示
     */
    public void updateVolumeOrBrightness(int type, int value, int offset){
        // Type 0 picks the volume panel, and any other type picks brightness. value goes straight
        // to setProgress, so it must be on the progress bar's own scale.
        if(type==0){
            voiceContent.setVisibility(VISIBLE);
            voiceProgress.setProgress(value);
            // Only a value of exactly 0 shows the muted icon. Any other level shows the sound-on
            // icon.
            if(value==0){
                voiceImage.setImageResource(R.drawable.ic_sound_off);
            }else {
                voiceImage.setImageResource(R.drawable.ic_sound_on);
            }
        }else {
            brightContent.setVisibility(VISIBLE);
            brightProgress.setProgress(value);
        }
    }

    /**
     * Hides the same three panels that hideAll does.
     */
    public void clearOverlays(){
        quickContent.setVisibility(GONE);
        voiceContent.setVisibility(GONE);
        brightContent.setVisibility(GONE);
    }
}
