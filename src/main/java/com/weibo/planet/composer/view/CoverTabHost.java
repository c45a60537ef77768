/*
 * Two-tab switcher with a video tab and a photo tab, each made of a clickable container, a label
 * and an indicator. A container click only notifies the OnTabClickListener and does not change the
 * tab styling. The caller must call selectVideoTab or selectPhotoTab to show which tab is
 * selected. Until one of those is called, the tabs look however the inflated layout defines them.
 */
package com.weibo.planet.composer.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.planetvideo.R;

public class CoverTabHost extends LinearLayout {

    private TextView videoText;
    private View videoIndicator;

    private TextView photoText;
    private View photoIndicator;

    public CoverTabHost(Context context) {
        this(context, null);
    }

    public CoverTabHost(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CoverTabHost(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * With no listener set, tab clicks do nothing.
     */
    private OnTabClickListener listener;

    public void setOnTabClickListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    private void initViews() {
        inflate(getContext(), R.layout.composer_cover_tabhost_view, this);
        FrameLayout videoContainer = findViewById(R.id.cover_tab_video_container);
        videoText = findViewById(R.id.cover_tab_video_text);
        videoIndicator = findViewById(R.id.cover_tab_video_indicator);
        // The click is attached to the whole container rather than the label, so a tap anywhere in
        // the tab area counts.
        videoContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onVideoTabClick();
                }
            }
        });

        FrameLayout photoContainer = findViewById(R.id.cover_tab_photo_container);
        photoText = findViewById(R.id.cover_tab_photo_text);
        photoIndicator = findViewById(R.id.cover_tab_photo_indicator);
        photoContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.onPhotoTabClick();
                }
            }
        });

    }

    /**
     * The selected tab gets a black, bold label and a visible indicator. The other tab gets a
     * gray, normal label and its indicator is set to GONE. Passing a null typeface keeps the
     * default font family and changes only the style.
     */
    public void selectVideoTab() {
        videoText.setTextColor(Color.parseColor("#000000"));
        videoText.setTypeface(null, Typeface.BOLD);
        videoIndicator.setVisibility(VISIBLE);

        photoText.setTextColor(Color.parseColor("#686868"));
        photoText.setTypeface(null, Typeface.NORMAL);
        photoIndicator.setVisibility(GONE);
    }

    /**
     * Mirror of selectVideoTab with the roles swapped, so calling either method always leaves
     * exactly one indicator visible.
     */
    public void selectPhotoTab() {
        videoText.setTextColor(Color.parseColor("#686868"));
        videoText.setTypeface(null, Typeface.NORMAL);
        videoIndicator.setVisibility(GONE);

        photoText.setTextColor(Color.parseColor("#000000"));
        photoText.setTypeface(null, Typeface.BOLD);
        photoIndicator.setVisibility(VISIBLE);
    }

    public interface OnTabClickListener {
        void onVideoTabClick();
        void onPhotoTabClick();
    }
}
