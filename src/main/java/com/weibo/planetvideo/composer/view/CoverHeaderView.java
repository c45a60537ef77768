/*
 * Header bar for a cover picker that inflates its layout and forwards taps on a cancel text, a
 * save image and a dimming mask to one ButtonListener. The mask can be shown with a variable
 * alpha, and the view swallows every touch that its child views do not handle.
 */
package com.weibo.planetvideo.composer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weibo.planetvideo.R;

public class CoverHeaderView extends FrameLayout {

    private View maskView;
    /**
     * Optional; each click handler checks for null, so clicks before setButtonListener are
     * ignored.
     */
    private ButtonListener listener;

    public CoverHeaderView(Context context) {
        this(context, null);
    }

    public CoverHeaderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors delegate here, so initViews always runs and maskView is set before
     * setMaskVisible can be called.
     */
    public CoverHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public void setButtonListener(ButtonListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        inflate(getContext(), R.layout.composer_cover_header_view, this);
        TextView cancelView = findViewById(R.id.tv_cover_select_cancel);
        cancelView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancelClick();
                }
            }
        });
        ImageView saveView = findViewById(R.id.tv_cover_select_save);
        saveView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSaveClick();
                }
            }
        });

        maskView = findViewById(R.id.view_header_mask);
        maskView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onMaskClick();
                }
            }
        });
    }

    /**
     * offset is applied directly as alpha, so it belongs in 0 to 1; for example 0.5 shows the mask
     * half transparent. Hiding uses GONE and leaves the last alpha in place until the next show
     * sets a new one.
     */
    public void setMaskVisible(boolean visible, float offset) {
        if (visible) {
            maskView.setVisibility(VISIBLE);
            maskView.setAlpha(offset);
        } else {
            maskView.setVisibility(GONE);
        }
    }

    // Consume every touch so it does not reach the views underneath
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    public interface ButtonListener {
        void onMaskClick();

        void onCancelClick();

        void onSaveClick();
    }
}
