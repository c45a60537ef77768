/*
 * Draws a row of count page indicators: the active drawable at currentIndex and the inactive
 * drawable everywhere else, each centred on a point itemSpacing apart. The view's size comes from
 * count, the larger indicator size and the padding. setIndexAndCount and setCurrentIndex update
 * this state and redraw.
 */
package com.weibo.planet.cardlist.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.weibo.planet.framework.utils.ActivityUtils;
import com.weibo.planetvideo.R;

public class BannerIndicatorView extends View {

    private int count;
    private int currentIndex;

    private int itemSpacing;
    private Drawable activeDrawable;
    private int activeHeight;
    private int activeWidth;

    private int inactiveWidth;
    private int inactiveHeight;
    private Drawable inactiveDrawable;

    public BannerIndicatorView(Context context) {
        this(context, null);
    }


    public BannerIndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerIndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDrawables(context);
    }

    private void initDrawables(Context context) {
        itemSpacing = ActivityUtils.dpToPx(32f);
        inactiveHeight = activeHeight = ActivityUtils.dpToPx(2f);
        inactiveWidth = activeWidth = ActivityUtils.dpToPx(30f);
        activeDrawable = context.getDrawable(R.drawable.banner_indicator_active);
        inactiveDrawable = context.getDrawable(R.drawable.banner_indicator_inactive);

        // These defaults show until setIndexAndCount is first called: three indicators with the
        // middle one active.
        count = 3;
        currentIndex = 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width covers the first indicator plus the spacing to each further centre. With 30 dp
        // indicators, 32 dp spacing and count 3, this is 30 + 2*32 = 94 dp before padding.
        int width = Math.max(activeWidth, inactiveWidth) + (count - 1) * itemSpacing + getPaddingStart() + getPaddingEnd();
        int height = Math.max(activeHeight, inactiveHeight) + getPaddingBottom() + getPaddingTop();
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (count <= 0) {
            return;
        }
        int maxWidth = Math.max(activeWidth, inactiveWidth);
        int maxHeight = Math.max(activeHeight, inactiveHeight);
        // left is the centre x of the current indicator. It starts half the widest indicator in
        // from the start padding and moves by itemSpacing for each item, so 30 dp items placed 32
        // dp apart leave a 2 dp gap.
        int left = getPaddingStart() + maxWidth / 2;
        for (int i = 0; i < count; i++) {
            if (i == currentIndex) {
                // Each indicator is centred vertically in a band as tall as the tallest indicator,
                // placed below the top padding.
                activeDrawable.setBounds(left - activeWidth / 2, getPaddingTop() + maxHeight / 2 - activeHeight / 2, left + activeWidth / 2, getPaddingTop() + maxHeight / 2 + activeHeight / 2);
                activeDrawable.draw(canvas);
            } else {
                inactiveDrawable.setBounds(left - inactiveWidth / 2, getPaddingTop() + maxHeight / 2 - inactiveHeight / 2, left + inactiveWidth / 2, getPaddingTop() + maxHeight / 2 + inactiveHeight / 2);
                inactiveDrawable.draw(canvas);
            }
            left += itemSpacing;
        }
    }

    public void setCurrentIndex(int currentIndex) {
        setIndexAndCount(currentIndex, count);
    }

    /**
     * Redraws with the new state. An index outside 0..count-1 draws every indicator as inactive.
     */
    public void setIndexAndCount(int index, int count) {
        this.count = count;
        this.currentIndex = index;
        invalidate();
    }
}
