/*
 * Header bar for cover selection that inflates a cancel button, a save button and a mask view, and
 * routes each view's click to the matching method of one ButtonListener. setMaskVisible shows the
 * mask at a given alpha or removes it. The view consumes every touch that reaches it.
 */
package com.weibo.planet.composer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.weibo.planetvideo.R;

public class CoverHeaderView extends FrameLayout {

    private View maskView;

    public CoverHeaderView(Context context) {
        this(context, null);
    }

    public CoverHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Clicks made while no listener is set are ignored, because each handler checks for null
     * first.
     */
    private ButtonListener listener;

    public void setButtonListener(ButtonListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        inflate(getContext(), R.layout.composer_cover_header_view, this);
        ImageView cancelButton = findViewById(R.id.iv_cover_select_cancel);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener){
                    listener.onCancel();
                }
            }
        });
        ImageView saveButton = findViewById(R.id.tv_cover_select_save);
        saveButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener) {
                    listener.onSave();
                }
            }
        });

        // Kept as a field because setMaskVisible changes it after initialisation.
        maskView = findViewById(R.id.view_header_mask);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onMaskClick();
                }
            }
        });
    }

    /**
     * Alpha is applied only when showing the mask. Hiding it uses GONE, so the mask neither takes
     * space nor receives clicks, and the next visible call sets the alpha again.
     */
    public void setMaskVisible(boolean visible, float alpha) {
        if (visible) {
            maskView.setVisibility(VISIBLE);
            maskView.setAlpha(alpha);
        } else {
            maskView.setVisibility(GONE);
        }
    }

    /**
     * Returning true for every event stops touches on the header's own area from reaching views
     * behind it, while clickable children still handle their own taps first.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 拦截点击事件
        return true;
    }

    public interface ButtonListener {
        void onCancel();
        void onMaskClick();
        void onSave();
    }
}
