/*
 * A FrameLayout whose height is always forced to the measured width times ratio, with a default of
 * 9/16, set from proportionRatio or through setRatio.
 */
package com.weibo.planetvideo.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.weibo.planetvideo.R;

public class ProportionFrameLayout extends FrameLayout {
    private float ratio = 9f / 16f;

    public ProportionFrameLayout(Context context) {
        super(context);
    }

    public ProportionFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.ProportionFrameLayout, defStyleAttr, 0);
        ratio = a.getFloat(R.styleable.ProportionFrameLayout_proportionRatio, 9f / 16f);
        a.recycle();
    }

    public ProportionFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed through unchanged, and the height becomes an EXACTLY spec; for
        // example, a width of 1080 at 9/16 gives 1080 * 0.5625 = 607.5, truncated to 607.
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(widthMeasureSpec) * ratio), View.MeasureSpec.EXACTLY));
    }

    /**
     * Does not request a layout, so the new ratio applies at the next measure pass.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
