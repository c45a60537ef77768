/*
 * Shows a playback-speed picker inside a frame by inflating one of two layouts, picked by the
 * constructor's boolean, directly into this view. The blank view and the speed radio group are
 * looked up once at construction. The three public methods only pass listeners and the current
 * speed on to those two children.
 */
package com.weibo.planetvideo.video.mediaplayer.speed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.video.view.SpeedRadioGroup;

public class PlayerSpeedView extends FrameLayout {

    private final SpeedRadioGroup speedRadioGroup;
    private final View blankView;

    public PlayerSpeedView(Context context, boolean auto) {
        super(context);
        int layoutId;
        // true selects video_speed_cover_layout and false selects the vertical variant; each
        // layout has to contain v_blank and speed_slelect_radiogroup, because the setters below
        // call methods on the views found by those ids.
        if (auto) {
            layoutId = R.layout.video_speed_cover_layout;
        } else {
            layoutId = R.layout.video_speed_cover_layout_vertical;
        }
        LayoutInflater.from(context).inflate(layoutId, this);
        blankView = findViewById(R.id.v_blank);
        speedRadioGroup = (SpeedRadioGroup) findViewById(R.id.speed_slelect_radiogroup);

    }


    /**
     * Only clicks on the blank view reach this listener; selections inside the radio group go to
     * the speed listener instead.
     */
    public void setOnBlanClickListener(OnClickListener listenr) {
        blankView.setOnClickListener(listenr);
    }


    public void setSpeedListener(SpeedRadioGroup.SpeedChangeListener l) {
        speedRadioGroup.setSpeedListener(l);
    }

    public void setSpeed(float speedInput) {
        speedRadioGroup.setSpeed(speedInput);
    }

}
