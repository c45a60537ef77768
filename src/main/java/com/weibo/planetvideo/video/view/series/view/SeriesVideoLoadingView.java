/*
 * A placeholder row shown in place of a series video item. Its look comes entirely from
 * series_video_item_loading_layout, which it inflates into itself.
 */
package com.weibo.planetvideo.video.view.series.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.weibo.planetvideo.R;

public class SeriesVideoLoadingView extends LinearLayout {

    /**
     * All constructors chain to the three-argument one, so every creation path inflates the
     * layout.
     */
    public SeriesVideoLoadingView(Context context) {
        this(context, null);
    }

    public SeriesVideoLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeriesVideoLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.series_video_item_loading_layout, this);
    }
}
