/*
 * Draws a row of horizontal bar indicators for a banner, using the active drawable for the slot at
 * currentIndex and the inactive one for every other slot. init fixes the sizes in dp and starts
 * with three slots and the second one active. setIndexAndCount replaces both values and asks for a
 * new measure and draw, because the measured width depends on the slot count.
 */
package com.weibo.planetvideo.widgets.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.weibo.planetvideo.R;
import com.weibo.planetvideo.framework.utils.KeyboardUtils;

public class BannerIndicatorView extends View {
    private int count;
    private int currentIndex;

    private Drawable activeDrawable;
    private Drawable inactiveDrawable;
    private int activeWidth;
    private int activeHeight;
    private int inactiveWidth;
    private int inactiveHeight;

    private int spacing;

    public BannerIndicatorView(Context context) {
        this(context, null);
    }

    public BannerIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        // Spacing is the distance between slot centers, not the gap between bars; with 30dp bars
        // it leaves a 2dp gap.
        spacing = KeyboardUtils.dpToPx(32.0F);
        activeHeight = inactiveHeight = KeyboardUtils.dpToPx(2.0F);
        activeWidth = inactiveWidth = KeyboardUtils.dpToPx(30.0F);
        activeDrawable = context.getDrawable(R.drawable.banner_indicator_active);
        inactiveDrawable = context.getDrawable(R.drawable.banner_indicator_inactive);
        count = 3;
        currentIndex = 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Parent measure specs are ignored and the size always wraps the content plus padding.
        // Example: three slots give 30 + 32 * 2 = 94dp plus start and end padding, which is
        // exactly where the last bar drawn in onDraw ends.
        int height = Math.max(activeHeight, inactiveHeight) + getPaddingBottom() + getPaddingTop();
        int width;

        if (count > 0) {
            width = Math.max(activeWidth, inactiveWidth) * 1 + spacing * (count - 1) + getPaddingStart() + getPaddingEnd();
        } else {
            width = 0;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A single slot still reserves width in onMeasure but draws nothing.
        if (count <= 1) {
            return;
        }

        int height = Math.max(activeHeight, inactiveHeight);
        int width = Math.max(activeWidth, inactiveWidth);

        // Centers sit at x0 + i * spacing, so with the defaults and no padding they fall at 15, 47
        // and 79dp. An index outside 0..count-1 leaves every slot inactive.
        int x0 = getPaddingStart() + Math.max(activeWidth, inactiveWidth) / 2;
        int x = x0;
        for (int i = 0; i < count; i++) {
            if (i == currentIndex) {
                // Each bar is centered vertically within the tallest bar's height below the top
                // padding; halving uses integer division, so an odd pixel size loses one pixel.
                activeDrawable.setBounds(x - activeWidth / 2, getPaddingTop() + height / 2 - activeHeight / 2, x + activeWidth / 2, getPaddingTop() + height / 2 + activeHeight / 2);
                activeDrawable.draw(canvas);
            } else {
                inactiveDrawable.setBounds(x - inactiveWidth / 2, getPaddingTop() + height / 2 - inactiveHeight / 2, x + inactiveWidth / 2, getPaddingTop() + height / 2 + inactiveHeight / 2);
                inactiveDrawable.draw(canvas);
            }
            x += spacing;
        }
    }

    public void setCurrentIndex(int currentIndex) {
        // Keeps the current count and only moves the highlighted slot.
        setIndexAndCount(currentIndex, count);
    }

    public void setIndexAndCount(int currentIndex, int count) {
        this.count = count;
        this.currentIndex = currentIndex;
        requestLayout();
        invalidate();
    }
}
