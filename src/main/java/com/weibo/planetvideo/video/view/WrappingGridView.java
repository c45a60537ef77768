/*
 * Keeps GridView's own measuring but changes the height spec it receives when the layout asks for
 * wrap_content, so the grid takes the height of all its rows.
 */
package com.weibo.planetvideo.video.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures all of its rows when its height is wrap_content.
 */
public class WrappingGridView extends GridView {

    public WrappingGridView(Context context) {
        super(context);
    }

    public WrappingGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrappingGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Integer.MAX_VALUE >> 2 is the largest size that fits the spec's size bits, and with
        // AT_MOST GridView adds up every row. Any other height passes the parent's spec through
        // unchanged.
        super.onMeasure(
                widthMeasureSpec,
                getLayoutParams().height == LayoutParams.WRAP_CONTENT ? MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                        MeasureSpec.AT_MOST) : heightMeasureSpec);
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {

        // Only delegates to GridView.
        super.setHorizontalSpacing(horizontalSpacing);
    }

}
