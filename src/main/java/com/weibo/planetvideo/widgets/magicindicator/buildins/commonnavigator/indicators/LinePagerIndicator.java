/*
 * Draws a rounded bar along the bottom of the indicator view and moves it between the laid-out
 * titles as the pager scrolls. onPageScrolled works out the bar's left and right edges from the
 * current and next titles according to the mode, then blends them by the scroll offset through two
 * interpolators. onPageSelected is that same calculation at offset 0. The title list comes from
 * onTitlesLaidOut, and until it arrives no event moves the bar.
 */
package com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.weibo.planetvideo.widgets.magicindicator.buildins.commonnavigator.abs.PagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 标题下的一条线，随页面滚动从当前标题移到下一个
 */
public class LinePagerIndicator extends View implements PagerIndicator {
    /** 线与标题同宽 */
    public static final int MODE_MATCH_EDGE = 0;
    /** 线与标题内容同宽 */
    public static final int MODE_WRAP_CONTENT = 1;
    /** 线宽取 lineWidth */
    public static final int MODE_EXACTLY = 2;

    /**
     * Defaults to 0, which is MODE_MATCH_EDGE.
     */
    private int mode;
    private float lineHeight;
    private float lineWidth;
    private float yOffset;
    private float roundRadius;
    /**
     * Only used in MODE_EXACTLY: there, CENTER_HORIZONTAL centres the fixed-width bar, and any
     * other value puts it at the title's left edge.
     */
    private int gravity = Gravity.CENTER_HORIZONTAL;
    /**
     * The left edge follows startInterpolator and the right edge follows endInterpolator. Using
     * different curves stretches the bar while it moves.
     */
    private Interpolator startInterpolator = new LinearInterpolator();
    private Interpolator endInterpolator = new LinearInterpolator();
    private List<Integer> colors;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Starts empty, so nothing is drawn until the first event after the titles have been laid out.
     */
    private final RectF lineRect = new RectF();
    private List<View> titles = new ArrayList<>();

    public LinePagerIndicator(Context context) {
        super(context);
        paint.setStyle(Paint.Style.FILL);
        // The defaults are given in dp and converted to pixels. At density 2 they are 6 px high
        // and 20 px wide.
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
        lineWidth = 10 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRoundRect(lineRect, roundRadius, roundRadius, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titles.isEmpty()) {
            return;
        }
        if (colors != null && !colors.isEmpty()) {
            // Colours repeat by page. For example, 3 colours at position 4 use colours[1].
            paint.setColor(colors.get(Math.abs(position) % colors.size()));
        }
        // Both indices are clamped into the list. On the last page, current and next are the same
        // title, so the bar stays where it is.
        View current = titles.get(Math.min(titles.size() - 1, Math.max(position, 0)));
        View next = titles.get(Math.min(titles.size() - 1, Math.max(position + 1, 0)));
        float leftX = left(current);
        float nextLeftX = left(next);
        float rightX = leftX + width(current);
        float nextRightX = nextLeftX + width(next);
        // With linear interpolators in MODE_MATCH_EDGE, a current title at left 0 and width 100, a
        // next title at left 100 and width 60, and offset 0.5 give left 50 and right 100 + (160 -
        // 100) * 0.5 = 130.
        lineRect.left = leftX + (nextLeftX - leftX) * startInterpolator.getInterpolation(positionOffset);
        lineRect.right = rightX + (nextRightX - rightX) * endInterpolator.getInterpolation(positionOffset);
        // The bar sits at the bottom, raised by yOffset. For example, height 48, lineHeight 3 and
        // yOffset 0 give top 45 and bottom 48.
        lineRect.top = getHeight() - lineHeight - yOffset;
        lineRect.bottom = getHeight() - yOffset;
        invalidate();
    }

    /**
     * Width of the bar for one title: the title's width without its horizontal padding, the fixed
     * lineWidth, or the full title width, depending on the mode.
     */
    private float width(View title) {
        if (mode == MODE_WRAP_CONTENT) {
            return title.getWidth() - title.getPaddingLeft() - title.getPaddingRight();
        }
        return mode == MODE_EXACTLY ? lineWidth : title.getWidth();
    }

    /**
     * Left edge of the bar for one title. For example, MODE_EXACTLY, centred, with title left 100,
     * width 80 and lineWidth 30 gives 100 + 25 = 125.
     */
    private float left(View title) {
        if (mode == MODE_EXACTLY && gravity == Gravity.CENTER_HORIZONTAL) {
            return title.getLeft() + (title.getWidth() - lineWidth) / 2;
        }
        if (mode == MODE_WRAP_CONTENT) {
            return title.getLeft() + title.getPaddingLeft();
        }
        return title.getLeft();
    }

    @Override
    public void onPageSelected(int position) {
        // At offset 0 both edges equal the edges of the selected title, so the bar sits exactly
        // under it.
        onPageScrolled(position, 0f, 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onTitlesLaidOut(List<View> titleViews) {
        // The list is kept by reference and its index i must be page i.
        titles = titleViews;
    }

    public void setMode(int mode) {
        // Only the three MODE_ constants are accepted, and any other value throws before the field
        // changes.
        if (mode == MODE_EXACTLY || mode == MODE_MATCH_EDGE || mode == MODE_WRAP_CONTENT) {
            this.mode = mode;
        } else {
            throw new IllegalArgumentException("mode " + mode + " not supported.");
        }
    }

    public void setLineHeight(float lineHeight) {
        this.lineHeight = lineHeight;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    public void setRoundRadius(float roundRadius) {
        this.roundRadius = roundRadius;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setStartInterpolator(Interpolator startInterpolator) {
        // A null argument falls back to linear motion, so onPageScrolled never reads a null
        // interpolator.
        this.startInterpolator = startInterpolator == null ? new LinearInterpolator() : startInterpolator;
    }

    public void setEndInterpolator(Interpolator endInterpolator) {
        this.endInterpolator = endInterpolator == null ? new LinearInterpolator() : endInterpolator;
    }

    public void setColors(Integer... colors) {
        // The first colour is applied at once, so the bar has a colour before any scroll. An empty
        // call keeps the current paint colour, and onPageScrolled then leaves the colour alone.
        this.colors = Arrays.asList(colors);
        if (!this.colors.isEmpty()) {
            paint.setColor(this.colors.get(0));
        }
    }
}
