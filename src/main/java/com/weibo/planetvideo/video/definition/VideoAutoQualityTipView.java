/*
 * Inflates video_auto_quality_tip_view into a vertical layout that holds a text label and a
 * TriangleView. The triangle is colored c_white and the whole view is drawn at 70% opacity.
 * setLabel changes only the label text.
 */
package com.weibo.planetvideo.video.definition;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weibo.planetvideo.R;

public class VideoAutoQualityTipView extends LinearLayout {

    private TextView labelView;
    private TriangleView triangleView;

    public VideoAutoQualityTipView(Context context) {
        super(context);
        initView();
    }

    public VideoAutoQualityTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_auto_quality_tip_view, this, true);
        setOrientation(VERTICAL);
        labelView = findViewById(R.id.quality_label);
        triangleView = findViewById(R.id.tip_triangle);
        triangleView.setColor(getResources().getColor(com.weibo.planetvideo.video.R.color.c_white));

        // The alpha applies to the whole view, so the label and the triangle fade together.
        setAlpha(0.7f);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }
}
