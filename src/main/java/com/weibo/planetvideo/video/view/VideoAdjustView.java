/*
 * Overlay shown during playback adjustments and set up builder-style: setMode, setLabel and
 * setRatio store values, and apply renders them. Mode 0 shows only a text label. Modes 1 and 2
 * show a level icon and a progress bar for brightness or volume, with the icon picked from the
 * progress value. Text size, bar width and padding depend on whether the screen is in portrait.
 */
package com.weibo.planetvideo.video.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.utils.DeviceUtils;
import com.weibo.planetvideo.video.playback2.PlaybackUtils;

public class VideoAdjustView extends FrameLayout implements VideoStyleBuilder {

    private ImageView mIcon;

    private TextView mContent;

    private ProgressBar mProgressBar;

    /**
     * When true, apply paints a translucent black background; otherwise the background is
     * transparent.
     */
    private boolean mDimmed = false;

    private int mMode;

    private boolean mShowProgress;

    /**
     * Progress in the bar's own units, derived in setRatio from the bar's maximum.
     */
    private int mProgressValue;

    private CharSequence mText;

    public VideoAdjustView(Context context) {
        this(context, null, 0);
    }

    public VideoAdjustView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoAdjustView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.video_adjust_view_layout, this);
        mIcon = findViewById(com.weibo.planetvideo.video.R.id.icon);
        mContent = findViewById(com.weibo.planetvideo.video.R.id.content);
        mProgressBar = findViewById(R.id.progress);
    }

    public VideoStyleBuilder setMode(int mode) {
        mMode = mode;
        return this;
    }

    @Override
    public VideoStyleBuilder setLabel(CharSequence text) {
        mText = text;
        return this;
    }

    @Override
    public VideoStyleBuilder setRatio(float progress) {
        // Converts a 0..1 ratio into bar units, truncating: 0.456 with a max of 100 gives 45.
        mProgressValue = (int) (progress * mProgressBar.getMax());
        mShowProgress = true;
        return this;
    }

    @Override
    public void apply() {
        boolean vertical = getVerticalMode();
        // mode 0: text only, 1: brightness, 2: volume
        mShowProgress = mMode != 0;
        if (mMode != 0) {
            mIcon.setVisibility(VISIBLE);
            int resId = 0;
            if (1 == mMode) {
                // Brightness icon steps: below 30 is weak, 30 to 59 is normal, 60 and above is
                // strong.
                if (mProgressValue < 30) {
                    resId = R.drawable.video_icon_brightness_weak;
                } else if (mProgressValue < 60) {
                    resId = R.drawable.video_icon_brightness_normal;
                } else {
                    resId = R.drawable.video_icon_brightness_strong;
                }
            } else if (2 == mMode) {
                // Volume icon steps: 0 or less is mute, 1 to 50 is normal, above 50 is strong.
                if (mProgressValue <= 0) {
                    resId = R.drawable.video_icon_sound_mute;
                } else if (mProgressValue <= 50) {
                    resId = R.drawable.video_icon_sound_normal;
                } else {
                    resId = R.drawable.video_icon_sound_strong;
                }
            }
            // A non-zero mode other than 1 or 2 leaves resId at 0, which hides the icon while the
            // progress bar still shows.
            if (resId == 0) {
                mIcon.setVisibility(GONE);
            } else {
                mIcon.setImageResource(resId);
            }
            mContent.setVisibility(GONE);
        } else {
            mIcon.setVisibility(GONE);
            // A null or empty label hides the text.
            if (TextUtils.isEmpty(mText)) {
                mContent.setVisibility(GONE);
            } else {
                mContent.setVisibility(VISIBLE);
                mContent.setText(mText);
                mContent.setTextSize(TypedValue.COMPLEX_UNIT_DIP, vertical ? 18 : 20);
            }
        }
        boolean visible = mProgressBar.getVisibility() == VISIBLE;
        // Visibility is changed only when it differs from the wanted state.
        if (mShowProgress != visible) {
            mProgressBar.setVisibility(mShowProgress ? VISIBLE : GONE);
        }
        if (mProgressBar.getVisibility() == VISIBLE) {
            // The bar is 120dp wide in portrait and 160dp otherwise; requestLayout applies the
            // changed layout params.
            mProgressBar.getLayoutParams().width = DeviceUtils.dpToPx(vertical ? 120 : 160);
            mProgressBar.requestLayout();
            if (mProgressBar.getProgress() != mProgressValue) {
                mProgressBar.setProgress(mProgressValue);
            }
            ViewGroup containerIconProgress = findViewById(R.id.container_icon_progress);
            // Right padding is 15dp in portrait and 20dp otherwise.
            containerIconProgress.setPadding(0, 0, DeviceUtils.dpToPx(vertical ? 15 : 20), 0);
        }
        // Alpha 51 out of 255 is about 20 percent black.
        setBackgroundColor(mDimmed ? Color.argb(51, 0, 0, 0) : Color.TRANSPARENT);
        // apply also shows the view, so callers need not set its visibility.
        setVisibility(VISIBLE);
    }

    private boolean getVerticalMode() {
        // Portrait orientation counts as vertical mode.
        return PlaybackUtils.getOrientation(getContext()) == Configuration.ORIENTATION_PORTRAIT;
    }

    public View getView() {
        return this;
    }


}
