/*
 * Two-tab switcher between video and photo cover sources, built from an inflated layout with a
 * text and an indicator for each tab. Tapping a tab only notifies the TabClickListener. The
 * highlight changes only when the caller then invokes selectVideoTab or selectPhotoTab, so the
 * listener's owner decides which tab is selected.
 */
package com.weibo.planetvideo.composer.view;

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

    /**
     * May stay null; taps are then dropped.
     */
    private TabClickListener listener;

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

    public void setOnTabClickListener(TabClickListener listener) {
        this.listener = listener;
    }

    /**
     * The click is set on each tab's container frame, so tapping anywhere in that frame counts,
     * not only on the text.
     */
    private void initViews() {
        inflate(getContext(), R.layout.composer_cover_tabhost_view, this);

        FrameLayout videoTab = findViewById(R.id.cover_tab_video_container);
        videoText = findViewById(R.id.cover_tab_video_text);
        videoIndicator = findViewById(R.id.cover_tab_video_indicator);
        videoTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onVideoTabClick();
                }
            }
        });

        FrameLayout photoTab = findViewById(R.id.cover_tab_photo_container);
        photoText = findViewById(R.id.cover_tab_photo_text);
        photoIndicator = findViewById(R.id.cover_tab_photo_indicator);
        photoTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPhotoTabClick();
                }
            }
        });
    }

    /**
     * Sets both tabs on every call, so the result does not depend on the previous state: the
     * chosen tab gets black bold text and a visible indicator, and the other gets grey normal text
     * and a GONE indicator. Calling it twice is harmless.
     */
    public void selectVideoTab() {
        videoText.setTextColor(Color.parseColor("#000000"));
        // A null typeface keeps the default family and applies only the style.
        videoText.setTypeface(null, Typeface.BOLD);
        videoIndicator.setVisibility(VISIBLE);
        photoText.setTextColor(Color.parseColor("#686868"));
        photoText.setTypeface(null, Typeface.NORMAL);
        photoIndicator.setVisibility(GONE);
    }

    /**
     * Mirror of selectVideoTab with the roles swapped; the two must stay in step if the styling
     * changes.
     */
    public void selectPhotoTab() {
        videoText.setTextColor(Color.parseColor("#686868"));
        videoText.setTypeface(null, Typeface.NORMAL);
        videoIndicator.setVisibility(GONE);
        photoText.setTextColor(Color.parseColor("#000000"));
        photoText.setTypeface(null, Typeface.BOLD);
        photoIndicator.setVisibility(VISIBLE);
    }

    public interface TabClickListener {
        void onVideoTabClick();

        void onPhotoTabClick();
    }
}
