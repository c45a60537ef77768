/*
 * Inflates a search filter bar with three filter entries, each made of a container layout, a label
 * and an icon, and keeps references to all of them. No listeners, text or data are set here.
 */
package com.weibo.planetvideo.card.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.planetvideo.R;

public class SearchVideoFilterView extends FrameLayout {
    /**
     * Containers for the three filters: default, duration and quality.
     */
    LinearLayout defaultFilterLayout;
    LinearLayout durationFilterLayout;
    LinearLayout qualityFilterLayout;

    TextView defaultFilterText;
    TextView durationFilterText;
    TextView qualityFilterText;

    ImageView defaultFilterIcon;
    ImageView durationFilterIcon;
    ImageView qualityFilterIcon;

    public SearchVideoFilterView(Context context) {
        super(context);
        initViews();
    }

    public SearchVideoFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SearchVideoFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Runs from every constructor after super, so the children exist as soon as construction ends.
     */
    void initViews() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with this view as root, so the layout's children are added directly under it.
        inflater.inflate(R.layout.layout_search_video_filter_view, this);

        defaultFilterLayout = (LinearLayout) findViewById(R.id.lyDefaultFilter);
        durationFilterLayout = (LinearLayout) findViewById(R.id.lyDurationFilter);
        qualityFilterLayout = (LinearLayout) findViewById(R.id.lyQuilityFilter);

        defaultFilterText = (TextView) findViewById(R.id.tvDefault);
        durationFilterText = (TextView) findViewById(R.id.tvDuration);
        qualityFilterText = (TextView) findViewById(R.id.tvQuility);

        defaultFilterIcon = (ImageView) findViewById(R.id.imgDefault);
        durationFilterIcon = (ImageView) findViewById(R.id.imgDuration);
        qualityFilterIcon = (ImageView) findViewById(R.id.imgQuility);
    }
}
