/*
 * Landscape device picker for screencasting. It gives the base view its own layout and text color,
 * and swallows taps on a touch area. While a finger is down, it stops parent views from taking
 * over the gesture.
 */
package com.weibo.planetvideo.video.screencast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.weibo.planetvideo.R;

/**
 * 投屏设备选择（横屏）
 */

public class ScreenCastBrowseLandControllerView extends ScreenCastBrowseBaseView {

    private View touchView;

    public ScreenCastBrowseLandControllerView(Context context) {
        super(context);
    }

    public ScreenCastBrowseLandControllerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.screencast_browse_landcontroller_layout;
    }

    @Override
    public void initView(Context context) {
        super.initView(context);
        touchView = findViewById(R.id.fl_touch);
        // 消费点击，避免穿透到下层
        touchView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public int getTextCorlor() {
        return getResources().getColor(R.color.ds_900);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // When a press starts, parent containers are told not to intercept, so the whole
                // gesture stays with this view and its list.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Once the gesture ends or is cancelled, normal interception is restored; without
                // this the parents would stay blocked for later gestures.
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

}
