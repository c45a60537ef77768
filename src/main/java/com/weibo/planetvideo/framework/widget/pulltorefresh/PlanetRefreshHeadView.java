/*
 * Pull-to-refresh header that inflates its own layout, loads a refresh image and an animation
 * drawable, and returns fixed sizing values to its caller. The content height comes from 60 and
 * the maximum from 100, both passed to KeyboardUtils.dpToPx; the hold time is 100.
 */
package com.weibo.planetvideo.framework.widget.pulltorefresh;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weibo.planetvideo.framework.R;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;

public class PlanetRefreshHeadView extends FrameLayout {

    private boolean refreshing = false;
    private ImageView refreshImage;
    private AnimationDrawable refreshAnim;

    public PlanetRefreshHeadView(@NonNull Context context) {
        this(context, null);
    }


    public PlanetRefreshHeadView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public PlanetRefreshHeadView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.planet_refresh_layout, this);
        refreshImage = (ImageView) findViewById(R.id.iv_refresh_image);
        // The cast requires this drawable resource to be an AnimationDrawable; otherwise
        // construction throws ClassCastException.
        refreshAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.header_refreshing_anim);
    }

    public int getContentHeight() {
        return KeyboardUtils.dpToPx(60.0F);
    }

    public int getMaxHeight() {
        return KeyboardUtils.dpToPx(100.0F);
    }

    public long getHoldTime() {
        return 100L;
    }

    /**
     * Returns this view itself, so callers add the header straight into their hierarchy.
     */
    public View getView() {
        return this;
    }

}
